// Small replacement for MPAndroidChart's ValueFormatter (not served by any registry here): turns axis and entry
// values into label text.
package com.github.mikephil.charting.formatter;

public abstract class ValueFormatter {
  public String getFormattedValue(float value) {
    return String.valueOf(value);
  }
}
