// Stand-in for Mapbox Maps v11's MapboxMap (com.mapbox.maps, not served): keeps the style that was loaded, in memory;
// the camera is not kept and nothing is rendered.
package com.mapbox.maps

import com.mapbox.maps.extension.style.StyleExtension

class MapboxMap {
    /** The loaded style, null until loadStyle. */
    var style: StyleExtension? = null
        private set

    fun setCamera(options: CameraOptions) {
    }

    /** The new style replaces the whole previous one. */
    fun loadStyle(style: StyleExtension) {
        this.style = style
    }
}
