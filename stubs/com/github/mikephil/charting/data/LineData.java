// Small replacement for MPAndroidChart's LineData (not served by any registry here): the line data sets of a
// LineChart.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;


public class LineData extends ChartData<ILineDataSet> {
  public LineData() {
    super();
  }

  public LineData(ILineDataSet... dataSets) {
    super(dataSets);
  }
}
