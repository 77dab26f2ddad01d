// Stand-in for MapLibre's legacy SDK class CannotAddLayerException: a layer id in use, or a missing anchor layer.
package com.mapbox.mapboxsdk.style.layers;

public class CannotAddLayerException extends RuntimeException {
  public CannotAddLayerException(String message) {
    super(message);
  }
}
