package app.chart

import com.mapbox.mapboxsdk.geometry.LatLng

/** Told which track position matches the point picked on a distance chart. */
fun interface ChartValueSelectedCallback {
    /**
     * A fun interface, so Kotlin callers can pass a lambda.
     */
    fun onPointSelected(position: LatLng)
}
