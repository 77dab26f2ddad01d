package app.maptrack

import altitude.alarm.erol.apps.R

val openstreet = MapStyleProp(
    R.drawable.openstreet,
    MapStyle.OPENSTREET,
    false,
    R.string.open_street
)
private val essential = MapStyleProp(
    R.drawable.essential,
    MapStyle.ESSENTIAL,
    false,
    R.string.essential
)
/**
 * Uses the same style and name as essential but carries the premium flag.
 */
private val essential_premium = MapStyleProp(
    R.drawable.essential,
    MapStyle.ESSENTIAL,
    true,
    R.string.essential
)
private val satellite = MapStyleProp(
    R.drawable.satellite,
    MapStyle.SATELLITE,
    true,
    R.string.satellite
)


/**
 * Uses the same style as detailed but carries the premium flag, so list membership decides which
 * variant is shown.
 */
private val detailed_premium = MapStyleProp(
    R.drawable.detailed,
    MapStyle.DETAILED,
    true,
    R.string.detailed
)
val detailed = MapStyleProp(R.drawable.detailed ,MapStyle.DETAILED, false, R.string.detailed)



private val topo = MapStyleProp(R.drawable.topo ,MapStyle.TOPO, true, R.string.tpo)
private val hybrid = MapStyleProp(R.drawable.satellite ,MapStyle.HYBRID, true, R.string.hybrid)
private val streets = MapStyleProp(R.drawable.streets ,MapStyle.STREETS, true, R.string.streets)
private val outdoor = MapStyleProp(R.drawable.outdoor ,MapStyle.OUTDOOR, true, R.string.outdoor)

/**
 * The list order is the display order, and the lists are mutable, so a change here is seen by
 * every reader.
 */
val defaultList = mutableListOf(
    openstreet,
    essential,
    satellite,
    topo,
    detailed_premium,
    hybrid,
    streets,
    outdoor
)

val premiumList = mutableListOf(
    openstreet,
    detailed_premium,
    essential_premium,
    satellite,
    topo,
    hybrid,
    streets,
    outdoor
)
/**
 * freeListA and freeListB hold the same entries; only the position of openstreet and detailed
 * differs.
 */
val freeListA = mutableListOf(
    detailed,
    openstreet,
    essential,
    satellite,
    topo,
    hybrid,
    streets,
    outdoor
)
val freeListB = mutableListOf(
    openstreet,
    detailed,
    essential,
    satellite,
    topo,
    hybrid,
    streets,
    outdoor
)

/**
 * Builds new instances rather than reusing the shared ones, so equality holds only through the
 * data class fields.
 */
val simpleList = mutableListOf(
    MapStyleProp(R.drawable.openstreet, MapStyle.OPENSTREET, false, R.string.open_street),
    MapStyleProp(R.drawable.essential, MapStyle.ESSENTIAL, false, R.string.essential),
    MapStyleProp(R.drawable.detailed, MapStyle.DETAILED, false, R.string.detailed),
)
