// Stand-in for Mapbox Maps v11's atmosphere (not served): the style's atmosphere with the properties set on it.
package com.mapbox.maps.extension.style.atmosphere.generated

import com.mapbox.maps.extension.style.StyleElement

/**
 * Unlike Mapbox's Atmosphere, this one has no property setters.
 */
class Atmosphere : StyleElement("atmosphere")

fun atmosphere(block: Atmosphere.() -> Unit) = Atmosphere().apply(block)
