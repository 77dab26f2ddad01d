// Stand-in for MapLibre's legacy SDK class PolygonOptions: builds one Polygon, which addPolygon puts on the map.
package com.mapbox.mapboxsdk.annotations;

import com.mapbox.mapboxsdk.geometry.LatLng;

public final class PolygonOptions {
  private final Polygon polygon = new Polygon();

  public PolygonOptions add(LatLng point) {
    polygon.addPoint(point);
    return this;
  }

  public PolygonOptions addAll(Iterable<LatLng> points) {
    for (LatLng point : points) {
      add(point);
    }
    return this;
  }

  public PolygonOptions alpha(float alpha) {
    return this;
  }

  public PolygonOptions fillColor(int color) {
    return this;
  }

  public PolygonOptions strokeColor(int color) {
    return this;
  }

  public Polygon getPolygon() {
    return polygon;
  }
}
