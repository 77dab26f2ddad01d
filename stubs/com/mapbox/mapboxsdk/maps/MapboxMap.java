// Stand-in for MapLibre's legacy SDK class MapboxMap: keeps camera, style, annotations and listeners; draws nothing.
package com.mapbox.mapboxsdk.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import com.mapbox.geojson.Feature;
import com.mapbox.geojson.Geometry;
import com.mapbox.geojson.GeometryCollection;
import com.mapbox.geojson.LineString;
import com.mapbox.geojson.MultiLineString;
import com.mapbox.geojson.MultiPoint;
import com.mapbox.geojson.MultiPolygon;
import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.annotations.Annotation;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.annotations.Polygon;
import com.mapbox.mapboxsdk.annotations.PolygonOptions;
import com.mapbox.mapboxsdk.annotations.Polyline;
import com.mapbox.mapboxsdk.annotations.PolylineOptions;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdate;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.location.LocationComponent;
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;
import com.mapbox.mapboxsdk.style.sources.Source;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class MapboxMap {
  /** How near to a point, in px, queryRenderedFeatures finds a feature. */
  static final float QUERY_TOLERANCE_PX = 24;
  /** The size used while the MapView has not been laid out. */
  static final int UNMEASURED_SIZE_PX = 512;

  private final MapView mapView;
  private final UiSettings uiSettings = new UiSettings();
  private final Projection projection = new Projection(this);
  private LocationComponent locationComponent;
  private CameraPosition cameraPosition = CameraPosition.DEFAULT;
  private double minZoom = 0;
  private double maxZoom = 25.5;
  private Style style;
  private final List<Style.OnStyleLoaded> awaitingStyle = new ArrayList<>();
  private final Map<Long, Annotation> annotations = new LinkedHashMap<>();
  private long nextAnnotationId = 0;
  private final List<OnMapClickListener> clickListeners = new ArrayList<>();
  private final List<OnMapLongClickListener> longClickListeners = new ArrayList<>();
  private OnPolygonClickListener polygonClickListener;

  MapboxMap(MapView mapView) {
    this.mapView = mapView;
  }

  // --- style ---

  public Style getStyle() {
    return style;
  }

  public void getStyle(Style.OnStyleLoaded onStyleLoaded) {
    if (style != null && style.isFullyLoaded()) {
      onStyleLoaded.onStyleLoaded(style);
    } else {
      awaitingStyle.add(onStyleLoaded);
    }
  }

  public void setStyle(String style, Style.OnStyleLoaded callback) {
    setStyle(new Style.Builder().fromUri(style), callback);
  }

  /** Replaces the style at once (the old one stops being fully loaded) and calls back at once. */
  public void setStyle(Style.Builder builder, Style.OnStyleLoaded callback) {
    if (style != null) {
      style.fullyLoaded = false;
    }
    style = new Style(builder);
    style.fullyLoaded = true;
    if (callback != null) {
      callback.onStyleLoaded(style);
    }
    List<Style.OnStyleLoaded> waiting = new ArrayList<>(awaitingStyle);
    awaitingStyle.clear();
    for (Style.OnStyleLoaded onStyleLoaded : waiting) {
      onStyleLoaded.onStyleLoaded(style);
    }
  }

  // --- camera ---

  public CameraPosition getCameraPosition() {
    return cameraPosition;
  }

  public void setCameraPosition(CameraPosition cameraPosition) {
    moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
  }

  public void moveCamera(CameraUpdate update) {
    apply(update.getCameraPosition(this));
  }

  /**
   * Both animateCamera overloads move at once and ignore any duration, while the SDK animates the
   * move.
   */
  public void animateCamera(CameraUpdate update) {
    moveCamera(update);
  }

  public void animateCamera(CameraUpdate update, int durationMs) {
    moveCamera(update);
  }

  public void setMinZoomPreference(double minZoom) {
    this.minZoom = minZoom;
    apply(cameraPosition);
  }

  public void setMaxZoomPreference(double maxZoom) {
    this.maxZoom = maxZoom;
    apply(cameraPosition);
  }

  /** The camera that shows the bounds inside the padded MapView at the current bearing and tilt. */
  public CameraPosition getCameraForLatLngBounds(LatLngBounds bounds, int[] padding) {
    double west = Projection.x(bounds.getLonWest());
    double east = Projection.x(bounds.getLonEast());
    double north = Projection.y(bounds.getLatNorth());
    double south = Projection.y(bounds.getLatSouth());
    double spanX = Math.max(east - west, 1e-12) * Projection.TILE_SIZE;
    double spanY = Math.max(south - north, 1e-12) * Projection.TILE_SIZE;
    double w = Math.max(1, width() - padding[0] - padding[2]);
    double h = Math.max(1, height() - padding[1] - padding[3]);
    double zoom = Math.log(Math.min(w / spanX, h / spanY)) / Math.log(2);
    double centerY = (north + south) / 2;
    double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * centerY))));
    LatLng target = new LatLng(lat, (west + east) / 2 * 360.0 - 180.0);
    return new CameraPosition(target, Math.max(minZoom, Math.min(maxZoom, zoom)),
        cameraPosition.tilt, cameraPosition.bearing);
  }

  public Projection getProjection() {
    return projection;
  }

  public UiSettings getUiSettings() {
    return uiSettings;
  }

  public LocationComponent getLocationComponent() {
    if (locationComponent == null) {
      locationComponent = new LocationComponent(this);
    }
    return locationComponent;
  }

  /** Gives a bitmap of the MapView's size with what the MapView draws. */
  public void snapshot(SnapshotReadyCallback callback) {
    Bitmap bitmap = Bitmap.createBitmap(width(), height(), Bitmap.Config.ARGB_8888);
    if (mapView != null) {
      mapView.draw(new Canvas(bitmap));
    }
    callback.onSnapshotReady(bitmap);
  }

  // --- features ---

  /**
   * The features of the GeoJSON sources of the given layers (all layers when none is named) whose
   * geometry lies within QUERY_TOLERANCE_PX of the point, topmost layer first; hidden layers are left out.
   */
  public List<Feature> queryRenderedFeatures(PointF coordinates, String... layerIds) {
    List<Feature> found = new ArrayList<>();
    if (style == null) {
      return found;
    }
    List<Layer> layers = style.getLayers();
    List<String> wanted = Arrays.asList(layerIds);
    for (int i = layers.size() - 1; i >= 0; i--) {
      Layer layer = layers.get(i);
      if ((!wanted.isEmpty() && !wanted.contains(layer.getId())) || "none".equals(layer.getVisibility().value)) {
        continue;
      }
      Source source = style.getSource(layer.getSourceId());
      // Only GeoJSON sources are searched, by distance to their raw geometry, while the SDK
      // hit-tests what it has rendered from any source.
      if (source instanceof GeoJsonSource) {
        for (Feature feature : ((GeoJsonSource) source).querySourceFeatures(null)) {
          if (feature.geometry() != null && isNear(feature.geometry(), coordinates)) {
            found.add(feature);
          }
        }
      }
    }
    return found;
  }

  private boolean isNear(Geometry geometry, PointF p) {
    if (geometry instanceof Point) {
      return isNear(Arrays.asList((Point) geometry), p);
    } else if (geometry instanceof MultiPoint) {
      for (Point point : ((MultiPoint) geometry).coordinates()) {
        if (isNear(Arrays.asList(point), p)) {
          return true;
        }
      }
    } else if (geometry instanceof LineString) {
      return isNear(((LineString) geometry).coordinates(), p);
    } else if (geometry instanceof MultiLineString) {
      for (List<Point> line : ((MultiLineString) geometry).coordinates()) {
        if (isNear(line, p)) {
          return true;
        }
      }
    } else if (geometry instanceof com.mapbox.geojson.Polygon) {
      return isNearOrInside(((com.mapbox.geojson.Polygon) geometry).coordinates(), p);
    } else if (geometry instanceof MultiPolygon) {
      for (List<List<Point>> polygon : ((MultiPolygon) geometry).coordinates()) {
        if (isNearOrInside(polygon, p)) {
          return true;
        }
      }
    } else if (geometry instanceof GeometryCollection) {
      for (Geometry part : ((GeometryCollection) geometry).geometries()) {
        if (isNear(part, p)) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Only the outer ring is tested for inside, so a point in a hole still counts, while the SDK's
   * fill hit test leaves holes out.
   */
  private boolean isNearOrInside(List<List<Point>> rings, PointF p) {
    List<LatLng> outer = new ArrayList<>();
    for (Point point : rings.get(0)) {
      outer.add(new LatLng(point.latitude(), point.longitude()));
    }
    if (contains(outer, p)) {
      return true;
    }
    for (List<Point> ring : rings) {
      if (isNear(ring, p)) {
        return true;
      }
    }
    return false;
  }

  /** Whether a line through the points passes within QUERY_TOLERANCE_PX of p on screen. */
  private boolean isNear(List<Point> points, PointF p) {
    PointF previous = null;
    for (Point point : points) {
      PointF s = projection.toScreenLocation(new LatLng(point.latitude(), point.longitude()));
      PointF a = previous != null ? previous : s;
      double dx = s.x - a.x;
      double dy = s.y - a.y;
      double length2 = dx * dx + dy * dy;
      double t = length2 == 0 ? 0 : Math.max(0, Math.min(1, ((p.x - a.x) * dx + (p.y - a.y) * dy) / length2));
      if (Math.hypot(a.x + t * dx - p.x, a.y + t * dy - p.y) <= QUERY_TOLERANCE_PX) {
        return true;
      }
      previous = s;
    }
    return false;
  }

  /** Whether p lies inside the ring, on screen (even-odd rule). */
  private boolean contains(List<LatLng> ring, PointF p) {
    boolean inside = false;
    for (int i = 0, j = ring.size() - 1; i < ring.size(); j = i++) {
      PointF a = projection.toScreenLocation(ring.get(i));
      PointF b = projection.toScreenLocation(ring.get(j));
      if ((a.y > p.y) != (b.y > p.y) && p.x < (b.x - a.x) * (p.y - a.y) / (b.y - a.y) + a.x) {
        inside = !inside;
      }
    }
    return inside;
  }

  // --- annotations ---

  public Marker addMarker(MarkerOptions markerOptions) {
    return add(markerOptions.getMarker());
  }

  public Polyline addPolyline(PolylineOptions polylineOptions) {
    return add(polylineOptions.getPolyline());
  }

  public Polygon addPolygon(PolygonOptions polygonOptions) {
    return add(polygonOptions.getPolygon());
  }

  private <T extends Annotation> T add(T annotation) {
    annotation.setId(nextAnnotationId++);
    annotation.setMapboxMap(this);
    annotations.put(annotation.getId(), annotation);
    return annotation;
  }

  public void removeMarker(Marker marker) {
    removeAnnotation(marker);
  }

  public void removePolyline(Polyline polyline) {
    removeAnnotation(polyline);
  }

  /** Removes the annotation with this one's id; one that no map added (id -1) removes nothing. */
  public void removeAnnotation(Annotation annotation) {
    removeAnnotation(annotation.getId());
  }

  public void removeAnnotation(long id) {
    annotations.remove(id);
  }

  public List<Annotation> getAnnotations() {
    return new ArrayList<>(annotations.values());
  }

  public List<Polygon> getPolygons() {
    List<Polygon> list = new ArrayList<>();
    for (Annotation annotation : annotations.values()) {
      if (annotation instanceof Polygon) {
        list.add((Polygon) annotation);
      }
    }
    return list;
  }

  public void setOnPolygonClickListener(OnPolygonClickListener listener) {
    polygonClickListener = listener;
  }

  // --- clicks ---

  public void addOnMapClickListener(OnMapClickListener listener) {
    clickListeners.add(listener);
  }

  public void addOnMapLongClickListener(OnMapLongClickListener listener) {
    longClickListeners.add(listener);
  }

  /** A tap on the MapView: a polygon under it takes the tap, else the click listeners get it in turn. */
  void onTap(PointF point) {
    LatLng latLng = projection.fromScreenLocation(point);
    List<Polygon> polygons = getPolygons();
    for (int i = polygons.size() - 1; i >= 0; i--) {
      if (contains(polygons.get(i).getPoints(), point)) {
        if (polygonClickListener != null) {
          polygonClickListener.onPolygonClick(polygons.get(i));
        }
        return;
      }
    }
    for (OnMapClickListener listener : new ArrayList<>(clickListeners)) {
      if (listener.onMapClick(latLng)) {
        return;
      }
    }
  }

  void onLongTap(PointF point) {
    LatLng latLng = projection.fromScreenLocation(point);
    for (OnMapLongClickListener listener : new ArrayList<>(longClickListeners)) {
      if (listener.onMapLongClick(latLng)) {
        return;
      }
    }
  }

  // --- inner state ---

  /** Applies a camera; a null target or a negative zoom, tilt or bearing keeps the current one. */
  private void apply(CameraPosition asked) {
    CameraPosition current = cameraPosition;
    double zoom = asked.zoom >= 0 ? asked.zoom : current.zoom;
    cameraPosition = new CameraPosition(asked.target != null ? asked.target : current.target,
        Math.max(minZoom, Math.min(maxZoom, zoom)), asked.tilt >= 0 ? asked.tilt : current.tilt,
        asked.bearing >= 0 ? asked.bearing : current.bearing);
  }

  int width() {
    return mapView != null && mapView.getWidth() > 0 ? mapView.getWidth() : UNMEASURED_SIZE_PX;
  }

  int height() {
    return mapView != null && mapView.getHeight() > 0 ? mapView.getHeight() : UNMEASURED_SIZE_PX;
  }

  public interface OnMapClickListener {
    boolean onMapClick(LatLng point);
  }

  public interface OnMapLongClickListener {
    boolean onMapLongClick(LatLng point);
  }

  public interface OnPolygonClickListener {
    void onPolygonClick(Polygon polygon);
  }

  public interface SnapshotReadyCallback {
    void onSnapshotReady(Bitmap snapshot);
  }
}
