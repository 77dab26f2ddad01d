package events;

import org.osmdroid.util.GeoPoint;

/** Receives single taps and long presses on a map, at the tapped point. */
public interface MapTapReceiver {
    /**
     * Return true when the tap is handled; TapEventsOverlay passes the result on to osmdroid.
     */
    boolean onSingleTap(GeoPoint p);

    boolean onLongPress(GeoPoint p);
}
