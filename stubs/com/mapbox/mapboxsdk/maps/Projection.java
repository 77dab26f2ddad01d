// Stand-in for MapLibre's legacy SDK class Projection: Web Mercator at 256 px tiles around the camera, in MapView pixels.
package com.mapbox.mapboxsdk.maps;

import android.graphics.PointF;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.geometry.VisibleRegion;

public class Projection {
  static final double TILE_SIZE = 256;
  static final double MAX_LATITUDE = 85.051128779806;
  private final MapboxMap map;

  Projection(MapboxMap map) {
    this.map = map;
  }

  /**
   * Pitch is ignored in this stub; MapLibre's projection also accounts for camera tilt.
   */
  public PointF toScreenLocation(LatLng location) {
    CameraPosition camera = map.getCameraPosition();
    double scale = TILE_SIZE * Math.pow(2, camera.zoom);
    double dx = (x(location.getLongitude()) - x(camera.target.getLongitude())) * scale;
    double dy = (y(location.getLatitude()) - y(camera.target.getLatitude())) * scale;
    double angle = Math.toRadians(-camera.bearing);
    double rx = dx * Math.cos(angle) - dy * Math.sin(angle);
    double ry = dx * Math.sin(angle) + dy * Math.cos(angle);
    return new PointF((float) (map.width() / 2.0 + rx), (float) (map.height() / 2.0 + ry));
  }

  public LatLng fromScreenLocation(PointF point) {
    CameraPosition camera = map.getCameraPosition();
    double scale = TILE_SIZE * Math.pow(2, camera.zoom);
    double rx = point.x - map.width() / 2.0;
    double ry = point.y - map.height() / 2.0;
    double angle = Math.toRadians(camera.bearing);
    double dx = rx * Math.cos(angle) - ry * Math.sin(angle);
    double dy = rx * Math.sin(angle) + ry * Math.cos(angle);
    double mx = x(camera.target.getLongitude()) + dx / scale;
    double my = Math.max(0, Math.min(1, y(camera.target.getLatitude()) + dy / scale));
    double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * my))));
    return new LatLng(lat, mx * 360.0 - 180.0);
  }

  public VisibleRegion getVisibleRegion() {
    float w = map.width();
    float h = map.height();
    LatLng farLeft = fromScreenLocation(new PointF(0, 0));
    LatLng farRight = fromScreenLocation(new PointF(w, 0));
    LatLng nearLeft = fromScreenLocation(new PointF(0, h));
    LatLng nearRight = fromScreenLocation(new PointF(w, h));
    LatLngBounds bounds = new LatLngBounds.Builder()
        .include(farLeft).include(farRight).include(nearLeft).include(nearRight).build();
    return new VisibleRegion(bounds);
  }

  /** Mercator x of a longitude, 0..1 across the world. */
  static double x(double longitude) {
    return (longitude + 180.0) / 360.0;
  }

  /** Mercator y of a latitude, 0 at the north edge and 1 at the south edge. */
  static double y(double latitude) {
    double sin = Math.sin(Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude))));
    return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
  }
}
