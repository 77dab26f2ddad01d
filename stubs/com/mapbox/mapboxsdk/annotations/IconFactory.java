// Stand-in for MapLibre's legacy SDK class IconFactory: makes Icons from bitmaps.
package com.mapbox.mapboxsdk.annotations;

import android.content.Context;
import android.graphics.Bitmap;

public final class IconFactory {
  static final String ICON_ID_PREFIX = "com.mapbox.icons.icon_";
  private static IconFactory instance;
  private int nextId = 0;

  private IconFactory() {
  }

  public static synchronized IconFactory getInstance(Context context) {
    if (instance == null) {
      instance = new IconFactory();
    }
    return instance;
  }

  public Icon fromBitmap(Bitmap bitmap) {
    if (bitmap.getConfig() == null) {
      throw new IllegalArgumentException("Bitmap config is null");
    }
    return new Icon(ICON_ID_PREFIX + ++nextId, bitmap);
  }
}
