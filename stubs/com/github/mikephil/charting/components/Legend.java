// Small replacement for MPAndroidChart's Legend (not served by any registry here): the data set labels under the
// chart.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
  public enum LegendHorizontalAlignment { LEFT, CENTER, RIGHT }

  /**
   * Ignored here; MPAndroidChart stores it.
   */
  public void setHorizontalAlignment(LegendHorizontalAlignment alignment) { }
}
