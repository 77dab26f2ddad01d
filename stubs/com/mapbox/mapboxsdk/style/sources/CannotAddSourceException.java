// Stand-in for MapLibre's legacy SDK class CannotAddSourceException: a source id already in use.
package com.mapbox.mapboxsdk.style.sources;

public class CannotAddSourceException extends RuntimeException {
  public CannotAddSourceException(String message) {
    super(message);
  }
}
