// Stand-in for MapLibre's legacy SDK interface CompassListener: told the heading and the compass accuracy.
package com.mapbox.mapboxsdk.location;

public interface CompassListener {
  void onCompassChanged(float userHeading);

  void onCompassAccuracyChange(int compassStatus);
}
