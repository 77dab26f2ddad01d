// Stand-in for MapLibre's legacy SDK interface OfflineRegionDefinition: what an offline region covers.
package com.mapbox.mapboxsdk.offline;

import com.mapbox.mapboxsdk.geometry.LatLngBounds;

public interface OfflineRegionDefinition {
  LatLngBounds getBounds();

  double getMinZoom();

  double getMaxZoom();

  String getStyleURL();
}
