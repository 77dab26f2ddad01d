// Stand-in for MapLibre's legacy MapView (com.mapbox.mapboxsdk), a native map renderer that cannot run here.
// It renders nothing but a plain map-coloured area, so that the layouts that hold a map can inflate and show.
package com.mapbox.mapboxsdk.maps;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
  public MapView(Context context) {
    this(context, null);
  }

  public MapView(Context context, AttributeSet attrs) {
    super(context, attrs);
    setBackgroundColor(Color.rgb(0xDD, 0xE8, 0xD0));
  }
}
