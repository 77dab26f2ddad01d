// Stand-in for MapLibre's legacy SDK class BasePointCollection: the points of a polyline or polygon.
package com.mapbox.mapboxsdk.annotations;

import com.mapbox.mapboxsdk.geometry.LatLng;
import java.util.ArrayList;
import java.util.List;

public abstract class BasePointCollection extends Annotation {
  private List<LatLng> points = new ArrayList<>();

  protected BasePointCollection() {
  }

  /** The live list of points. */
  public List<LatLng> getPoints() {
    return points;
  }

  public void addPoint(LatLng point) {
    points.add(point);
  }
}
