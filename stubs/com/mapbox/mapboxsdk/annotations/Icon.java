// Stand-in for MapLibre's legacy SDK class Icon: a marker image and its id.
package com.mapbox.mapboxsdk.annotations;

import android.graphics.Bitmap;

public class Icon {
  private final String id;
  private final Bitmap bitmap;

  Icon(String id, Bitmap bitmap) {
    this.id = id;
    this.bitmap = bitmap;
  }

  @Override
  public boolean equals(Object o) {
    return this == o || (o instanceof Icon && id.equals(((Icon) o).id) && bitmap == ((Icon) o).bitmap);
  }

  @Override
  public int hashCode() {
    return id.hashCode();
  }
}
