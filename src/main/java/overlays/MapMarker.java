package overlays;

import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;

/** A marker on an osmdroid map (start and end of a drawn track). */
public class MapMarker extends Marker {
    /**
     * Behaves exactly as osmdroid's Marker; only the type is new.
     */
    public MapMarker(MapView mapView) {
        super(mapView);
    }
}
