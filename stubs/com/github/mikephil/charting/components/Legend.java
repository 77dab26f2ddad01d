// Small replacement for MPAndroidChart's Legend: its horizontal alignment.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
  public enum LegendHorizontalAlignment { LEFT, CENTER, RIGHT }

  private LegendHorizontalAlignment mHorizontalAlignment = LegendHorizontalAlignment.LEFT;

  public void setHorizontalAlignment(LegendHorizontalAlignment value) { mHorizontalAlignment = value; }
  public LegendHorizontalAlignment getHorizontalAlignment() { return mHorizontalAlignment; }
}
