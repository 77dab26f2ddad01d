// Stand-in for MapLibre's legacy SDK class LineLayer: keeps its line properties.
package com.mapbox.mapboxsdk.style.layers;

public class LineLayer extends Layer {
  public LineLayer(String layerId, String sourceId) {
    super(layerId, sourceId);
  }

  public LineLayer withProperties(PropertyValue<?>... properties) {
    setProperties(properties);
    return this;
  }

  public PropertyValue<Float> getLineOpacity() {
    return getProperty("line-opacity");
  }
}
