package app.maptrack

/**
 * ARGB values; toInt() is needed because 0xFF... does not fit in a signed Int literal.
 */
enum class MapColor(val argb: Int) {
    TRAIL_COLOR(0xFF002EE3.toInt()),
    TRAIL_RECORDING_DEFAULT(0xFF9933FF.toInt()),
    ORIGIN_COLOR(0xFF15D639.toInt()),
    DESTINATION_COLOR(0xFF024DFA.toInt()),
    BG_COLOR(0xFF000000.toInt()),
    BG_COLOR_REC(0xFFFFFFFF.toInt()),
    OUTOFROUTE(0xFFED1A36.toInt())
}
