// Small replacement for MPAndroidChart's DataSet (not served by any registry here): a labelled list of entries
// that keeps its x and y bounds.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.List;

public abstract class DataSet<T extends Entry> implements IDataSet<T> {
  protected final List<T> mEntries;
  private float xMin = Float.MAX_VALUE, xMax = -Float.MAX_VALUE, yMin = Float.MAX_VALUE, yMax = -Float.MAX_VALUE;

  /**
   * The label is not kept, unlike MPAndroidChart.
   */
  public DataSet(List<T> entries, String label) {
    this.mEntries = entries == null ? new ArrayList<>() : entries;
    calcMinMax();
  }

  public void calcMinMax() {
    xMin = Float.MAX_VALUE; xMax = -Float.MAX_VALUE; yMin = Float.MAX_VALUE; yMax = -Float.MAX_VALUE;
    for (T e : mEntries) include(e);
  }

  private void include(T e) {
    xMin = Math.min(xMin, e.getX()); xMax = Math.max(xMax, e.getX());
    yMin = Math.min(yMin, e.getY()); yMax = Math.max(yMax, e.getY());
  }

  @Override public int getEntryCount() { return mEntries.size(); }

  @Override public T getEntryForIndex(int index) { return mEntries.get(index); }

  public int getEntryIndex(Entry e) { return mEntries.indexOf(e); }

  @Override public boolean addEntry(T entry) {
    if (entry == null) return false;
    mEntries.add(entry);
    include(entry);
    return true;
  }

  @Override public float getXMin() { return xMin; }

  @Override public float getXMax() { return xMax; }

  @Override public float getYMin() { return yMin; }

  @Override public float getYMax() { return yMax; }

  /**
   * Value text settings are ignored; MPAndroidChart stores them.
   */
  @Override public void setValueTextColor(int color) { }

  @Override public void setDrawValues(boolean enabled) { }
}
