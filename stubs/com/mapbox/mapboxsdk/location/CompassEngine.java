// Stand-in for MapLibre's legacy SDK interface CompassEngine: the source of compass headings.
package com.mapbox.mapboxsdk.location;

public interface CompassEngine {
  void addCompassListener(CompassListener compassListener);
}
