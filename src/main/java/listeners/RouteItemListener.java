package listeners;

import java.util.ArrayList;

import org.osmdroid.util.GeoPoint;

import trip.GeocacheLog;

/**
 * Told when the user acts on a trail row: its first point, its condition reports, its route file name, the action
 * (RoutesSearch reads it) and the trail.
 */
public interface RouteItemListener {
    /**
     * Arguments follow the order of the type's comment: center, reports, file name, action, trail.
     */
    void onRoutesChanged(GeoPoint center, ArrayList<GeocacheLog.LogEntry> routes, String query, int activityCnt, GeocacheLog route);
}
