// Stand-in for MapLibre's legacy SDK class RenderMode: how the LocationComponent draws the user's location.
package com.mapbox.mapboxsdk.location.modes;

public final class RenderMode {
  public static final int NORMAL = 0x00000012;
  public static final int COMPASS = 0x00000004;
  public static final int GPS = 0x00000008;

  private RenderMode() {
  }
}
