// Stand-in for Mapbox Maps v11's style image (not served): an image of the style, by id, with its bitmap.
package com.mapbox.maps.extension.style.image

import android.graphics.Bitmap
import com.mapbox.maps.extension.style.StyleElement

class ImageExtension(id: String) : StyleElement(id) {
    fun bitmap(bitmap: Bitmap) = set("bitmap", bitmap)
}

fun image(id: String, block: ImageExtension.() -> Unit) = ImageExtension(id).apply(block)
