// Stand-in for Mapbox Maps v11's CameraOptions (com.mapbox.maps, not served): the camera's centre, zoom, bearing and
// pitch, which nothing reads here.
package com.mapbox.maps

import com.mapbox.geojson.Point

class CameraOptions {
    class Builder {
        fun center(center: Point) = this
        fun zoom(zoom: Double) = this
        fun bearing(bearing: Double) = this
        fun pitch(pitch: Double) = this
        fun build() = CameraOptions()
    }
}
