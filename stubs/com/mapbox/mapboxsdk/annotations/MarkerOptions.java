// Stand-in for MapLibre's legacy SDK class MarkerOptions: the values of a Marker; getMarker builds a new one.
package com.mapbox.mapboxsdk.annotations;

import com.mapbox.mapboxsdk.geometry.LatLng;

public final class MarkerOptions {
  private LatLng position;
  private String snippet;
  private String title;

  public MarkerOptions position(LatLng position) {
    this.position = position;
    return this;
  }

  public MarkerOptions snippet(String snippet) {
    this.snippet = snippet;
    return this;
  }

  public MarkerOptions title(String title) {
    this.title = title;
    return this;
  }

  public MarkerOptions icon(Icon icon) {
    // Drops the icon here; the SDK keeps it for the Marker it builds.
    return this;
  }

  public LatLng getPosition() {
    return position;
  }

  public String getSnippet() {
    return snippet;
  }

  public String getTitle() {
    return title;
  }

  /** A new Marker from these values each time, as in the SDK; it has no id until a map adds it. */
  public Marker getMarker() {
    if (position == null) {
      throw new IllegalStateException("Adding an invalid Marker to a Map. Missing the required position field.");
    }
    return new Marker(position, title, snippet);
  }
}
