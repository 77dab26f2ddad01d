// Small replacement for MPAndroidChart's Description (not served by any registry here): the chart's description
// text.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
  /**
   * Dropped here; MPAndroidChart keeps the text.
   */
  public void setText(String text) { }
}
