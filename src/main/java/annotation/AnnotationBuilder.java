package annotation;

import android.os.Parcelable;

import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.Icon;
import com.mapbox.mapboxsdk.geometry.LatLng;

/**
 * The annotation builder is used to fluently create an annotation.
 * <p>
 * Each setter stores a value and returns the concrete builder, so calls can be chained.
 * </p>
 */
@Deprecated
public abstract class AnnotationBuilder<U extends Marker, T extends AnnotationBuilder<U, T>> implements Parcelable {

  /**
   * Values are held as given until build(); nothing here checks them, so an unset field stays
   * null.
   */
  protected Icon icon;
  protected LatLng position;
  protected String title;
  protected String snippet;

  /**
   * @return AnnotationBuilder pointing to the actual implementation.
   */
  public abstract T self();

  /**
   * Sets the icon used to display the annotation on the map.
   *
   * @param icon the icon object to use when rendering the annotation on the map
   * @return This builder for chaining methods
   */
  public T setIcon(Icon icon) {
    this.icon = icon;
    // Returns self() rather than this, so a chained call keeps the concrete builder type T and its
    // own setters stay reachable.
    return self();
  }

  /**
   * Sets the geolocation to display the annotation.
   *
   * @param latLng the geolocation to display the annotation
   * @return This builder for chaining methods
   */
  public T setPosition(LatLng latLng) {
    this.position = latLng;
    return self();
  }

  /**
   * Sets the icon used to display the annotation on the map.
   *
   * @param icon the icon object to use when rendering the annotation on the map
   * @return This builder for chaining methods
   */
  public T withIcon(Icon icon) {
    // Alias that delegates to setIcon, so an override of setIcon also changes this method.
    return setIcon(icon);
  }

  /**
   * Sets the title of the annotation.
   *
   * @param title the title
   * @return This builder for chaining methods
   */
  public T setTitle(String title) {
    this.title = title;
    return self();
  }

  /**
   * Sets the snippet of the annotation.
   *
   * @param snippet the snippet
   * @return This builder for chaining methods
   */
  public T setSnippet(String snippet) {
    this.snippet = snippet;
    return self();
  }

  /**
   * Builds the annotation object from the values set on this builder.
   *
   * @return the annotation object
   */
  public abstract U build();

}
