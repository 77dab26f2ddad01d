// Stand-in for MapLibre's legacy SDK interface OnMapReadyCallback: told when the map can be used.
package com.mapbox.mapboxsdk.maps;

public interface OnMapReadyCallback {
  void onMapReady(MapboxMap mapboxMap);
}
