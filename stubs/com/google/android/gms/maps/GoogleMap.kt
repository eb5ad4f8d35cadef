// Stand-in for the Google Maps map: holds the markers added to it and draws nothing.
package com.google.android.gms.maps

import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker

class GoogleMap {
    val markers = ArrayList<Marker>()

    fun addMarker(title: String?, position: LatLng, icon: Int) = Marker(this, title, position, icon).also { markers.add(it) }
}
