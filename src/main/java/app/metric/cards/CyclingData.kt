package app.metric.cards

/**
 * Mutable snapshot of the trip that the card lambdas read each time cards are published.
 */
data class CyclingData(
    var speed: Float,
    var distance: Float,
    var avgSpeed: Float,
    var altitude: Int,
    var elevGain: Double,
    var pace: String,
    var PeakAlt: Int,
    var tripMovingTimeStr: String,
    var azimuth: Float
) {

}
