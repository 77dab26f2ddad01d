package annotation;

import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;

/**
 * This class represents an annotation that can be added to a {@link MapboxMap} object.
 */
@Deprecated
public abstract class Annotation implements Comparable<Annotation> {

  /**
   * Identifier of this annotation, used for ordering and equality; -1 until one is assigned.
   */
  private long id = -1;

  protected MapboxMap map;

  protected MapView mapView;

  protected Annotation() {
  }

  /**
   * Compares this annotation with the annotation provided as input.
   * <p>
   * This comparison is based on the annotation id; higher ids come first.
   * </p>
   *
   * @param another the annotation to compare with
   * @return 0 if the two annotations have the same id, 1 or -1 if the id differs
   */
  @Override
  public int compareTo(Annotation another) {
    // Reversed order, so sorting gives descending ids; an unassigned annotation (-1) sorts after
    // every assigned one.
    if (id < another.getId()) {
      return 1;
    } else if (id > another.getId()) {
      return -1;
    }
    return 0;
  }

  public long getId() {
    return id;
  }

  protected MapboxMap getMap() {
    return map;
  }

  /**
   * Removes this annotation from the map.
   */
  public void remove() {
    // Not attached to a map yet, so removal does nothing.
    if (map == null) {
      return;
    }

    map.removeAnnotation(id);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }

    if (o == null || !(o instanceof Annotation)) {
      return false;
    }

    // Equality rests on id alone, so any two annotations still at -1 are equal.
    return id == ((Annotation) o).getId();
  }

  public void setId(long id) {
    this.id = id;
  }

  public void setMapView(MapView mapView) {
    this.mapView = mapView;
  }

  @Override
  public int hashCode() {
    // Folds the 64-bit id into an int, consistent with equals comparing only ids.
    return (int) (getId() ^ (getId() >>> 32));
  }

  public void setMap(MapboxMap map) {
    this.map = map;
  }
}
