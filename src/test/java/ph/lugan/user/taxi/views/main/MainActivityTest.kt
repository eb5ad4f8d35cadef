package ph.lugan.user.taxi.views.main

import android.app.Notification
import android.app.NotificationManager
import com.firebase.geofire.GeoFire
import com.firebase.geofire.GeoLocation
import com.google.android.gms.maps.model.LatLng
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * Mode 0 is private. start writes userId, latitude and longitude here, and the tests change
     * isOnTrip and userId partway through.
     */
    private val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("session", 0)
    private val root = FirebaseDatabase.getInstance().getReference("Rider")

    // Each test signs in its own rider at its own place: the database outlives a test.
    private fun start(user: String, lat: Float) = prefs.edit().putString("userId", user)
        .putFloat("latitude", lat).putFloat("longitude", 120.98f).commit()
        .let { Robolectric.buildActivity(MainActivity::class.java).setup().get() }

    /**
     * Pairs of title and position in map order, so each assertion also fixes how many markers
     * there are. The print makes a failure easier to read.
     */
    private fun MainActivity.shown() = map.markers.map { it.getTitle() to it.position }.also { println("map markers: $it") }

    @Test
    fun driversNearTheRiderFollowTheMap() {
        val a = start("rider-a", 14.6f)
        val drivers = GeoFire(root.child("Drivers"))
        // This is 0.01 degree of latitude north of the rider, about 1.1 km away.
        drivers.setLocation("d1", GeoLocation(14.61, 120.98))
        assertEquals(listOf("d1" to LatLng(14.61, 120.98)), a.shown())
        drivers.setLocation("d1", GeoLocation(14.62, 120.99))
        assertEquals(listOf("d1" to LatLng(14.62, 120.99)), a.shown())
        // A full degree north is about 111 km off, so d1 is expected to leave the map.
        drivers.setLocation("d1", GeoLocation(15.6, 120.98))
        assertEquals(listOf<Any>(), a.shown())
        drivers.setLocation("d1", GeoLocation(14.6, 121.0))
        drivers.setLocation("d2", GeoLocation(14.59, 120.98))
        // d2 enters and leaves before the check, so only d1 should remain drawn.
        drivers.removeLocation("d2")
        assertEquals(listOf("d1" to LatLng(14.6, 121.0)), a.shown())
        // The activity's own carmarkers list must hold exactly the markers that are on the map.
        assertEquals(a.map.markers, a.carmarkers)

        // On a trip: an entering driver draws nothing, and the first move detaches the query.
        prefs.edit().putBoolean("isOnTrip", true).commit()
        drivers.setLocation("d3", GeoLocation(14.6, 120.97))
        drivers.setLocation("d1", GeoLocation(14.61, 121.0))
        prefs.edit().putBoolean("isOnTrip", false).commit()
        drivers.setLocation("d4", GeoLocation(14.6, 120.96))
        // d1 still sits at its pre-trip spot and d4 is absent, so neither the move nor the later
        // entry reached the map.
        assertEquals(listOf("d1" to LatLng(14.6, 121.0)), a.shown())
    }

    @Test
    fun riderNotificationIsShownThenCleared() {
        val nm = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java))
        start("rider-b", 0f)
        val mine = root.child("Notification/rider-b")
        mine.setValue("""{"title":"Driver arrived","message":"Your driver is here"}""")
        val n = nm.allNotifications.single().extras
        assertEquals("Driver arrived", n.getString(Notification.EXTRA_TITLE))
        assertEquals("Your driver is here", n.getString(Notification.EXTRA_TEXT))
        // The notification node reads back as null, so the node is removed once shown.
        assertEquals(null, valueAt(mine))

        // A snapshot keyed by someone else than the signed-in rider detaches the listener.
        prefs.edit().putString("userId", "rider-c").commit()
        mine.setValue("""{"title":"Other","message":"m"}""")
        prefs.edit().putString("userId", "rider-b").commit()
        mine.setValue("""{"title":"Late","message":"m"}""")
        // There is still exactly one notification, titled from the first write, so neither later
        // write posted anything.
        assertEquals("Driver arrived", nm.allNotifications.single().extras.getString(Notification.EXTRA_TITLE))
    }

    private fun valueAt(ref: DatabaseReference): Any? {
        var value: Any? = null
        val l = object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) { value = snapshot.getValue(Any::class.java) }
            override fun onCancelled(error: DatabaseError) {}
        }
        ref.addValueEventListener(l)
        ref.removeEventListener(l)
        return value
    }
}
