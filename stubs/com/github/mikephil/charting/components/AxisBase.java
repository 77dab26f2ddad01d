// Small replacement for MPAndroidChart's AxisBase (not served by any registry here): an axis' optional fixed range;
// its label formatter, grid and axis line switches are taken and not kept.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.ValueFormatter;

public abstract class AxisBase extends ComponentBase {
  private boolean customMax, customMin;
  private float axisMaximum, axisMinimum;

  /**
   * Ignores the formatter, unlike MPAndroidChart, which labels the axis with it.
   */
  public void setValueFormatter(ValueFormatter formatter) { }

  public void setDrawGridLines(boolean enabled) { }

  public void setDrawAxisLine(boolean enabled) { }

  public void setAxisMaximum(float max) { customMax = true; axisMaximum = max; }

  public void setAxisMinimum(float min) { customMin = true; axisMinimum = min; }

  public boolean isAxisMaxCustom() { return customMax; }

  public boolean isAxisMinCustom() { return customMin; }

  public float getAxisMaximum() { return axisMaximum; }

  public float getAxisMinimum() { return axisMinimum; }
}
