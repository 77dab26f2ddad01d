package overlays;

import events.MapTapReceiver;

import org.osmdroid.events.MapEventsReceiver;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.MapEventsOverlay;

/** An overlay that hands the map's single taps and long presses to a MapTapReceiver. */
public class TapEventsOverlay extends MapEventsOverlay {
    public TapEventsOverlay(final MapTapReceiver receiver) {
        // Each callback returns the receiver's answer unchanged. True tells osmdroid the event was
        // handled, so it goes no further.
        super(new MapEventsReceiver() {
            @Override
            public boolean singleTapConfirmedHelper(GeoPoint p) {
                return receiver.onSingleTap(p);
            }

            @Override
            public boolean longPressHelper(GeoPoint p) {
                return receiver.onLongPress(p);
            }
        });
    }
}
