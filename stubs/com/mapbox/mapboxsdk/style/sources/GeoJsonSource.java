// Stand-in for MapLibre's legacy SDK class GeoJsonSource: keeps the GeoJSON it was given, as a list of features.
package com.mapbox.mapboxsdk.style.sources;

import com.mapbox.geojson.Feature;
import com.mapbox.geojson.FeatureCollection;
import com.mapbox.geojson.Geometry;
import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.style.expressions.Expression;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GeoJsonSource extends Source {
  private final GeoJsonOptions options;
  private List<Feature> features = Collections.emptyList();

  public GeoJsonSource(String id, GeoJsonOptions options) {
    super(id);
    this.options = options != null ? options : new GeoJsonOptions();
  }

  public GeoJsonSource(String id, FeatureCollection features) {
    this(id, features, null);
  }

  public GeoJsonSource(String id, FeatureCollection features, GeoJsonOptions options) {
    this(id, options);
    setGeoJson(features);
  }

  public GeoJsonSource(String id, Feature feature) {
    this(id, feature, null);
  }

  public GeoJsonSource(String id, Feature feature, GeoJsonOptions options) {
    this(id, options);
    setGeoJson(feature);
  }

  public GeoJsonSource(String id, Geometry geometry, GeoJsonOptions options) {
    this(id, options);
    setGeoJson(geometry);
  }

  public void setGeoJson(Feature feature) {
    features = Collections.singletonList(feature);
  }

  public void setGeoJson(Geometry geometry) {
    setGeoJson(Feature.fromGeometry(geometry));
  }

  public void setGeoJson(FeatureCollection featureCollection) {
    List<Feature> list = featureCollection.features();
    features = list == null ? Collections.emptyList() : new ArrayList<>(list);
  }

  /** The features this source holds; the filter is not applied here. */
  public List<Feature> querySourceFeatures(Expression filter) {
    // MapLibre instead returns only features in loaded tiles that pass the filter.
    return new ArrayList<>(features);
  }

  /**
   * The zoom at which the given point no longer clusters with its nearest neighbour in this source,
   * i.e. the two lie more than clusterRadius (50) px apart at 256 px tiles; at most clusterMaxZoom + 1.
   */
  public int getClusterExpansionZoom(Feature cluster) {
    int radius = options.containsKey("clusterRadius") ? (Integer) options.get("clusterRadius") : 50;
    int maxZoom = options.containsKey("clusterMaxZoom") ? (Integer) options.get("clusterMaxZoom") : 17;
    if (!(cluster.geometry() instanceof Point)) {
      return maxZoom + 1;
    }
    Point p = (Point) cluster.geometry();
    double nearest = Double.MAX_VALUE;
    for (Feature f : features) {
      if (f.geometry() instanceof Point && !f.geometry().equals(p)) {
        Point q = (Point) f.geometry();
        nearest = Math.min(nearest, Math.hypot(mercatorX(q) - mercatorX(p), mercatorY(q) - mercatorY(p)));
      }
    }
    if (nearest == Double.MAX_VALUE) {
      return maxZoom + 1;
    }
    int zoom = (int) Math.floor(Math.log(radius / (256 * nearest)) / Math.log(2)) + 1;
    return Math.max(0, Math.min(maxZoom + 1, zoom));
  }

  private static double mercatorX(Point p) {
    return (p.longitude() + 180.0) / 360.0;
  }

  private static double mercatorY(Point p) {
    double sin = Math.sin(Math.toRadians(p.latitude()));
    return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
  }
}
