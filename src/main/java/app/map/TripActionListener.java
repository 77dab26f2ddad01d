package app.map;

import java.io.IOException;
import org.json.JSONException;

/** Receives an action on one row of the trip history (share, show on map, delete, upload, 3D). */
public interface TripActionListener {
    /**
     * Implementations may throw JSONException or IOException; callers must handle both.
     */
    void onTripAction(double lat, double lon, int pos, int previewType, int actionCode, String title, int position, int mapType) throws JSONException, IOException;
}
