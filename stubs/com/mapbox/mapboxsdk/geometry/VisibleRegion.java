// Stand-in for MapLibre's legacy SDK class VisibleRegion: the bounds of the four screen corners on the map.
package com.mapbox.mapboxsdk.geometry;

/**
 * Unlike the SDK's VisibleRegion, this keeps no corner points, only the bounds.
 */
public class VisibleRegion {
  public final LatLngBounds latLngBounds;

  public VisibleRegion(LatLngBounds latLngBounds) {
    this.latLngBounds = latLngBounds;
  }
}
