package app.maptrack

/**
 * Widths are ordered so that recording lines draw thickest and trail lines thinnest.
 */
enum class LineWidth(val width:Float) {
    RECORDING(6.0f),
    OUTOFROUTE(5.5f),
    PLANNING(5.0f),
    TRAIL(4.0f),
}
