package app.route

/**
 * How the route planner joins the points the user taps: along roads for a bike, on foot or by car, in straight
 * segments, or as a circle of a radius; INIT until a mode is chosen.
 */
enum class PlanMode {
    /**
     * Ordinals follow this order, so inserting a mode shifts those after it.
     */
    INIT,
    NAV_BIKE,
    NAV_FOOT,
    NAV_CAR,
    STRAIGHT,
    CIRCLE
}
