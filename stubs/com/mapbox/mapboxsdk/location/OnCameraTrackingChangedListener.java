// Stand-in for MapLibre's legacy SDK interface OnCameraTrackingChangedListener: camera tracking mode changes.
package com.mapbox.mapboxsdk.location;

public interface OnCameraTrackingChangedListener {
  void onCameraTrackingDismissed();

  void onCameraTrackingChanged(int currentMode);
}
