// Stand-in for MapLibre's legacy SDK class OfflineTilePyramidRegionDefinition: bounds, zoom range and style of a region.
package com.mapbox.mapboxsdk.offline;

import com.mapbox.mapboxsdk.geometry.LatLngBounds;

public class OfflineTilePyramidRegionDefinition implements OfflineRegionDefinition {
  private final String styleURL;
  private final LatLngBounds bounds;
  private final double minZoom;
  private final double maxZoom;
  private final float pixelRatio;
  private final boolean includeIdeographs;

  public OfflineTilePyramidRegionDefinition(String styleURL, LatLngBounds bounds, double minZoom,
                                            double maxZoom, float pixelRatio) {
    this(styleURL, bounds, minZoom, maxZoom, pixelRatio, false);
  }

  public OfflineTilePyramidRegionDefinition(String styleURL, LatLngBounds bounds, double minZoom,
                                            double maxZoom, float pixelRatio, boolean includeIdeographs) {
    this.styleURL = styleURL;
    this.bounds = bounds;
    this.minZoom = minZoom;
    this.maxZoom = maxZoom;
    this.pixelRatio = pixelRatio;
    this.includeIdeographs = includeIdeographs;
  }

  @Override
  public LatLngBounds getBounds() {
    return bounds;
  }

  @Override
  public double getMinZoom() {
    return minZoom;
  }

  @Override
  public double getMaxZoom() {
    return maxZoom;
  }

  @Override
  public float getPixelRatio() {
    return pixelRatio;
  }

  @Override
  public String getStyleURL() {
    return styleURL;
  }

  public boolean getIncludeIdeographs() {
    return includeIdeographs;
  }
}
