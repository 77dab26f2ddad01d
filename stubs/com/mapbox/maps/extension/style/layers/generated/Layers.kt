// Stand-in for Mapbox Maps v11's generated layers (not served): each layer keeps its source and the paint and layout
// properties set on it.
package com.mapbox.maps.extension.style.layers.generated

import com.mapbox.maps.extension.style.StyleElement
import com.mapbox.maps.extension.style.layers.properties.generated.IconAnchor
import com.mapbox.maps.extension.style.layers.properties.generated.LineCap
import com.mapbox.maps.extension.style.layers.properties.generated.LineJoin
import com.mapbox.maps.extension.style.layers.properties.generated.SkyType

class LineLayer(id: String, sourceId: String) : StyleElement(id) {
    init { set("source", sourceId) }
    fun lineCap(cap: LineCap) = set("line-cap", cap)
    fun lineJoin(join: LineJoin) = set("line-join", join)
    fun lineOpacity(opacity: Double) = set("line-opacity", opacity)
    fun lineWidth(width: Double) = set("line-width", width)
    fun lineColor(color: String) = set("line-color", color)
}

class SymbolLayer(id: String, sourceId: String) : StyleElement(id) {
    init { set("source", sourceId) }
    fun iconImage(image: String) = set("icon-image", image)
    fun iconAnchor(anchor: IconAnchor) = set("icon-anchor", anchor)
}

class SkyLayer(id: String) : StyleElement(id) {
    fun skyType(type: SkyType) = set("sky-type", type)
    fun skyAtmosphereSun(sun: List<Double>) = set("sky-atmosphere-sun", sun)
}

fun lineLayer(id: String, sourceId: String, block: LineLayer.() -> Unit) = LineLayer(id, sourceId).apply(block)

fun symbolLayer(id: String, sourceId: String, block: SymbolLayer.() -> Unit) = SymbolLayer(id, sourceId).apply(block)

fun skyLayer(id: String, block: SkyLayer.() -> Unit) = SkyLayer(id).apply(block)
