// Stand-in for MapLibre's legacy SDK class OfflineRegion: a region kept in memory whose download completes at once.
package com.mapbox.mapboxsdk.offline;

import com.mapbox.mapboxsdk.geometry.LatLngBounds;

public class OfflineRegion {
  public static final int STATE_ACTIVE = 1;

  private final OfflineManager manager;
  private final OfflineRegionDefinition definition;
  private OfflineRegionObserver observer;

  OfflineRegion(OfflineManager manager, OfflineRegionDefinition definition) {
    this.manager = manager;
    this.definition = definition;
  }

  public OfflineRegionDefinition getDefinition() {
    return definition;
  }

  public void setObserver(OfflineRegionObserver observer) {
    this.observer = observer;
  }

  /**
   * STATE_ACTIVE "downloads" at once: the observer is told the status with every required resource
   * (one per tile of the pyramid) completed. A mapbox:// style over the manager's tile limit is told
   * mapboxTileCountLimitExceeded instead, as the SDK does.
   */
  public void setDownloadState(int state) {
    // Other states do nothing here; in MapLibre STATE_INACTIVE pauses a download.
    if (state != STATE_ACTIVE || observer == null) {
      return;
    }
    long tiles = tileCount();
    String style = definition.getStyleURL();
    if (style != null && style.startsWith("mapbox://") && tiles > manager.tileCountLimit) {
      observer.mapboxTileCountLimitExceeded(manager.tileCountLimit);
      return;
    }
    // The completed size is always 0 here; MapLibre reports the bytes downloaded.
    observer.onStatusChanged(new OfflineRegionStatus(state, tiles, 0, tiles, tiles, true));
  }

  /** Tiles (256 px Web Mercator) that cover the bounds at each whole zoom of the range. */
  long tileCount() {
    LatLngBounds bounds = definition.getBounds();
    double maxZoom = Math.min(definition.getMaxZoom(), 25);
    long count = 0;
    for (int z = (int) Math.floor(definition.getMinZoom()); z <= maxZoom; z++) {
      double n = Math.pow(2, z);
      long x = (long) (Math.floor(tileX(bounds.getLonEast(), n)) - Math.floor(tileX(bounds.getLonWest(), n)) + 1);
      long y = (long) (Math.floor(tileY(bounds.getLatSouth(), n)) - Math.floor(tileY(bounds.getLatNorth(), n)) + 1);
      count += Math.max(1, x) * Math.max(1, y);
    }
    return count;
  }

  private static double tileX(double lon, double n) {
    return Math.min(n - 1, (lon + 180.0) / 360.0 * n);
  }

  private static double tileY(double lat, double n) {
    double sin = Math.sin(Math.toRadians(Math.max(-85.0511, Math.min(85.0511, lat))));
    return Math.min(n - 1, (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * n);
  }

  public interface OfflineRegionObserver {
    void onStatusChanged(OfflineRegionStatus status);

    void onError(OfflineRegionError error);

    void mapboxTileCountLimitExceeded(long limit);
  }
}
