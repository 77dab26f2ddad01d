// Stand-in for osmbonuspack's OSRMRoadManager (osmbonuspack is not served): asks an OSRM HTTP service,
// GET <service><mean><lon,lat;lon,lat...>?overview=full, and reads the first route of its JSON answer.
package org.osmdroid.bonuspack.routing;

import android.content.Context;
import android.util.Log;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;
import org.json.JSONArray;
import org.json.JSONObject;
import org.osmdroid.util.GeoPoint;

public class OSRMRoadManager extends RoadManager {
  public static final String DEFAULT_SERVICE = "https://routing.openstreetmap.de/";
  public static final String MEAN_BY_CAR = "routed-car/route/v1/driving/";
  private static final String TAG = "OSRMRoadManager";

  private final String userAgent;
  private String serviceUrl = DEFAULT_SERVICE;
  private String meanUrl = MEAN_BY_CAR;

  public OSRMRoadManager(Context context, String userAgent) {
    this.userAgent = userAgent;
  }

  /** The service's base address, ending with "/". */
  public void setService(String serviceUrl) {
    this.serviceUrl = serviceUrl;
  }

  /** The profile path after the base address, e.g. "routed-foot/route/v1/driving/". */
  public void setMean(String meanUrl) {
    this.meanUrl = meanUrl;
  }

  /** Blocks on the network: call it off the main thread. */
  @Override
  public Road getRoad(ArrayList<GeoPoint> waypoints) {
    StringBuilder url = new StringBuilder(serviceUrl).append(meanUrl);
    for (int i = 0; i < waypoints.size(); i++) {
      GeoPoint p = waypoints.get(i);
      url.append(i == 0 ? "" : ";").append(String.format(Locale.US, "%.6f,%.6f", p.getLongitude(), p.getLatitude()));
    }
    // This stub sends steps=false and reads no legs, nodes or duration. The library asks for
    // steps=true, so its Road carries turn instructions.
    url.append("?overview=full&steps=false");
    try {
      Road road = parse(new JSONObject(get(url.toString())));
      return road != null ? road : new Road(waypoints);
    } catch (Exception e) {
      Log.e(TAG, "getRoad " + e);
      return new Road(waypoints);
    }
  }

  private String get(String address) throws Exception {
    HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
    connection.setRequestProperty("User-Agent", userAgent);
    connection.setConnectTimeout(10000);
    connection.setReadTimeout(20000);
    try (InputStream in = connection.getInputStream()) {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buffer = new byte[8192];
      for (int n; (n = in.read(buffer)) != -1; ) {
        out.write(buffer, 0, n);
      }
      return out.toString("UTF-8");
    } finally {
      connection.disconnect();
    }
  }

  /** The first route of an OSRM answer; its geometry is an encoded polyline (precision 5) or GeoJSON. */
  static Road parse(JSONObject json) throws Exception {
    JSONArray routes = json.optJSONArray("routes");
    if (!"Ok".equals(json.optString("code")) || routes == null || routes.length() == 0) {
      return null;
    }
    JSONObject route = routes.getJSONObject(0);
    Road road = new Road();
    road.mStatus = Road.STATUS_OK;
    road.mLength = route.optDouble("distance", 0) / 1000.0;
    Object geometry = route.opt("geometry");
    if (geometry instanceof String) {
      road.mRouteHigh = decodePolyline((String) geometry);
    } else if (geometry instanceof JSONObject) {
      JSONArray coordinates = ((JSONObject) geometry).getJSONArray("coordinates");
      for (int i = 0; i < coordinates.length(); i++) {
        JSONArray c = coordinates.getJSONArray(i);
        road.mRouteHigh.add(new GeoPoint(c.getDouble(1), c.getDouble(0)));
      }
    }
    return road;
  }

  /** Google's encoded polyline format, precision 5. */
  static ArrayList<GeoPoint> decodePolyline(String encoded) {
    ArrayList<GeoPoint> points = new ArrayList<>();
    int index = 0;
    int lat = 0;
    int lng = 0;
    while (index < encoded.length()) {
      int[] value = new int[2];
      for (int k = 0; k < 2; k++) {
        int shift = 0;
        int result = 0;
        int b;
        do {
          b = encoded.charAt(index++) - 63;
          result |= (b & 0x1f) << shift;
          shift += 5;
        } while (b >= 0x20);
        value[k] = (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
      }
      lat += value[0];
      lng += value[1];
      points.add(new GeoPoint(lat / 1e5, lng / 1e5));
    }
    return points;
  }
}
