// Stand-in for MapLibre's legacy SDK class PropertyValue: a style property name and its value or expression.
package com.mapbox.mapboxsdk.style.layers;

public class PropertyValue<T> {
  public final String name;
  public final T value;

  public PropertyValue(String name, T value) {
    this.name = name;
    this.value = value;
  }

  @Override
  public String toString() {
    return String.format("%s: %s", name, value);
  }
}
