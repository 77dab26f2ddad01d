// Small replacement for MPAndroidChart's IDataSet (not served by any registry here): the entries of one series
// and the bounds of their values.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

public interface IDataSet<T extends Entry> {
  int getEntryCount();

  T getEntryForIndex(int index);

  boolean addEntry(T entry);

  float getXMin();

  float getXMax();

  float getYMin();

  float getYMax();

  void setValueTextColor(int color);

  void setDrawValues(boolean enabled);
}
