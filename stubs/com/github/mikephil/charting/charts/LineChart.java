// Small replacement for MPAndroidChart's LineChart (not served by any registry here): a view that draws the
// line data it is given.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

public class LineChart extends View {
  private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final XAxis xAxis = new XAxis();
  private final YAxis axisLeft = new YAxis(YAxis.AxisDependency.LEFT);
  private final YAxis axisRight = new YAxis(YAxis.AxisDependency.RIGHT);
  private final Legend legend = new Legend();
  private Description description = new Description();
  private LineData data;
  private boolean drawGridBackground = true;
  private boolean dragEnabled = true;
  private boolean scaleEnabled = true;
  private boolean pinchZoom;
  private OnChartValueSelectedListener selectionListener;

  public LineChart(Context context) {
    this(context, null);
  }

  public LineChart(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public XAxis getXAxis() { return xAxis; }
  public YAxis getAxisLeft() { return axisLeft; }
  public YAxis getAxisRight() { return axisRight; }
  public Legend getLegend() { return legend; }
  public Description getDescription() { return description; }
  public void setDescription(Description desc) { description = desc; }
  public LineData getData() { return data; }
  public void setData(LineData data) { this.data = data; invalidate(); }
  public void setDrawGridBackground(boolean enabled) { drawGridBackground = enabled; }
  public void setDragEnabled(boolean enabled) { dragEnabled = enabled; }
  public boolean isDragEnabled() { return dragEnabled; }
  public void setScaleEnabled(boolean enabled) { scaleEnabled = enabled; }
  public void setPinchZoom(boolean enabled) { pinchZoom = enabled; }
  public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) { selectionListener = l; }
  public OnChartValueSelectedListener getOnChartValueSelectedListener() { return selectionListener; }

  @Override
  protected void onDraw(Canvas canvas) {
    paint.setColor(Color.GRAY);
    paint.setStrokeWidth(2);
    canvas.drawLine(0, getHeight() - 1, getWidth(), getHeight() - 1, paint);
    if (data == null) return;
    for (LineDataSet set : data.getDataSets()) {
      int n = set.getEntryCount();
      if (n < 2) continue;
      float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, minY = Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
      for (Entry e : set.getEntries()) {
        minX = Math.min(minX, e.getX()); maxX = Math.max(maxX, e.getX());
        minY = Math.min(minY, e.getY()); maxY = Math.max(maxY, e.getY());
      }
      float w = getWidth(), h = getHeight();
      float sx = maxX > minX ? w / (maxX - minX) : 0, sy = maxY > minY ? (h - 2) / (maxY - minY) : 0;
      paint.setColor(set.getColor());
      for (int i = 1; i < n; i++) {
        Entry a = set.getEntryForIndex(i - 1), b = set.getEntryForIndex(i);
        canvas.drawLine((a.getX() - minX) * sx, h - 1 - (a.getY() - minY) * sy, (b.getX() - minX) * sx, h - 1 - (b.getY() - minY) * sy, paint);
      }
    }
  }
}
