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

  public static final class Builder {
    private final List<LatLng> latLngList = new ArrayList<>();

    public Builder include(LatLng latLng) {
      latLngList.add(latLng);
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
