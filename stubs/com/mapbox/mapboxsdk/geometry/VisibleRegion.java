// Stand-in for MapLibre's legacy SDK class VisibleRegion: the four screen corners on the map and their bounds.
package com.mapbox.mapboxsdk.geometry;

public class VisibleRegion {
  public final LatLng farLeft;
  public final LatLng farRight;
  public final LatLng nearLeft;
  public final LatLng nearRight;
  public final LatLngBounds latLngBounds;

  public VisibleRegion(LatLng farLeft, LatLng farRight, LatLng nearLeft, LatLng nearRight,
                       LatLngBounds latLngBounds) {
    this.farLeft = farLeft;
    this.farRight = farRight;
    this.nearLeft = nearLeft;
    this.nearRight = nearRight;
    this.latLngBounds = latLngBounds;
  }
}
