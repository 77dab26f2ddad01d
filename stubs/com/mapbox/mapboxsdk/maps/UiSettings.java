// Stand-in for MapLibre's legacy SDK class UiSettings: the compass and double-tap switches, which nothing reads.
package com.mapbox.mapboxsdk.maps;

public final class UiSettings {
  UiSettings() {
  }

  /**
   * Does nothing in this stub; MapLibre shows or hides the compass.
   */
  public void setCompassEnabled(boolean enabled) {
  }

  public void setDoubleTapGesturesEnabled(boolean enabled) {
  }
}
