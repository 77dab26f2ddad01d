// Stand-in for MapLibre's legacy SDK class MapView, a native map renderer that cannot run here.
// It renders nothing but a plain map-coloured area; it holds one in-memory MapboxMap and passes taps to it.
package com.mapbox.mapboxsdk.maps;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
  private MapboxMap mapboxMap;
  private float downX;
  private float downY;

  public MapView(Context context, AttributeSet attrs) {
    super(context, attrs);
    setBackgroundColor(Color.rgb(0xDD, 0xE8, 0xD0));
  }

  /** Creates the one MapboxMap of this view and hands it over at once, on the main thread. */
  public void getMapAsync(OnMapReadyCallback callback) {
    if (mapboxMap == null) {
      mapboxMap = new MapboxMap(this);
    }
    if (Looper.myLooper() == Looper.getMainLooper()) {
      callback.onMapReady(mapboxMap);
    } else {
      post(() -> callback.onMapReady(mapboxMap));
    }
  }

  /**
   * These lifecycle calls do nothing here, while the SDK's MapView drives its renderer through
   * them.
   */
  public void onCreate(Bundle savedInstanceState) {
  }

  public void onStart() {
  }

  public void onResume() {
  }

  public void onPause() {
  }

  public void onStop() {
  }

  public void onDestroy() {
  }

  /** A short touch is a tap and a held one a long tap, passed to the map; a drag does nothing. */
  @Override
  public boolean onTouchEvent(MotionEvent event) {
    if (mapboxMap == null) {
      return super.onTouchEvent(event);
    }
    if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
      downX = event.getX();
      downY = event.getY();
    } else if (event.getActionMasked() == MotionEvent.ACTION_UP
        && Math.hypot(event.getX() - downX, event.getY() - downY) < ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
      PointF point = new PointF(event.getX(), event.getY());
      if (event.getEventTime() - event.getDownTime() >= ViewConfiguration.getLongPressTimeout()) {
        mapboxMap.onLongTap(point);
      } else {
        mapboxMap.onTap(point);
      }
    }
    return true;
  }
}
