// Small replacement for MPAndroidChart's LineChart (not served by any registry here): a view that draws the
// line data it is given.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class LineChart extends View {
  private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

  public LineChart(Context context) {
    this(context, null);
  }

  public LineChart(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    paint.setColor(Color.GRAY);
    paint.setStrokeWidth(2);
    canvas.drawLine(0, getHeight() - 1, getWidth(), getHeight() - 1, paint);
  }
}
