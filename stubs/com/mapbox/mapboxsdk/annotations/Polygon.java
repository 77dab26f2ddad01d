// Stand-in for MapLibre's legacy SDK class Polygon: a filled area annotation (its points; nothing reads its colours).
package com.mapbox.mapboxsdk.annotations;

public final class Polygon extends BasePointCollection {
  Polygon() {
  }
}
