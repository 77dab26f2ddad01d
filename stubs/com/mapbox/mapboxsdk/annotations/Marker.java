// Stand-in for MapLibre's legacy SDK class Marker: a point annotation with its title and snippet.
package com.mapbox.mapboxsdk.annotations;

import com.mapbox.mapboxsdk.geometry.LatLng;

public class Marker extends Annotation {
  private LatLng position;
  private String snippet;
  private String title;

  public Marker(LatLng position, String title, String snippet) {
    this.position = position;
    this.title = title;
    this.snippet = snippet;
  }

  public LatLng getPosition() {
    return position;
  }

  public void setPosition(LatLng position) {
    this.position = position;
  }

  public String getSnippet() {
    return snippet;
  }

  public String getTitle() {
    return title;
  }

  @Override
  public String toString() {
    return "Marker [position[" + getPosition() + "]]";
  }
}
