// Stand-in for the Google Maps model classes: a coordinate and a marker on a GoogleMap stand-in.
package com.google.android.gms.maps.model

import com.google.android.gms.maps.GoogleMap

/**
 * There is no clamping of latitude or wrapping of longitude, unlike the Maps LatLng.
 */
data class LatLng(val latitude: Double, val longitude: Double)

class Marker internal constructor(private val map: GoogleMap, private val title: String?, var position: LatLng, val icon: Int) {
    fun getTitle() = title

    fun remove() {
        map.markers.remove(this)
    }
}
