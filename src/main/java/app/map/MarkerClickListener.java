package app.map;

import org.osmdroid.views.overlay.Marker;

/** Told when a trail marker was tapped, or when a trail's details have been fetched (marker null). */
public interface MarkerClickListener {
    /**
     * marker is null when this reports fetched details, not a tap.
     */
    void onMarkerClick(Marker marker);
}
