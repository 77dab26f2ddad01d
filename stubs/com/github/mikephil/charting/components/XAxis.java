// Small replacement for MPAndroidChart's XAxis (not served by any registry here): the x axis and where its labels
// go.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
  public enum XAxisPosition { TOP, BOTTOM, BOTH_SIDED, TOP_INSIDE, BOTTOM_INSIDE }

  /**
   * Ignored here; MPAndroidChart stores it.
   */
  public void setPosition(XAxisPosition pos) { }
}
