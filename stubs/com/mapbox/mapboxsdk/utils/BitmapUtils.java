// Stand-in for MapLibre's legacy SDK class BitmapUtils: turns a drawable into a bitmap.
package com.mapbox.mapboxsdk.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class BitmapUtils {
  public static Bitmap getBitmapFromDrawable(Drawable drawable) {
    if (drawable instanceof BitmapDrawable) {
      return ((BitmapDrawable) drawable).getBitmap();
    }
    if (drawable == null) {
      return null;
    }
    // Clamped to 1 px; MapLibre passes intrinsic sizes unchanged.
    int w = Math.max(1, drawable.getIntrinsicWidth());
    int h = Math.max(1, drawable.getIntrinsicHeight());
    Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
    drawable.setBounds(0, 0, w, h);
    drawable.draw(new Canvas(bitmap));
    return bitmap;
  }
}
