// Small replacement for the CompassView library (com.redinput.compassview), which no registry serves:
// it draws a compass face with its north needle.
package com.redinput.compassview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class CompassView extends View {
  private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

  public CompassView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    float cx = getWidth() / 2f;
    float cy = getHeight() / 2f;
    float r = Math.min(cx, cy) * 0.9f;
    paint.setStyle(Paint.Style.FILL);
    paint.setColor(Color.WHITE);
    canvas.drawCircle(cx, cy, r, paint);
    paint.setStyle(Paint.Style.STROKE);
    paint.setStrokeWidth(r / 12);
    paint.setColor(Color.DKGRAY);
    canvas.drawCircle(cx, cy, r, paint);
    Path needle = new Path();
    needle.moveTo(cx, cy - r * 0.8f);
    needle.lineTo(cx - r / 4, cy);
    needle.lineTo(cx + r / 4, cy);
    needle.close();
    paint.setStyle(Paint.Style.FILL);
    paint.setColor(Color.RED);
    canvas.drawPath(needle, paint);
  }
}
