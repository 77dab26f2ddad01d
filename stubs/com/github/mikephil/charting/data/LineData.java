// Small replacement for MPAndroidChart's LineData: the line data sets of one chart.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LineData {
  private final List<LineDataSet> mDataSets;

  public LineData(LineDataSet... dataSets) { mDataSets = new ArrayList<>(Arrays.asList(dataSets)); }
  public LineData(List<LineDataSet> dataSets) { mDataSets = dataSets; }
  public List<LineDataSet> getDataSets() { return mDataSets; }
  public int getDataSetCount() { return mDataSets.size(); }
  public LineDataSet getDataSetByIndex(int index) { return mDataSets.get(index); }
}
