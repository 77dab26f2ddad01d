package gpx;

/** One point of a GPX track segment; the elevation is null when the point has none. */
public class TrackPoint {
    private final double latitude;
    private final double longitude;
    /**
     * Boxed so that a point with no elevation can be told apart from one at 0 m.
     */
    private final Double elevation;

    public TrackPoint(double latitude, double longitude, Double elevation) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.elevation = elevation;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public Double getElevation() {
        return elevation;
    }
}
