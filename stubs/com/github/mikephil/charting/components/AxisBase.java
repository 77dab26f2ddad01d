// Small replacement for MPAndroidChart's AxisBase (not served by any registry here): an axis' label formatter, grid
// and axis line switches and its optional fixed range.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.ValueFormatter;

public abstract class AxisBase extends ComponentBase {
  private ValueFormatter formatter;
  private boolean drawGridLines = true;
  private boolean drawAxisLine = true;
  private boolean customMax, customMin;
  private float axisMaximum, axisMinimum;

  public void setValueFormatter(ValueFormatter f) { formatter = f; }

  public ValueFormatter getValueFormatter() { return formatter; }

  public String getFormattedLabel(float value) {
    return formatter == null ? String.valueOf(value) : formatter.getAxisLabel(value, this);
  }

  public void setDrawGridLines(boolean enabled) { drawGridLines = enabled; }

  public boolean isDrawGridLinesEnabled() { return drawGridLines; }

  public void setDrawAxisLine(boolean enabled) { drawAxisLine = enabled; }

  public boolean isDrawAxisLineEnabled() { return drawAxisLine; }

  public void setAxisMaximum(float max) { customMax = true; axisMaximum = max; }

  public void setAxisMinimum(float min) { customMin = true; axisMinimum = min; }

  public void resetAxisMaximum() { customMax = false; }

  public void resetAxisMinimum() { customMin = false; }

  public boolean isAxisMaxCustom() { return customMax; }

  public boolean isAxisMinCustom() { return customMin; }

  public float getAxisMaximum() { return axisMaximum; }

  public float getAxisMinimum() { return axisMinimum; }
}
