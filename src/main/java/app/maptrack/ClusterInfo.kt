package app.maptrack

import com.mapbox.mapboxsdk.geometry.LatLng

/**
 * Holds one point on the map together with its activity type and the name of its route.
 */
data class ClusterInfo(val location: LatLng, val type: ActivityType, val routeName: String)
