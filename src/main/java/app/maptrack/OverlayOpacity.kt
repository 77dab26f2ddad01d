package app.maptrack

/**
 * Opacity runs from 0 (transparent) to 1 (opaque).
 */
enum class OverlayOpacity(val opacity: Float) {
    RECORDING(0.80f),
    PLANNING(0.80f),
    OFFLINE_MAP_AREA(0.40f),
    CIRCLE(0.20f),
    lineOpacity(1.00f),
    lineOpacityLow(0.50f)
}
