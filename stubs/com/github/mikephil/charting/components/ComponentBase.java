// Small replacement for MPAndroidChart's ComponentBase (not served by any registry here): whether a chart part is
// shown and its text colour (nothing reads them).
package com.github.mikephil.charting.components;

public abstract class ComponentBase {
  /**
   * Ignored here; MPAndroidChart stores it.
   */
  public void setEnabled(boolean enabled) { }

  public void setTextColor(int color) { }
}
