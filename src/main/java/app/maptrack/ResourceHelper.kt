package app.maptrack

/**
 * The start styles and the style lists of MapStyles.kt that the map-type preference (0 to 3) chooses between.
 */
object ResourceHelper {
    @JvmStatic fun primaryStyle(): MapStyleProp = openstreet
    @JvmStatic fun secondaryStyle(): MapStyleProp = detailed
    /**
     * One list for each map-type value. The caller decides which value picks which list.
     */
    @JvmStatic fun basicStyles(): List<MapStyleProp> = defaultList
    @JvmStatic fun standardStyles(): List<MapStyleProp> = freeListA
    @JvmStatic fun extendedStyles(): List<MapStyleProp> = freeListB
    @JvmStatic fun fullStyles(): List<MapStyleProp> = premiumList
}
