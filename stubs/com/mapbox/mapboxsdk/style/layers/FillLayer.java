// Stand-in for MapLibre's legacy SDK class FillLayer: keeps its properties.
package com.mapbox.mapboxsdk.style.layers;

public class FillLayer extends Layer {
  public FillLayer(String layerId, String sourceId) {
    super(layerId, sourceId);
  }
}
