// Stand-in for Mapbox Maps v11's generated sources (not served): a GeoJSON source keeps its geometry or feature, a
// raster DEM source its tile URL and size.
package com.mapbox.maps.extension.style.sources.generated

import com.mapbox.geojson.Feature
import com.mapbox.geojson.Geometry
import com.mapbox.maps.extension.style.StyleElement

class GeoJsonSource(id: String) : StyleElement(id) {
    fun geometry(geometry: Geometry) = set("geometry", geometry)
    fun feature(feature: Feature) = set("feature", feature)
}

class RasterDemSource(id: String) : StyleElement(id) {
    fun url(url: String) = set("url", url)
    fun tileSize(size: Long) = set("tileSize", size)
}

fun geoJsonSource(id: String, block: GeoJsonSource.() -> Unit) = GeoJsonSource(id).apply(block)

fun rasterDemSource(id: String, block: RasterDemSource.() -> Unit) = RasterDemSource(id).apply(block)
