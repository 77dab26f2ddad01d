package app.maptrack

import com.mapbox.mapboxsdk.annotations.Icon
import com.mapbox.mapboxsdk.annotations.Marker
import com.mapbox.mapboxsdk.annotations.MarkerOptions
import com.mapbox.mapboxsdk.geometry.LatLng

/**
 * The default marker options start at 0,0 with an empty snippet until the first update.
 */
data class FriendInfo(
    val markerIcon: Icon,
    var markerOptions: MarkerOptions = MarkerOptions()
        .icon(markerIcon)
        .position(LatLng(0.0, 0.0))
        .title("GPS")
        .snippet(""),
    var date: String = "",
    var init: Boolean = false,
    var dist: Double = 0.0
) {
    var marker: Marker? = null

    /**
     * The distance is measured from the friend to the user, and the snippet then shows the date.
     */
    fun update(friendPos: LatLng, friendDate: String, userLoc: LatLng) {
        date = friendDate
        dist = friendPos.distanceTo(userLoc)
        markerOptions.icon(markerIcon)
            .position(friendPos)
            .title("GPS")
            .snippet(date)
        // init only goes from false to true here; only reset clears it again.
        if (!init) init = true
    }

    /**
     * Clears the date and init but keeps dist, the marker and its options.
     */
    fun reset() {
        date = ""
        init = false
    }
}
