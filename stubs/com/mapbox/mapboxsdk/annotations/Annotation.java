// Stand-in for MapLibre's legacy SDK class Annotation: the id and map of a marker, polyline or polygon.
package com.mapbox.mapboxsdk.annotations;

import com.mapbox.mapboxsdk.maps.MapboxMap;

public abstract class Annotation implements Comparable<Annotation> {
  private long id = -1;
  protected MapboxMap mapboxMap;

  protected Annotation() {
  }

  public long getId() {
    return id;
  }

  public void setId(long id) {
    this.id = id;
  }

  public void setMapboxMap(MapboxMap mapboxMap) {
    this.mapboxMap = mapboxMap;
  }

  /** Removes this annotation from its map; does nothing when it is on no map. */
  public void remove() {
    if (mapboxMap == null) {
      return;
    }
    mapboxMap.removeAnnotation(this);
  }

  @Override
  public int compareTo(Annotation annotation) {
    return Long.compare(annotation.getId(), id);
  }

  @Override
  public boolean equals(Object o) {
    return this == o || (o instanceof Annotation && id == ((Annotation) o).getId());
  }

  @Override
  public int hashCode() {
    return (int) (id ^ (id >>> 32));
  }
}
