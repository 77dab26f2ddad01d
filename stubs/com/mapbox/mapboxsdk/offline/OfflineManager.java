// Stand-in for MapLibre's legacy SDK class OfflineManager: keeps offline regions in memory and calls back at once.
package com.mapbox.mapboxsdk.offline;

import android.content.Context;
import java.util.ArrayList;
import java.util.List;

public class OfflineManager {
  private static OfflineManager instance;
  final List<OfflineRegion> regions = new ArrayList<>();
  long tileCountLimit = 6000;

  private OfflineManager(Context context) {
  }

  public static synchronized OfflineManager getInstance(Context context) {
    if (instance == null) {
      instance = new OfflineManager(context);
    }
    return instance;
  }

  public void createOfflineRegion(OfflineRegionDefinition definition, byte[] metadata,
                                  CreateOfflineRegionCallback callback) {
    // The metadata is dropped here; MapLibre keeps it, readable through OfflineRegion.getMetadata.
    OfflineRegion region = new OfflineRegion(this, definition);
    regions.add(region);
    callback.onCreate(region);
  }

  public void listOfflineRegions(ListOfflineRegionsCallback callback) {
    callback.onList(regions.toArray(new OfflineRegion[0]));
  }

  public void setOfflineMapboxTileCountLimit(long limit) {
    tileCountLimit = limit;
  }

  public interface CreateOfflineRegionCallback {
    void onCreate(OfflineRegion offlineRegion);

    void onError(String error);
  }

  public interface ListOfflineRegionsCallback {
    void onList(OfflineRegion[] offlineRegions);

    void onError(String error);
  }
}
