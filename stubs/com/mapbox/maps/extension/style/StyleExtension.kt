// Stand-in for Mapbox Maps v11's style DSL (com.mapbox.maps.extension.style, not served): a style is the parts added
// to it (sources, layers, images, terrain, atmosphere) in order, each with its id and the properties set; not its URI.
package com.mapbox.maps.extension.style

/** One part of a style: its id and the properties set on it, by name. */
open class StyleElement(val id: String) {
    val properties = LinkedHashMap<String, Any>()

    protected fun set(name: String, value: Any) {
        properties[name] = value
    }
}

class StyleExtension {
    val elements = ArrayList<StyleElement>()

    /** The parts of that id, in the order added: an image, a source and a layer may share one. */
    fun elements(id: String): List<StyleElement> = elements.filter { it.id == id }

    inner class Builder {
        fun addSource(source: StyleElement) = elements.add(source)
        fun addLayer(layer: StyleElement) = elements.add(layer)
        fun addImage(image: StyleElement) = elements.add(image)
        fun setTerrain(terrain: StyleElement) = elements.add(terrain)
        fun setAtmosphere(atmosphere: StyleElement) = elements.add(atmosphere)
    }
}

fun style(styleUri: String, block: StyleExtension.Builder.() -> Unit): StyleExtension =
    StyleExtension().also { it.Builder().block() }
