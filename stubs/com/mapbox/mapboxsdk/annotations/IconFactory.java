// Stand-in for MapLibre's legacy SDK class IconFactory: makes Icons from bitmaps and drawables.
package com.mapbox.mapboxsdk.annotations;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import androidx.core.content.ContextCompat;
import com.mapbox.mapboxsdk.utils.BitmapUtils;

public final class IconFactory {
  static final String ICON_ID_PREFIX = "com.mapbox.icons.icon_";
  private static IconFactory instance;
  private final Context context;
  private Icon defaultMarker;
  private int nextId = 0;

  private IconFactory(Context context) {
    this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
  }

  public static synchronized IconFactory getInstance(Context context) {
    if (instance == null) {
      instance = new IconFactory(context);
    }
    return instance;
  }

  public Icon fromBitmap(Bitmap bitmap) {
    if (bitmap.getConfig() == null) {
      throw new IllegalArgumentException("Bitmap config is null");
    }
    return new Icon(ICON_ID_PREFIX + ++nextId, bitmap);
  }

  public Icon fromResource(int resourceId) {
    Bitmap bitmap = BitmapUtils.getBitmapFromDrawable(ContextCompat.getDrawable(context, resourceId));
    if (bitmap == null) {
      throw new IllegalArgumentException("Failed to decode image. The resource provided must be a Bitmap.");
    }
    return fromBitmap(bitmap);
  }

  /** The SDK's default red pin; here a plain red bitmap of the pin's size. */
  public Icon defaultMarker() {
    if (defaultMarker == null) {
      Bitmap bitmap = Bitmap.createBitmap(18, 27, Bitmap.Config.ARGB_8888);
      bitmap.eraseColor(Color.RED);
      defaultMarker = fromBitmap(bitmap);
    }
    return defaultMarker;
  }
}
