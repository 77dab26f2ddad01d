// Stand-in for MapLibre's legacy SDK class CameraUpdateFactory: camera changes as CameraUpdates.
package com.mapbox.mapboxsdk.camera;

import com.mapbox.mapboxsdk.geometry.LatLngBounds;

public final class CameraUpdateFactory {
  public static CameraUpdate newCameraPosition(CameraPosition cameraPosition) {
    return map -> cameraPosition;
  }

  public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
    return newLatLngBounds(bounds, padding, padding, padding, padding);
  }

  public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int paddingLeft, int paddingTop,
                                             int paddingRight, int paddingBottom) {
    return map -> map.getCameraForLatLngBounds(bounds, new int[] {paddingLeft, paddingTop, paddingRight, paddingBottom});
  }

  public static CameraUpdate zoomBy(double amount) {
    return map -> new CameraPosition.Builder(map.getCameraPosition())
        .zoom(map.getCameraPosition().zoom + amount).build();
  }

  public static CameraUpdate zoomTo(double zoom) {
    return map -> new CameraPosition.Builder(map.getCameraPosition()).zoom(zoom).build();
  }
}
