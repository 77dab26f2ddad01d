// Stand-in for MapLibre's legacy SDK class PropertyFactory: named PropertyValues for layers.
package com.mapbox.mapboxsdk.style.layers;

import com.mapbox.mapboxsdk.style.expressions.Expression;
import com.mapbox.mapboxsdk.utils.ColorUtils;

public class PropertyFactory {
  public static PropertyValue<String> visibility(String value) {
    return new PropertyValue<>("visibility", value);
  }

  public static PropertyValue<String> lineCap(String value) {
    return new PropertyValue<>("line-cap", value);
  }

  public static PropertyValue<String> lineJoin(String value) {
    return new PropertyValue<>("line-join", value);
  }

  public static PropertyValue<Float> lineWidth(Float value) {
    return new PropertyValue<>("line-width", value);
  }

  public static PropertyValue<Float> lineOpacity(Float value) {
    return new PropertyValue<>("line-opacity", value);
  }

  public static PropertyValue<String> lineColor(int value) {
    return new PropertyValue<>("line-color", ColorUtils.colorToRgbaString(value));
  }

  public static PropertyValue<Expression> lineGradient(Expression expression) {
    return new PropertyValue<>("line-gradient", expression);
  }

  public static PropertyValue<String> iconImage(String value) {
    return new PropertyValue<>("icon-image", value);
  }

  public static PropertyValue<Expression> iconSize(Expression expression) {
    return new PropertyValue<>("icon-size", expression);
  }

  public static PropertyValue<Expression> iconRotate(Expression expression) {
    return new PropertyValue<>("icon-rotate", expression);
  }

  public static PropertyValue<Float> iconOpacity(Float value) {
    return new PropertyValue<>("icon-opacity", value);
  }

  public static PropertyValue<Boolean> iconAllowOverlap(Boolean value) {
    return new PropertyValue<>("icon-allow-overlap", value);
  }

  public static PropertyValue<Boolean> iconIgnorePlacement(Boolean value) {
    return new PropertyValue<>("icon-ignore-placement", value);
  }

  public static PropertyValue<String> iconAnchor(String value) {
    return new PropertyValue<>("icon-anchor", value);
  }

  public static PropertyValue<Float[]> iconOffset(Float[] value) {
    return new PropertyValue<>("icon-offset", value);
  }

  public static PropertyValue<String> iconPitchAlignment(String value) {
    return new PropertyValue<>("icon-pitch-alignment", value);
  }

  public static PropertyValue<String> iconRotationAlignment(String value) {
    return new PropertyValue<>("icon-rotation-alignment", value);
  }
}
