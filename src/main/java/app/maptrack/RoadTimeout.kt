package app.maptrack

/**
 * Values are milliseconds; 28,800,000 ms is eight hours and 30000 ms is thirty seconds.
 */
enum class RoadTimeout(val millis: Int) {
    GET_ROAD_INTERVAL_MS(30000),
    GET_ROAD_INIT_MS(28_800_000)
}
