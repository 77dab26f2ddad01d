// Stand-in for MapLibre's legacy SDK class Layer: a style layer's id, source id and properties.
package com.mapbox.mapboxsdk.style.layers;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class Layer {
  private final String id;
  private final String sourceId;
  private final Map<String, PropertyValue<?>> properties = new LinkedHashMap<>();

  protected Layer(String id, String sourceId) {
    this.id = id;
    this.sourceId = sourceId;
  }

  public String getId() {
    return id;
  }

  public String getSourceId() {
    return sourceId;
  }

  public void setProperties(PropertyValue<?>... properties) {
    for (PropertyValue<?> property : properties) {
      this.properties.put(property.name, property);
    }
  }

  public PropertyValue<String> getVisibility() {
    return getProperty("visibility");
  }

  /** The property last set under this name, or one with a null value. */
  @SuppressWarnings("unchecked")
  protected <T> PropertyValue<T> getProperty(String name) {
    PropertyValue<?> property = properties.get(name);
    // An unset property has a null value here; MapLibre gives the style default, such as
    // "visible".
    return property != null ? (PropertyValue<T>) property : new PropertyValue<>(name, null);
  }
}
