package gpx;

import java.util.ArrayList;
import java.util.List;

/** A named GPX track (trk) made of segments. */
public class TrackLayer {
    private final String name;
    private final List<TrackSegment> segments = new ArrayList<>();

    public TrackLayer(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * This is the live list, and it starts empty: a layer may hold no segments.
     */
    public List<TrackSegment> getSegments() {
        return segments;
    }
}
