// Stand-in for MapLibre's legacy SDK class GeoJsonOptions: the options of a GeoJsonSource, by style-spec name.
package com.mapbox.mapboxsdk.style.sources;

import java.util.HashMap;

public class GeoJsonOptions extends HashMap<String, Object> {
  public GeoJsonOptions withLineMetrics(boolean lineMetrics) {
    put("lineMetrics", lineMetrics);
    return this;
  }

  public GeoJsonOptions withCluster(boolean cluster) {
    put("cluster", cluster);
    return this;
  }

  public GeoJsonOptions withClusterMaxZoom(int clusterMaxZoom) {
    put("clusterMaxZoom", clusterMaxZoom);
    return this;
  }

  public GeoJsonOptions withClusterRadius(int clusterRadius) {
    put("clusterRadius", clusterRadius);
    return this;
  }
}
