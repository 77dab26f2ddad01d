// Stand-in for MapLibre's legacy SDK class PolylineOptions: builds one Polyline, which addPolyline puts on the map.
package com.mapbox.mapboxsdk.annotations;

import com.mapbox.mapboxsdk.geometry.LatLng;
import java.util.List;

public final class PolylineOptions {
  private final Polyline polyline = new Polyline();

  public PolylineOptions add(LatLng point) {
    polyline.addPoint(point);
    return this;
  }

  public PolylineOptions addAll(Iterable<LatLng> points) {
    for (LatLng point : points) {
      add(point);
    }
    return this;
  }

  public PolylineOptions alpha(float alpha) {
    return this;
  }

  public PolylineOptions color(int color) {
    return this;
  }

  public PolylineOptions width(float width) {
    return this;
  }

  public Polyline getPolyline() {
    return polyline;
  }

  public List<LatLng> getPoints() {
    return polyline.getPoints();
  }
}
