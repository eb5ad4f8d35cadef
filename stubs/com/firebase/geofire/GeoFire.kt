// Stand-in for GeoFire: keeps key locations under a database reference and queries them by great-circle distance.
package com.firebase.geofire

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

data class GeoLocation(val latitude: Double, val longitude: Double)

class GeoFire(private val ref: DatabaseReference) {
    /**
     * Only the [latitude, longitude] list is written, whereas GeoFire stores a geohash under g
     * beside the list under l.
     */
    fun setLocation(key: String, location: GeoLocation) = ref.child(key).setValue(listOf(location.latitude, location.longitude))
    fun removeLocation(key: String) = ref.child(key).removeValue()
    fun queryAtLocation(center: GeoLocation, radiusKm: Double) = GeoQuery(ref, center, radiusKm)
}

interface GeoQueryEventListener {
    fun onKeyEntered(key: String, location: GeoLocation?)
    fun onKeyExited(key: String)
    fun onKeyMoved(key: String, location: GeoLocation?)
    fun onGeoQueryReady()
    fun onGeoQueryError(error: DatabaseError)
}

// Listens to the whole reference while it has listeners; each change becomes entered/moved/exited.
class GeoQuery internal constructor(
    private val ref: DatabaseReference,
    private val center: GeoLocation,
    private val radiusKm: Double,
) : ValueEventListener {
    private val listeners = ArrayList<GeoQueryEventListener>()
    private var inside: Map<String, GeoLocation>? = null // null: not loaded

    fun addGeoQueryEventListener(listener: GeoQueryEventListener) {
        listeners.add(listener)
        val known = inside
        if (known == null) {
            // This listens to the whole reference, whereas GeoFire queries geohash ranges and then
            // filters by distance.
            ref.addValueEventListener(this) // the first load: entered for each key inside, then ready
        } else {
            known.forEach { (k, l) -> listener.onKeyEntered(k, l) }
            listener.onGeoQueryReady()
        }
    }

    fun removeGeoQueryEventListener(listener: GeoQueryEventListener) {
        if (listeners.remove(listener) && listeners.isEmpty()) {
            ref.removeEventListener(this)
            inside = null
        }
    }

    /**
     * Listeners are called synchronously on the writing thread, whereas GeoFire raises its query
     * events on the main thread.
     */
    private fun each(event: GeoQueryEventListener.() -> Unit) = listeners.toList().forEach { if (it in listeners) it.event() }

    override fun onDataChange(snapshot: DataSnapshot) {
        val now = HashMap<String, GeoLocation>()
        snapshot.getValue(Map::class.java)?.forEach { (k, v) ->
            val l = (v as List<*>).let { GeoLocation(it[0] as Double, it[1] as Double) }
            if (distanceKm(center, l) <= radiusKm) now[k as String] = l
        }
        val before = inside
        inside = now
        (before.orEmpty().keys - now.keys).forEach { each { onKeyExited(it) } }
        now.forEach { (k, l) ->
            when (before?.get(k)) {
                null -> each { onKeyEntered(k, l) }
                l -> {}
                else -> each { onKeyMoved(k, l) }
            }
        }
        if (before == null) each { onGeoQueryReady() }
    }

    override fun onCancelled(error: DatabaseError) = each { onGeoQueryError(error) }
}

// Haversine distance on the mean Earth radius.
private fun distanceKm(a: GeoLocation, b: GeoLocation): Double {
    val h = sin(Math.toRadians(b.latitude - a.latitude) / 2).pow(2) +
        cos(Math.toRadians(a.latitude)) * cos(Math.toRadians(b.latitude)) * sin(Math.toRadians(b.longitude - a.longitude) / 2).pow(2)
    return 2 * 6371.0088 * asin(sqrt(h))
}
