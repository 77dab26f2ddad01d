// Stand-in for Mapbox Maps v11's terrain (not served): the DEM source it raises the map from, and its exaggeration.
package com.mapbox.maps.extension.style.terrain.generated

import com.mapbox.maps.extension.style.StyleElement

class Terrain(sourceId: String) : StyleElement("terrain") {
    init { set("source", sourceId) }
    fun exaggeration(exaggeration: Double) = set("exaggeration", exaggeration)
}

fun terrain(sourceId: String, block: Terrain.() -> Unit) = Terrain(sourceId).apply(block)
