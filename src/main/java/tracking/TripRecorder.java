package tracking;

import android.content.Context;

import altitude.alarm.erol.apps.Stopwatch;

import org.osmdroid.util.GeoPoint;

/**
 * The moving/stopped state of a trip being recorded, for auto-pause: the stopwatch that times it,
 * whether it is active, the accuracy of the last fix (metres) and the positions that the stopped
 * and moving tests compare.
 */
public class TripRecorder {
    /** Movement below this many metres (or below the fix accuracy, when larger) counts as standing. */
    static final double MIN_RADIUS_METERS = 10.0;

    public Stopwatch stopwatch;
    public boolean active = false;
    public int accuracy = 0;

    private final Context context;
    private GeoPoint lastCheck;
    private GeoPoint stopAnchor;

    public TripRecorder(Context context) {
        this.context = context;
    }

    private static double radius(int accuracy) {
        // Example: accuracy 25 gives a 25 m radius, while accuracy 4 gives 10 m.
        return Math.max(MIN_RADIUS_METERS, accuracy);
    }

    private static boolean hasFix(GeoPoint point) {
        // A point at exactly 0,0 counts as no fix.
        return point != null && !(point.getLatitude() == 0 && point.getLongitude() == 0);
    }

    /**
     * True when the position has stayed within the accuracy radius since the previous call (the
     * caller checks every 18 s). The position becomes the anchor that isMoving measures from.
     */
    public boolean isStopped(GeoPoint position, int accuracy) {
        if (!hasFix(position)) return false;
        GeoPoint previous = lastCheck;
        // Copied so that later changes to the caller's GeoPoint do not move the stored position.
        lastCheck = new GeoPoint(position.getLatitude(), position.getLongitude());
        // The first call only records a position, so a stop needs at least two checks.
        if (previous == null) return false;
        boolean stopped = previous.distanceToAsDouble(position) < radius(accuracy);
        // The anchor is the latest position, not the earlier one.
        if (stopped) stopAnchor = lastCheck;
        return stopped;
    }

    /** True when the position is farther than the accuracy radius from where the trip last stopped. */
    public boolean isMoving(GeoPoint position, int accuracy) {
        if (!hasFix(position) || stopAnchor == null) return false;
        boolean moving = stopAnchor.distanceToAsDouble(position) > radius(accuracy);
        if (moving) {
            // Clearing the anchor keeps isMoving false until isStopped finds a new stop. The next
            // stop test then measures from this point.
            stopAnchor = null;
            lastCheck = new GeoPoint(position.getLatitude(), position.getLongitude());
        }
        return moving;
    }

    /** Ends the trip: the session time stops and the auto-pause positions are forgotten. */
    public void finish() {
        // A trip with no stopwatch still finishes.
        if (stopwatch != null) stopwatch.setPaused(true);
        lastCheck = null;
        stopAnchor = null;
        active = false;
    }
}
