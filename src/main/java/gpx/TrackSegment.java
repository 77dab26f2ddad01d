package gpx;

import java.util.ArrayList;
import java.util.List;

/** A GPX track segment: its points in order. */
public class TrackSegment {
    private final List<TrackPoint> points = new ArrayList<>();

    /**
     * This is the live list, and callers append points in track order.
     */
    public List<TrackPoint> getPoints() {
        return points;
    }
}
