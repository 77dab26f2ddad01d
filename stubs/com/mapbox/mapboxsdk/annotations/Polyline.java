// Stand-in for MapLibre's legacy SDK class Polyline: a line annotation (its points; nothing reads its colour or width).
package com.mapbox.mapboxsdk.annotations;

public final class Polyline extends BasePointCollection {
  Polyline() {
  }
}
