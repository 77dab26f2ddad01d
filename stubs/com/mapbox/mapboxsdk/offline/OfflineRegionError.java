// Stand-in for MapLibre's legacy SDK class OfflineRegionError: why a region download failed.
package com.mapbox.mapboxsdk.offline;

public class OfflineRegionError {
  public static final String REASON_SUCCESS = "REASON_SUCCESS";
  public static final String REASON_NOT_FOUND = "REASON_NOT_FOUND";
  public static final String REASON_SERVER = "REASON_SERVER";
  public static final String REASON_CONNECTION = "REASON_CONNECTION";
  public static final String REASON_OTHER = "REASON_OTHER";

  private final String reason;
  private final String message;

  OfflineRegionError(String reason, String message) {
    this.reason = reason;
    this.message = message;
  }

  public String getReason() {
    return reason;
  }

  public String getMessage() {
    return message;
  }
}
