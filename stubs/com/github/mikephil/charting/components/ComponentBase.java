// Small replacement for MPAndroidChart's ComponentBase: the enabled flag and text colour of a chart part.
package com.github.mikephil.charting.components;

import android.graphics.Color;

public abstract class ComponentBase {
  protected boolean mEnabled = true;
  protected int mTextColor = Color.BLACK;

  public void setEnabled(boolean enabled) { mEnabled = enabled; }
  public boolean isEnabled() { return mEnabled; }
  public void setTextColor(int color) { mTextColor = color; }
  public int getTextColor() { return mTextColor; }
}
