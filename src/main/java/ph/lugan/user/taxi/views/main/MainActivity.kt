/*
 * Sets up the rider's map screen. It creates a session holder, uses the Firebase root named by a
 * string resource, watches driver locations near the rider with a GeoFire query, and listens to
 * the rider's notification node. Driver markers are kept in carmarkers in the order they are
 * drawn, so the index given to addDynamicMarker refers to that order.
 */
package ph.lugan.user.taxi.views.main

import android.app.Activity
import android.os.Bundle
import app.taxi.support.MultiHandler
import com.firebase.geofire.GeoFire
import com.firebase.geofire.GeoQuery
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.firebase.database.FirebaseDatabase
import kotlin.jvm.internal.Ref
import ph.lugan.user.R
import session.CommonMethods
import session.SessionHolder
import session.SessionManager

class MainActivity : Activity() {
    val map = GoogleMap()
    val carmarkers = ArrayList<Marker>()
    var isTrip = false
    lateinit var sessionManager: SessionManager
    var geoQuery: GeoQuery? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val holder = SessionHolder(this)
        holder.commonMethods = CommonMethods()
        sessionManager = holder.sessionManager()
        val root = FirebaseDatabase.getInstance().getReference(getString(R.string.firebase_root))
        holder.reference = root

        // Drivers' locations live under <root>/Drivers; the query covers 5 km around the rider.
        val query = GeoFire(root.child("Drivers")).queryAtLocation(sessionManager.location(), 5.0)
        geoQuery = query
        query.addGeoQueryEventListener(MultiHandler(1, this, Ref.BooleanRef(), true))

        // userId()!! throws when no user is stored, and by then the geo query listener has already
        // been added.
        val notifications = root.child("Notification").child(sessionManager.userId()!!)
        // A companion field, so each onCreate overwrites the query that the previous one stored.
        SessionHolder.query = notifications
        notifications.addValueEventListener(MultiHandler(1, holder, this, true))
    }

    fun drawMarker(position: LatLng, markerType: Int, key: String) {
        carmarkers.add(map.addMarker(key, position, markerType))
    }

    fun addDynamicMarker(position: Int, latLng: LatLng) {
        // position is an index into carmarkers; an index past its end throws
        // IndexOutOfBoundsException.
        carmarkers[position].position = latLng
    }
}
