package app.maptrack

/**
 * The style an offline area was saved with. An area keeps the index of its style in the offline dropdown
 * (TripDraft.mapType, see MapStyleEnum), and shows again with that style.
 */
object OfflineRegionStyle {
    /** The map style saved under the index; an unknown index gives OPENSTREET. */
    @JvmStatic
    fun forRegion(styleIndex: Int): MapStyle = MapStyleEnum.fromIndex(styleIndex).mapStyle
}
