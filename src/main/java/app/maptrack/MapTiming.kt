package app.maptrack

/**
 * Not all entries are durations; the cluster and circle entries are radius or zoom values.
 */
enum class MapTiming(val millis: Int) {
    CAMERA_ANIMATION(1000),
    CAMERA_TILT(0),
    NAV_TILT(30),
    CAMERA_ANIMATION_FAST(500),
    RECENTER_TIMER(5000),
    CLUSTER_RADIUS(50),
    CLUSTER_MAX_ZOOM(16),
    CIRCLE_RADIUS(14)
}
