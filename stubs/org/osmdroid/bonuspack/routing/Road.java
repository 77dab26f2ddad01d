// Stand-in for osmbonuspack's Road (osmbonuspack is not served): a route's status, length and shape.
package org.osmdroid.bonuspack.routing;

import java.util.ArrayList;
import org.osmdroid.util.GeoPoint;

public class Road {
  public static final int STATUS_INVALID = -1;
  public static final int STATUS_OK = 0;
  public static final int STATUS_TECHNICAL_ISSUE = 1;

  public int mStatus = STATUS_INVALID;
  /** Length in km. */
  public double mLength;
  /** The full shape of the route. */
  public ArrayList<GeoPoint> mRouteHigh = new ArrayList<>();

  public Road() {}

  /** The fallback road: the straight line through the waypoints, with STATUS_TECHNICAL_ISSUE. */
  public Road(ArrayList<GeoPoint> waypoints) {
    mStatus = STATUS_TECHNICAL_ISSUE;
    mRouteHigh = new ArrayList<>(waypoints);
    for (int i = 1; i < waypoints.size(); i++) {
      mLength += waypoints.get(i - 1).distanceToAsDouble(waypoints.get(i)) / 1000.0;
    }
  }
}
