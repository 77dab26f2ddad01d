// Stand-in for MapLibre's legacy SDK class LatLng: a geographic position in degrees.
package com.mapbox.mapboxsdk.geometry;

/**
 * Unlike the SDK's LatLng, this stub has no altitude, so equals, hashCode and toString use
 * latitude and longitude only.
 */
public class LatLng {
  /** Earth radius in metres, as the SDK's GeometryConstants.RADIUS_EARTH_METERS. */
  static final double RADIUS_EARTH_METERS = 6378137;

  private double latitude;
  private double longitude;

  public LatLng() {
    this(0.0, 0.0);
  }

  public LatLng(double latitude, double longitude) {
    setLatitude(latitude);
    setLongitude(longitude);
  }

  public double getLatitude() {
    return latitude;
  }

  public void setLatitude(double latitude) {
    if (Double.isNaN(latitude)) {
      throw new IllegalArgumentException("latitude must not be NaN");
    }
    if (Math.abs(latitude) > 90.0) {
      throw new IllegalArgumentException("latitude must be between -90 and 90");
    }
    this.latitude = latitude;
  }

  public double getLongitude() {
    return longitude;
  }

  public void setLongitude(double longitude) {
    if (Double.isNaN(longitude)) {
      throw new IllegalArgumentException("longitude must not be NaN");
    }
    if (Double.isInfinite(longitude)) {
      throw new IllegalArgumentException("longitude must not be infinite");
    }
    this.longitude = longitude;
  }

  /** Great-circle distance in metres (haversine). */
  public double distanceTo(LatLng other) {
    double dLat = Math.toRadians(other.latitude - latitude);
    double dLng = Math.toRadians(other.longitude - longitude);
    double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
        + Math.cos(Math.toRadians(latitude)) * Math.cos(Math.toRadians(other.latitude))
        * Math.sin(dLng / 2) * Math.sin(dLng / 2);
    return RADIUS_EARTH_METERS * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof LatLng)) {
      return false;
    }
    LatLng other = (LatLng) o;
    return Double.compare(other.latitude, latitude) == 0
        && Double.compare(other.longitude, longitude) == 0;
  }

  @Override
  public int hashCode() {
    long bits = Double.doubleToLongBits(latitude) * 31 + Double.doubleToLongBits(longitude);
    return (int) (bits ^ (bits >>> 32));
  }

  @Override
  public String toString() {
    return "LatLng [latitude=" + latitude + ", longitude=" + longitude + "]";
  }
}
