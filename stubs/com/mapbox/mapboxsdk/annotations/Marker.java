// Stand-in for MapLibre's legacy SDK class Marker: a point annotation with icon, title and snippet.
package com.mapbox.mapboxsdk.annotations;

import com.mapbox.mapboxsdk.geometry.LatLng;

public class Marker extends Annotation {
  private LatLng position;
  private String snippet;
  private Icon icon;
  private String title;

  public Marker(LatLng position, Icon icon, String title, String snippet) {
    this.position = position;
    this.icon = icon;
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

  public void setSnippet(String snippet) {
    this.snippet = snippet;
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public Icon getIcon() {
    return icon;
  }

  public void setIcon(Icon icon) {
    this.icon = icon;
  }

  @Override
  public String toString() {
    return "Marker [position[" + getPosition() + "]]";
  }
}
