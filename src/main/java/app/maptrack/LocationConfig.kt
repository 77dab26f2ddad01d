package app.maptrack

enum class LocationConfig(val value: Int) {
    /**
     * Location update intervals are in milliseconds.
     */
    INTERVAL(750),
    FASTEST_INTERVAL(750),
    CAMERA_MODE(34)
}
