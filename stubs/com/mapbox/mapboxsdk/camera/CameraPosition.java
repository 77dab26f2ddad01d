// Stand-in for MapLibre's legacy SDK class CameraPosition: target, zoom, tilt and bearing of the camera.
package com.mapbox.mapboxsdk.camera;

import com.mapbox.mapboxsdk.geometry.LatLng;
import java.util.Objects;

public final class CameraPosition {
  public static final CameraPosition DEFAULT = new CameraPosition(new LatLng(), 0, 0, 0);

  /** A null target or a negative zoom, tilt or bearing means "keep the current one" when applied. */
  public final LatLng target;
  public final double zoom;
  public final double tilt;
  public final double bearing;

  public CameraPosition(LatLng target, double zoom, double tilt, double bearing) {
    this.target = target;
    this.zoom = zoom;
    this.tilt = tilt;
    this.bearing = bearing;
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof CameraPosition)) {
      return false;
    }
    CameraPosition p = (CameraPosition) o;
    return Objects.equals(target, p.target) && zoom == p.zoom && tilt == p.tilt && bearing == p.bearing;
  }

  @Override
  public int hashCode() {
    return Objects.hash(target, zoom, tilt, bearing);
  }

  @Override
  public String toString() {
    return "Target: " + target + ", Zoom:" + zoom + ", Bearing:" + bearing + ", Tilt:" + tilt;
  }

  public static final class Builder {
    private LatLng target = null;
    private double zoom = -1;
    private double tilt = -1;
    private double bearing = -1;

    public Builder() {
    }

    public Builder(CameraPosition previous) {
      if (previous != null) {
        target = previous.target;
        zoom = previous.zoom;
        tilt = previous.tilt;
        bearing = previous.bearing;
      }
    }

    public Builder target(LatLng location) {
      target = location;
      return this;
    }

    public Builder zoom(double zoom) {
      this.zoom = zoom;
      return this;
    }

    public Builder tilt(double tilt) {
      this.tilt = Math.max(0, Math.min(60, tilt));
      return this;
    }

    public Builder bearing(double bearing) {
      double direction = bearing;
      while (direction >= 360) {
        direction -= 360;
      }
      while (direction < 0) {
        direction += 360;
      }
      this.bearing = direction;
      return this;
    }

    public CameraPosition build() {
      return new CameraPosition(target, zoom, tilt, bearing);
    }
  }
}
