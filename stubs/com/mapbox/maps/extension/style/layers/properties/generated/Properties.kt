// Stand-in for Mapbox Maps v11's generated layer property values (not served): the values that the app sets.
package com.mapbox.maps.extension.style.layers.properties.generated

enum class IconAnchor { CENTER, BOTTOM }

enum class LineCap { ROUND }

enum class LineJoin { ROUND }

enum class SkyType { ATMOSPHERE }
