package app.maptrack

/**
 * The map styles that the style picker and the offline-map dropdown offer, each with the address of its style
 * document. An offline area is shown through a copy of the current MapStyleProp that holds the area's style.
 */
enum class MapStyle(val styleUrl: String) {
    OPENSTREET("asset://styles/openstreet.json"),
    ESSENTIAL("asset://styles/essential.json"),
    SATELLITE("asset://styles/satellite.json"),
    DETAILED("asset://styles/detailed.json"),
    TOPO("asset://styles/topo.json"),
    HYBRID("asset://styles/hybrid.json"),
    STREETS("asset://styles/streets.json"),
    OUTDOOR("asset://styles/outdoor.json")
}
