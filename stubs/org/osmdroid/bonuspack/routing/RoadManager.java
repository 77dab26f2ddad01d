// Stand-in for osmbonuspack's RoadManager (osmbonuspack is not served): the base of the road (routing) services.
package org.osmdroid.bonuspack.routing;

import java.util.ArrayList;
import org.osmdroid.util.GeoPoint;

public abstract class RoadManager {
  protected String mOptions = "";

  /** The road through the waypoints, in order; on failure a Road with a non-OK status that is the straight line. */
  public abstract Road getRoad(ArrayList<GeoPoint> waypoints);

  /** Adds "name=value" to the query of each request. */
  public void addRequestOption(String requestOption) {
    mOptions += "&" + requestOption;
  }
}
