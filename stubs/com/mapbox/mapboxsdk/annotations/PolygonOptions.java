// Stand-in for MapLibre's legacy SDK class PolygonOptions: builds one Polygon, which addPolygon puts on the map.
package com.mapbox.mapboxsdk.annotations;

import com.mapbox.mapboxsdk.geometry.LatLng;
import java.util.List;

public final class PolygonOptions {
  private final Polygon polygon = new Polygon();

  public PolygonOptions add(LatLng point) {
    polygon.addPoint(point);
    return this;
  }

  public PolygonOptions add(LatLng... points) {
    for (LatLng point : points) {
      add(point);
    }
    return this;
  }

  public PolygonOptions addAll(Iterable<LatLng> points) {
    for (LatLng point : points) {
      add(point);
    }
    return this;
  }

  public PolygonOptions addHole(List<LatLng> hole) {
    polygon.addHole(hole);
    return this;
  }

  public PolygonOptions alpha(float alpha) {
    polygon.setAlpha(alpha);
    return this;
  }

  public PolygonOptions fillColor(int color) {
    polygon.setFillColor(color);
    return this;
  }

  public PolygonOptions strokeColor(int color) {
    polygon.setStrokeColor(color);
    return this;
  }

  public Polygon getPolygon() {
    return polygon;
  }

  public List<LatLng> getPoints() {
    return polygon.getPoints();
  }

  public List<List<LatLng>> getHoles() {
    return polygon.getHoles();
  }

  public float getAlpha() {
    return polygon.getAlpha();
  }

  public int getFillColor() {
    return polygon.getFillColor();
  }

  public int getStrokeColor() {
    return polygon.getStrokeColor();
  }
}
