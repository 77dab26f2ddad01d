// Stand-in for MapLibre's legacy SDK class OfflineRegionStatus: the download progress of a region.
package com.mapbox.mapboxsdk.offline;

public class OfflineRegionStatus {
  private final int downloadState;
  private final long completedResourceCount;
  private final long completedResourceSize;
  private final long completedTileCount;
  private final long requiredResourceCount;
  private final boolean requiredResourceCountIsPrecise;

  OfflineRegionStatus(int downloadState, long completedResourceCount, long completedResourceSize,
                      long completedTileCount, long requiredResourceCount,
                      boolean requiredResourceCountIsPrecise) {
    this.downloadState = downloadState;
    this.completedResourceCount = completedResourceCount;
    this.completedResourceSize = completedResourceSize;
    this.completedTileCount = completedTileCount;
    this.requiredResourceCount = requiredResourceCount;
    this.requiredResourceCountIsPrecise = requiredResourceCountIsPrecise;
  }

  public boolean isComplete() {
    return completedResourceCount >= requiredResourceCount;
  }

  public int getDownloadState() {
    return downloadState;
  }

  public long getCompletedResourceCount() {
    return completedResourceCount;
  }

  public long getCompletedResourceSize() {
    return completedResourceSize;
  }

  public long getCompletedTileCount() {
    return completedTileCount;
  }

  public long getRequiredResourceCount() {
    return requiredResourceCount;
  }

  public boolean isRequiredResourceCountPrecise() {
    return requiredResourceCountIsPrecise;
  }
}
