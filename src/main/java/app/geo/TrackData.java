package app.geo;

import java.util.List;

import org.osmdroid.util.GeoPoint;

public class TrackData {

    /**
     * Both lists are kept as passed in, not copied. points can be reassigned, elevations cannot.
     */
    public List<GeoPoint> points;
    public final List<Float> elevations;

    public TrackData(List<GeoPoint> points, List<Float> elevations) {
        this.points = points;
        this.elevations = elevations;
    }
}
