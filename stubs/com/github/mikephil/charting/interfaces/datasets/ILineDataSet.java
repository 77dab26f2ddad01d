// Small replacement for MPAndroidChart's ILineDataSet (not served by any registry here): what LineChart reads to
// draw a line series.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

public interface ILineDataSet extends IDataSet<Entry> {
  int getColor();

  float getLineWidth();

  boolean isDrawFilledEnabled();

  int getFillColor();

  int getFillAlpha();
}
