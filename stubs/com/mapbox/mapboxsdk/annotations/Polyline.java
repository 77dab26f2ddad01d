// Stand-in for MapLibre's legacy SDK class Polyline: a line annotation.
package com.mapbox.mapboxsdk.annotations;

import android.graphics.Color;

public final class Polyline extends BasePointCollection {
  private int color = Color.BLACK;
  private float width = 10;

  Polyline() {
  }

  public int getColor() {
    return color;
  }

  public float getWidth() {
    return width;
  }

  public void setColor(int color) {
    this.color = color;
  }

  public void setWidth(float width) {
    this.width = width;
  }
}
