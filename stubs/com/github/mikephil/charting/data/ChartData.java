// Small replacement for MPAndroidChart's ChartData (not served by any registry here): the data sets of a chart
// and the bounds over all of them.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class ChartData<T extends IDataSet<? extends Entry>> {
  protected final List<T> mDataSets;

  public ChartData() {
    mDataSets = new ArrayList<>();
  }

  @SafeVarargs
  public ChartData(T... dataSets) {
    mDataSets = new ArrayList<>(Arrays.asList(dataSets));
  }

  public List<T> getDataSets() { return mDataSets; }

  public T getDataSetByIndex(int index) {
    return index < 0 || index >= mDataSets.size() ? null : mDataSets.get(index);
  }

  public void addDataSet(T set) {
    if (set != null) mDataSets.add(set);
  }

  @SuppressWarnings("unchecked")
  public void addEntry(Entry e, int dataSetIndex) {
    T set = getDataSetByIndex(dataSetIndex);
    if (set != null) ((IDataSet<Entry>) set).addEntry(e);
  }

  /**
   * Does nothing, as bounds here are read live from the sets; MPAndroidChart recalculates its
   * cached bounds.
   */
  public void notifyDataChanged() {}

  public int getEntryCount() {
    int count = 0;
    for (T set : mDataSets) count += set.getEntryCount();
    return count;
  }

  public void clearValues() {
    mDataSets.clear();
  }

  public void setValueTextColor(int color) {
    for (T set : mDataSets) set.setValueTextColor(color);
  }

  public float getXMin() {
    float v = Float.MAX_VALUE;
    for (T set : mDataSets) if (set.getEntryCount() > 0) v = Math.min(v, set.getXMin());
    return v;
  }

  public float getXMax() {
    float v = -Float.MAX_VALUE;
    for (T set : mDataSets) if (set.getEntryCount() > 0) v = Math.max(v, set.getXMax());
    return v;
  }

  public float getYMin() {
    float v = Float.MAX_VALUE;
    for (T set : mDataSets) if (set.getEntryCount() > 0) v = Math.min(v, set.getYMin());
    return v;
  }

  public float getYMax() {
    float v = -Float.MAX_VALUE;
    for (T set : mDataSets) if (set.getEntryCount() > 0) v = Math.max(v, set.getYMax());
    return v;
  }
}
