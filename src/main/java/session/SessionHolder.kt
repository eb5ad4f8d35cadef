/*
 * Reads the signed-in rider from the private "session" SharedPreferences and bundles that manager
 * with the Firebase reference and the helpers that MainActivity sets. CommonMethods turns a
 * notification's JSON into a chat notification shown on the activity.
 */
package session

import android.content.Context
import app.chat.ChatHolder
import com.firebase.geofire.GeoLocation
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.Query
import org.json.JSONObject
import ph.lugan.user.R
import ph.lugan.user.taxi.views.main.MainActivity

class SessionHolder(context: Context) {
    private val manager = SessionManager(context)
    var commonMethods: CommonMethods? = null
    var reference: DatabaseReference? = null

    fun sessionManager() = manager

    companion object {
        // The rider's notification listener's query.
        var query: Query? = null
    }
}

// The signed-in rider, as the sign-in stored it in the "session" preferences.
class SessionManager(context: Context) {
    private val prefs = context.getSharedPreferences("session", Context.MODE_PRIVATE)

    /**
     * Gives null when no user id is stored.
     */
    fun userId(): String? = prefs.getString("userId", null)
    fun isOnTrip() = prefs.getBoolean("isOnTrip", false)
    /**
     * Missing coordinates read as 0, so an unset location is 0,0; values are stored as floats, so
     * they keep only about 7 significant digits.
     */
    fun location() = GeoLocation(prefs.getFloat("latitude", 0f).toDouble(), prefs.getFloat("longitude", 0f).toDouble())

    // The driver-marker icon.
    fun markerType() = R.drawable.ic_car
}

/**
 * A missing message or title key becomes empty text rather than throwing.
 */
class CommonMethods {
    // ChatHolder shows its third argument as the title and its second as the text.
    fun handleJson(json: JSONObject, activity: MainActivity) =
        ChatHolder(activity).showChatNotification(activity, json.optString("message"), json.optString("title"))
}
