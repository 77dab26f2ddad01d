// Stand-in for MapLibre's legacy SDK class BasePointCollection: the points and alpha of a polyline or polygon.
package com.mapbox.mapboxsdk.annotations;

import com.mapbox.mapboxsdk.geometry.LatLng;
import java.util.ArrayList;
import java.util.List;

public abstract class BasePointCollection extends Annotation {
  private List<LatLng> points = new ArrayList<>();
  private float alpha = 1.0f;

  protected BasePointCollection() {
  }

  /** The live list of points. */
  public List<LatLng> getPoints() {
    return points;
  }

  public void setPoints(List<LatLng> points) {
    this.points = new ArrayList<>(points);
  }

  public void addPoint(LatLng point) {
    points.add(point);
  }

  public float getAlpha() {
    return alpha;
  }

  public void setAlpha(float alpha) {
    this.alpha = alpha;
  }
}
