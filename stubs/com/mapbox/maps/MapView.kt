// Stand-in for Mapbox Maps v11's MapView (com.mapbox.maps, not served): a plain map-coloured view that holds one
// in-memory MapboxMap.
package com.mapbox.maps

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View

class MapView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    val mapboxMap = MapboxMap()

    init {
        setBackgroundColor(Color.rgb(0xE8, 0xE4, 0xD8))
    }
}
