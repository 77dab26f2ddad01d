package app.maptrack

import com.mapbox.mapboxsdk.location.modes.CameraMode

enum class LocationConfig(val value: Int) {
    /**
     * Location update intervals are in milliseconds.
     */
    INTERVAL(750),
    FASTEST_INTERVAL(750),
    CAMERA_MODE(CameraMode.TRACKING_GPS)
}
