// Small replacement for MPAndroidChart's LineChart (not served by any registry here): a view that draws the
// line data it is given, scaled to the view (no animation, no gestures); a tap selects the nearest value.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

public class LineChart extends View {
  private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private Description description = new Description();
  private OnChartValueSelectedListener selectionListener;
  private final XAxis xAxis = new XAxis();
  private final YAxis axisLeft = new YAxis();
  private final YAxis axisRight = new YAxis();
  private final Legend legend = new Legend();
  private LineData data;
  private boolean touchEnabled = true;
  private float visibleXRangeMaximum = Float.MAX_VALUE;

  public LineChart(Context context) {
    this(context, null);
  }

  public LineChart(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public Description getDescription() { return description; }

  public void setDescription(Description description) { this.description = description; }

  public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
    selectionListener = listener;
  }

  public XAxis getXAxis() { return xAxis; }

  public YAxis getAxisLeft() { return axisLeft; }

  public YAxis getAxisRight() { return axisRight; }

  public Legend getLegend() { return legend; }

  public void setData(LineData data) {
    this.data = data;
    invalidate();
  }

  public LineData getData() { return data; }

  public void notifyDataSetChanged() { invalidate(); }

  /**
   * Scaling, dragging, pinch zoom and the grid background are ignored here, unlike MPAndroidChart,
   * which applies them.
   */
  public void setScaleEnabled(boolean enabled) { }

  public void setTouchEnabled(boolean enabled) { touchEnabled = enabled; }

  public void setDragEnabled(boolean enabled) { }

  public void setPinchZoom(boolean enabled) { }

  public void setDrawGridBackground(boolean enabled) { }

  public void setVisibleXRangeMaximum(float range) { visibleXRangeMaximum = range; }

  /** Redraws; nothing scrolls here. */
  public void moveViewToX(float x) {
    invalidate();
  }

  /** Selects the data set's entry nearest to x and tells the selection listener, as MPAndroidChart does. */
  public void highlightValue(float x, int dataSetIndex) {
    if (data == null || dataSetIndex < 0 || dataSetIndex >= data.getDataSets().size()) return;
    ILineDataSet set = data.getDataSets().get(dataSetIndex);
    Entry nearest = null;
    for (int i = 0; i < set.getEntryCount(); i++) {
      Entry e = set.getEntryForIndex(i);
      if (nearest == null || Math.abs(e.getX() - x) < Math.abs(nearest.getX() - x)) nearest = e;
    }
    if (nearest != null && selectionListener != null) {
      selectionListener.onValueSelected(nearest, new Highlight());
    }
  }

  /** A tap selects the value under it in the first data set (the x range as drawn). */
  @Override
  public boolean onTouchEvent(MotionEvent event) {
    if (!touchEnabled || data == null || data.getEntryCount() == 0 || getWidth() < 2) return false;
    if (event.getAction() == MotionEvent.ACTION_UP) {
      float xMin = data.getXMin(), xMax = data.getXMax();
      if (xMax - xMin > visibleXRangeMaximum) xMin = xMax - visibleXRangeMaximum;
      highlightValue(xMin + event.getX() / (getWidth() - 1) * (xMax - xMin), 0);
    }
    return true;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    int w = getWidth(), h = getHeight();
    paint.setStyle(Paint.Style.STROKE);
    paint.setColor(Color.GRAY);
    paint.setStrokeWidth(2);
    canvas.drawLine(0, h - 1, w, h - 1, paint);
    if (data == null || data.getEntryCount() == 0 || w == 0 || h == 0) return;
    float xMin = data.getXMin(), xMax = data.getXMax();
    if (xMax - xMin > visibleXRangeMaximum) xMin = xMax - visibleXRangeMaximum;
    // Only the left axis sets the y range. The right axis, legend, description and x axis are
    // never drawn here, unlike MPAndroidChart.
    float yMin = axisLeft.isAxisMinCustom() ? axisLeft.getAxisMinimum() : data.getYMin();
    float yMax = axisLeft.isAxisMaxCustom() ? axisLeft.getAxisMaximum() : data.getYMax();
    float xSpan = xMax - xMin == 0 ? 1 : xMax - xMin;
    float ySpan = yMax - yMin == 0 ? 1 : yMax - yMin;
    for (ILineDataSet set : data.getDataSets()) {
      if (set.getEntryCount() == 0) continue;
      Path line = new Path();
      float firstX = 0, lastX = 0;
      boolean started = false;
      for (int i = 0; i < set.getEntryCount(); i++) {
        Entry e = set.getEntryForIndex(i);
        if (e.getX() < xMin) continue;
        float px = (e.getX() - xMin) / xSpan * (w - 1);
        float py = (h - 1) - (e.getY() - yMin) / ySpan * (h - 1);
        if (!started) { line.moveTo(px, py); firstX = px; started = true; } else line.lineTo(px, py);
        lastX = px;
      }
      if (!started) continue;
      if (set.isDrawFilledEnabled()) {
        Path fill = new Path(line);
        fill.lineTo(lastX, h);
        fill.lineTo(firstX, h);
        fill.close();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(set.getFillColor());
        paint.setAlpha(set.getFillAlpha());
        canvas.drawPath(fill, paint);
      }
      paint.setStyle(Paint.Style.STROKE);
      paint.setColor(set.getColor());
      paint.setStrokeWidth(set.getLineWidth());
      canvas.drawPath(line, paint);
    }
  }
}
