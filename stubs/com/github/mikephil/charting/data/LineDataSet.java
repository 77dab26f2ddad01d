// Small replacement for MPAndroidChart's LineDataSet (not served by any registry here): a line series with its
// colour, width and fill (the drawing mode is not kept).
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineDataSet extends DataSet<Entry> implements ILineDataSet {
  public enum Mode { LINEAR, STEPPED, CUBIC_BEZIER, HORIZONTAL_BEZIER }
  private int color = Color.rgb(140, 234, 255);
  private float lineWidth = 2.5f;
  private boolean drawFilled = false;
  private int fillColor = Color.rgb(140, 234, 255);
  private int fillAlpha = 85;

  public LineDataSet(List<Entry> entries, String label) {
    super(entries, label);
  }

  /**
   * Mode, fill drawable, cubic intensity and circles are ignored; MPAndroidChart stores them.
   */
  public void setMode(Mode mode) { }

  public void setColor(int color) { this.color = color; }

  @Override public int getColor() { return color; }

  public void setLineWidth(float width) { this.lineWidth = width; }

  @Override public float getLineWidth() { return lineWidth; }

  public void setDrawFilled(boolean filled) { this.drawFilled = filled; }

  @Override public boolean isDrawFilledEnabled() { return drawFilled; }

  public void setFillColor(int color) { this.fillColor = color; }

  public void setFillDrawable(android.graphics.drawable.Drawable drawable) { }

  @Override public int getFillColor() { return fillColor; }

  public void setFillAlpha(int alpha) { this.fillAlpha = alpha; }

  @Override public int getFillAlpha() { return fillAlpha; }

  public void setCubicIntensity(float intensity) { }

  public void setDrawCircles(boolean enabled) { }
}
