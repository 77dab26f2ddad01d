// Stand-in for MapLibre's legacy SDK class OfflineRegionError: why a region download failed.
package com.mapbox.mapboxsdk.offline;

public class OfflineRegionError {
  private final String reason;

  OfflineRegionError(String reason) {
    this.reason = reason;
  }

  public String getReason() {
    return reason;
  }
}
