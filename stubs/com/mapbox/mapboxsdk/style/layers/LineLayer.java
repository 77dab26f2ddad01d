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

  public PropertyValue<String> getLineCap() {
    return getProperty("line-cap");
  }

  public PropertyValue<String> getLineJoin() {
    return getProperty("line-join");
  }

  public PropertyValue<Float> getLineWidth() {
    return getProperty("line-width");
  }

  public PropertyValue<Float> getLineOpacity() {
    return getProperty("line-opacity");
  }

  public PropertyValue<String> getLineColor() {
    return getProperty("line-color");
  }

  public PropertyValue<String> getLineGradient() {
    return getProperty("line-gradient");
  }
}
