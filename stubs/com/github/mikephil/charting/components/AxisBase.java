// Small replacement for MPAndroidChart's AxisBase: grid and axis-line switches and the label formatter.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.ValueFormatter;

public abstract class AxisBase extends ComponentBase {
  protected boolean mDrawGridLines = true;
  protected boolean mDrawAxisLine = true;
  protected ValueFormatter mAxisValueFormatter;

  public void setDrawGridLines(boolean enabled) { mDrawGridLines = enabled; }
  public boolean isDrawGridLinesEnabled() { return mDrawGridLines; }
  public void setDrawAxisLine(boolean enabled) { mDrawAxisLine = enabled; }
  public boolean isDrawAxisLineEnabled() { return mDrawAxisLine; }
  public void setValueFormatter(ValueFormatter f) { mAxisValueFormatter = f; }
  public ValueFormatter getValueFormatter() { return mAxisValueFormatter; }
}
