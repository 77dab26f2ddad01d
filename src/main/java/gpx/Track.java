package gpx;

import java.util.ArrayList;
import java.util.List;

/** A GPX document's tracks. */
public class Track {
    private final List<TrackLayer> layers = new ArrayList<>();

    /**
     * This is the live list, so callers add layers to it directly.
     */
    public List<TrackLayer> getLayers() {
        return layers;
    }
}
