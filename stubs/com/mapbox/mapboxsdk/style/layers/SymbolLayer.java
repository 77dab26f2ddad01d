// Stand-in for MapLibre's legacy SDK class SymbolLayer: keeps its icon properties.
package com.mapbox.mapboxsdk.style.layers;

public class SymbolLayer extends Layer {
  public SymbolLayer(String layerId, String sourceId) {
    super(layerId, sourceId);
  }

  public SymbolLayer withProperties(PropertyValue<?>... properties) {
    setProperties(properties);
    return this;
  }
}
