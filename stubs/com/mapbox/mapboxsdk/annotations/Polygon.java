// Stand-in for MapLibre's legacy SDK class Polygon: a filled area annotation.
package com.mapbox.mapboxsdk.annotations;

import android.graphics.Color;
import com.mapbox.mapboxsdk.geometry.LatLng;
import java.util.ArrayList;
import java.util.List;

public final class Polygon extends BasePointCollection {
  private int fillColor = Color.BLACK;
  private int strokeColor = Color.BLACK;
  private List<List<LatLng>> holes = new ArrayList<>();

  Polygon() {
  }

  public int getFillColor() {
    return fillColor;
  }

  public int getStrokeColor() {
    return strokeColor;
  }

  public List<List<LatLng>> getHoles() {
    return holes;
  }

  public void setFillColor(int color) {
    fillColor = color;
  }

  public void setStrokeColor(int color) {
    strokeColor = color;
  }

  public void setHoles(List<? extends List<LatLng>> holes) {
    this.holes = new ArrayList<>(holes);
  }

  public void addHole(List<LatLng> hole) {
    holes.add(hole);
  }
}
