// Stand-in for osmbonuspack's RoadManager (osmbonuspack is not served): the base of the road (routing) services.
package org.osmdroid.bonuspack.routing;

import java.util.ArrayList;
import org.osmdroid.util.GeoPoint;

public abstract class RoadManager {
  /** The road through the waypoints, in order; on failure a Road with a non-OK status that is the straight line. */
  public abstract Road getRoad(ArrayList<GeoPoint> waypoints);
}
