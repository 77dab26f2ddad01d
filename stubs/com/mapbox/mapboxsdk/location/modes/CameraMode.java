// Stand-in for MapLibre's legacy SDK class CameraMode: the LocationComponent's camera modes.
package com.mapbox.mapboxsdk.location.modes;

public final class CameraMode {
  public static final int NONE = 0x00000008;
  public static final int TRACKING = 0x00000018;
  public static final int TRACKING_COMPASS = 0x00000020;
  public static final int TRACKING_GPS = 0x00000022;
  public static final int TRACKING_GPS_NORTH = 0x00000024;

  private CameraMode() {
  }
}
