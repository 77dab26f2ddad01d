// Stand-in for GeoFire's GeoFireUtils (geofire-android-common is not served): geohashes of points and the geohash
// ranges that cover a circle, so that documents stored with a "geohash" field can be queried near a place.
package com.firebase.geofire;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class GeoFireUtils {
  private static final String BASE32 = "0123456789bcdefghjkmnpqrstuvwxyz";
  private static final double METERS_PER_DEGREE = 111320.0;

  public static String getGeoHashForLocation(GeoLocation location) {
    return getGeoHashForLocation(location, 10);
  }

  public static String getGeoHashForLocation(GeoLocation location, int precision) {
    double[] lat = {-90, 90};
    double[] lon = {-180, 180};
    StringBuilder hash = new StringBuilder();
    boolean even = true;
    int bit = 0;
    int ch = 0;
    while (hash.length() < precision) {
      double[] range = even ? lon : lat;
      double value = even ? location.longitude : location.latitude;
      double mid = (range[0] + range[1]) / 2;
      ch <<= 1;
      if (value >= mid) {
        ch |= 1;
        range[0] = mid;
      } else {
        range[1] = mid;
      }
      even = !even;
      if (++bit == 5) {
        hash.append(BASE32.charAt(ch));
        bit = 0;
        ch = 0;
      }
    }
    return hash.toString();
  }

  /**
   * The longest geohash cells that are at least as wide and as high as the circle's box, so that the box touches at
   * most four of them: one range per cell that a corner or the centre falls in.
   */
  public static List<GeoQueryBounds> getGeoHashQueryBounds(GeoLocation center, double radiusInM) {
    double latDeg = radiusInM / METERS_PER_DEGREE;
    double lonDeg = radiusInM / (METERS_PER_DEGREE * Math.max(Math.cos(Math.toRadians(center.latitude)), 1e-6));
    int precision = 1;
    for (int p = 10; p >= 1; p--) {
      int bits = 5 * p;
      double lonCell = 360.0 / Math.pow(2, (bits + 1) / 2);
      double latCell = 180.0 / Math.pow(2, bits / 2);
      if (lonCell >= 2 * lonDeg && latCell >= 2 * latDeg) {
        precision = p;
        break;
      }
    }
    Set<String> hashes = new LinkedHashSet<>();
    hashes.add(getGeoHashForLocation(center, precision));
    for (int dLat = -1; dLat <= 1; dLat += 2) {
      for (int dLon = -1; dLon <= 1; dLon += 2) {
        double lat = Math.max(-90, Math.min(90, center.latitude + dLat * latDeg));
        double lon = wrap(center.longitude + dLon * lonDeg);
        hashes.add(getGeoHashForLocation(new GeoLocation(lat, lon), precision));
      }
    }
    List<GeoQueryBounds> bounds = new ArrayList<>();
    for (String hash : hashes) {
      bounds.add(new GeoQueryBounds(hash, hash + "~"));
    }
    return bounds;
  }

  private static double wrap(double lon) {
    return lon > 180 ? lon - 360 : (lon < -180 ? lon + 360 : lon);
  }
}
