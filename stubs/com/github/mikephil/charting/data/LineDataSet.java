// Small replacement for MPAndroidChart's LineDataSet: the entries of one line and how it is drawn.
package com.github.mikephil.charting.data;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import java.util.ArrayList;
import java.util.List;

public class LineDataSet {
  public enum Mode { LINEAR, STEPPED, CUBIC_BEZIER, HORIZONTAL_BEZIER }

  private final List<Entry> mEntries;
  private final String mLabel;
  private Mode mMode = Mode.LINEAR;
  private float mCubicIntensity = 0.2f;
  private Drawable mFillDrawable;
  private boolean mDrawFilled;
  private int mFillAlpha = 85;
  private int mColor = Color.rgb(140, 234, 255);
  private boolean mDrawCircles = true;
  private boolean mDrawValues = true;

  public LineDataSet(List<Entry> yVals, String label) {
    mEntries = yVals == null ? new ArrayList<>() : yVals;
    mLabel = label;
  }

  public List<Entry> getEntries() { return mEntries; }
  public int getEntryCount() { return mEntries.size(); }
  public Entry getEntryForIndex(int index) { return mEntries.get(index); }
  public String getLabel() { return mLabel; }
  public void setMode(Mode mode) { mMode = mode; }
  public Mode getMode() { return mMode; }
  public void setCubicIntensity(float intensity) { mCubicIntensity = Math.max(0.05f, Math.min(1f, intensity)); }
  public float getCubicIntensity() { return mCubicIntensity; }
  public void setFillDrawable(Drawable drawable) { mFillDrawable = drawable; }
  public Drawable getFillDrawable() { return mFillDrawable; }
  public void setDrawFilled(boolean filled) { mDrawFilled = filled; }
  public boolean isDrawFilledEnabled() { return mDrawFilled; }
  public void setFillAlpha(int alpha) { mFillAlpha = alpha; }
  public int getFillAlpha() { return mFillAlpha; }
  public void setColor(int color) { mColor = color; }
  public int getColor() { return mColor; }
  public void setDrawCircles(boolean enabled) { mDrawCircles = enabled; }
  public boolean isDrawCirclesEnabled() { return mDrawCircles; }
  public void setDrawValues(boolean enabled) { mDrawValues = enabled; }
  public boolean isDrawValuesEnabled() { return mDrawValues; }
}
