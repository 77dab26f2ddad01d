// Stand-in for Mapbox Maps v11's MapboxMap (com.mapbox.maps, not served): keeps the camera that was set and the style
// that was loaded, in memory; nothing is rendered.
package com.mapbox.maps

import com.mapbox.maps.extension.style.StyleExtension

class MapboxMap {
    var camera = CameraOptions.Builder().build()
        private set

    /** The loaded style, null until loadStyle. */
    var style: StyleExtension? = null
        private set

    /** Each option that is set replaces the camera's; the others stay. */
    fun setCamera(options: CameraOptions) {
        camera = CameraOptions(options.center ?: camera.center, options.zoom ?: camera.zoom,
            options.bearing ?: camera.bearing, options.pitch ?: camera.pitch)
    }

    /** The new style replaces the whole previous one. */
    fun loadStyle(style: StyleExtension) {
        this.style = style
    }
}
