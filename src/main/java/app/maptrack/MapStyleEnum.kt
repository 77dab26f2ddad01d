package app.maptrack

/**
 * The styles of the offline-map dropdown. Style lists them in the order of simpleList, so a dropdown position,
 * a Style ordinal and the style index saved with an offline area all mean the same entry.
 */
object MapStyleEnum {
    /**
     * Keep this order the same as simpleList's. Saved area indexes and dropdown positions are both
     * read as these ordinals.
     */
    enum class Style { OPENSTREET, ESSENTIAL, DETAILED }

    /** The dropdown entry at the index; an index outside the list gives OPENSTREET. */
    @JvmStatic
    fun fromIndex(index: Int): MapStyleProp = simpleList.getOrElse(index) { simpleList[Style.OPENSTREET.ordinal] }
}

/** The position of this style in the offline dropdown's list, or -1 when it is not there. */
val MapStyleProp.ordinal: Int
    get() = simpleList.indexOf(this)

/** The offline dropdown's list (simpleList). */
fun getSimpleList(): List<MapStyleProp> = simpleList
