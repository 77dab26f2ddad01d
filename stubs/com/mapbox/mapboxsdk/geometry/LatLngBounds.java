// Stand-in for MapLibre's legacy SDK class LatLngBounds: a north/east/south/west box.
package com.mapbox.mapboxsdk.geometry;

import com.mapbox.mapboxsdk.exceptions.InvalidLatLngBoundsException;
import java.util.ArrayList;
import java.util.List;

public class LatLngBounds {
  private final double latitudeNorth;
  private final double latitudeSouth;
  private final double longitudeEast;
  private final double longitudeWest;

  LatLngBounds(double northLatitude, double eastLongitude, double southLatitude, double westLongitude) {
    this.latitudeNorth = northLatitude;
    this.longitudeEast = eastLongitude;
    this.latitudeSouth = southLatitude;
    this.longitudeWest = westLongitude;
  }

  public static LatLngBounds from(double latNorth, double lonEast, double latSouth, double lonWest) {
    if (latNorth < latSouth) {
      throw new IllegalArgumentException("latNorth cannot be less than latSouth");
    }
    return new LatLngBounds(latNorth, lonEast, latSouth, lonWest);
  }

  public static LatLngBounds world() {
    return new LatLngBounds(90, 180, -90, -180);
  }

  public LatLng getCenter() {
    double lng = longitudeWest <= longitudeEast
        ? (longitudeEast + longitudeWest) / 2.0
        : (longitudeEast + 360.0 + longitudeWest) / 2.0;
    return new LatLng((latitudeNorth + latitudeSouth) / 2.0, lng > 180.0 ? lng - 360.0 : lng);
  }

  public double getLatNorth() {
    return latitudeNorth;
  }

  public double getLatSouth() {
    return latitudeSouth;
  }

  public double getLonEast() {
    return longitudeEast;
  }

  public double getLonWest() {
    return longitudeWest;
  }

  public LatLng getNorthEast() {
    return new LatLng(latitudeNorth, longitudeEast);
  }

  public LatLng getSouthWest() {
    return new LatLng(latitudeSouth, longitudeWest);
  }

  public LatLng getNorthWest() {
    return new LatLng(latitudeNorth, longitudeWest);
  }

  public LatLng getSouthEast() {
    return new LatLng(latitudeSouth, longitudeEast);
  }

  public double getLatitudeSpan() {
    return Math.abs(latitudeNorth - latitudeSouth);
  }

  public double getLongitudeSpan() {
    double span = longitudeEast - longitudeWest;
    return span >= 0 ? span : span + 360.0;
  }

  public boolean contains(LatLng latLng) {
    double lat = latLng.getLatitude();
    double lng = latLng.getLongitude();
    boolean inLng = longitudeWest <= longitudeEast
        ? lng >= longitudeWest && lng <= longitudeEast
        : lng >= longitudeWest || lng <= longitudeEast;
    return lat >= latitudeSouth && lat <= latitudeNorth && inLng;
  }

  public boolean contains(LatLngBounds other) {
    return contains(other.getNorthEast()) && contains(other.getSouthWest());
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof LatLngBounds)) {
      return false;
    }
    LatLngBounds b = (LatLngBounds) o;
    return latitudeNorth == b.latitudeNorth && latitudeSouth == b.latitudeSouth
        && longitudeEast == b.longitudeEast && longitudeWest == b.longitudeWest;
  }

  @Override
  public int hashCode() {
    return (int) (latitudeNorth + 90 + (latitudeSouth + 90) * 1000
        + (longitudeEast + 180) * 1000000 + (longitudeWest + 180) * 1000000000);
  }

  @Override
  public String toString() {
    return "N:" + latitudeNorth + "; E:" + longitudeEast + "; S:" + latitudeSouth + "; W:" + longitudeWest;
  }

  public static final class Builder {
    private final List<LatLng> latLngList = new ArrayList<>();

    public Builder include(LatLng latLng) {
      latLngList.add(latLng);
      return this;
    }

    public Builder includes(List<LatLng> latLngs) {
      latLngList.addAll(latLngs);
      return this;
    }

    public LatLngBounds build() {
      if (latLngList.size() < 2) {
        throw new InvalidLatLngBoundsException(latLngList.size());
      }
      double north = -90, south = 90, east = -Double.MAX_VALUE, west = Double.MAX_VALUE;
      for (LatLng p : latLngList) {
        north = Math.max(north, p.getLatitude());
        south = Math.min(south, p.getLatitude());
        east = Math.max(east, p.getLongitude());
        west = Math.min(west, p.getLongitude());
      }
      return new LatLngBounds(north, east, south, west);
    }
  }
}
