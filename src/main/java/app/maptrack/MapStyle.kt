package app.maptrack

/**
 * The map styles that the style picker and the offline-map dropdown offer, each with the address of its style
 * document. The address is a var: an offline area is shown by pointing a copy at the offline style.
 */
enum class MapStyle(var styleUrl: String) {
    OPENSTREET("asset://styles/openstreet.json"),
    ESSENTIAL("asset://styles/essential.json"),
    SATELLITE("asset://styles/satellite.json"),
    DETAILED("asset://styles/detailed.json"),
    TOPO("asset://styles/topo.json"),
    HYBRID("asset://styles/hybrid.json"),
    STREETS("asset://styles/streets.json"),
    OUTDOOR("asset://styles/outdoor.json")
}
