package app.catalog;

public class Coordinate {

    private double latitude;
    private double longitude;

    public Coordinate() {
        setCoordinates(0, 0, true);
    }

    public Coordinate(double latitude, double longitude) {
        setCoordinates(latitude, longitude, true);
    }

    /**
     * The normalized path wraps values into range, while the other path rejects out-of-range
     * values. Longitude uses [0, 360), not [-180, 180).
     */
    private void setCoordinates(double lat, double lng, boolean normalized) {
        if (normalized) {
            this.latitude = normalizeLatitude(lat);
            this.longitude = normalizeLongitude(lng);
        } else {
            if (lat < -90 || lat > 90) {
                throw new IllegalArgumentException("latitude out of bounds [-90.0,90.0]");
            }
            if (lng < 0 || lng >= 360) {
                throw new IllegalArgumentException("longitude out of bounds [0.0,360.0)");
            }
            this.latitude = lat;
            this.longitude = lng;
        }
    }

    private double normalizeLatitude(double lat) {
        if (lat > 90) {
            return wrapLatitude(lat);
        } else if (lat < -90) {
            // Mirrors the value so wrapLatitude only ever handles values above 90.
            return -wrapLatitude(-lat);
        } else {
            return lat;
        }
    }

    /**
     * Folds latitude back over the pole. For example, 100 gives t = 10 and returns 80, and 300
     * gives t = 210 and returns -60.
     */
    private double wrapLatitude(double lat) {
        double t = (lat - 90) % 360;
        if (t <= 180) {
            return 90 - t;
        } else {
            return t - 270;
        }
    }

    private double normalizeLongitude(double lng) {
        // Java's % keeps the sign of the dividend, so a negative remainder is shifted up. For
        // example, -30 becomes 330.
        double n = lng % 360;
        return n >= 0 ? n : n + 360;
    }

    /**
     * Floors toward negative infinity rather than rounding to nearest. With precision 0.1, 45.67
     * becomes 45.6 and -45.61 becomes -45.7.
     */
    public Coordinate roundTo(double precision) {
        if (precision <= 0 || precision > 1) {
            throw new IllegalArgumentException("precision out of bounds (0,1]");
        }
        double round_lat = Math.floor(
                this.getLatitude() / precision) * precision;
        double round_lng = Math.floor(
                this.getLongitude() / precision) * precision;
        // The result is normalized again by the constructor.
        return new Coordinate(round_lat, round_lng);
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * Coordinates within 1e-8 degrees on both axes count as equal.
     */
    @Override
    public boolean equals(Object that) {
        if (that == null) {
            return false;
        } else if (that instanceof Coordinate) {
            Coordinate c = (Coordinate) that;
            return !(Math.abs(this.getLatitude() - c.getLatitude()) > 0.00000001) && !(Math
                    .abs(this.getLongitude() - c.getLongitude()) > 0.00000001);
        } else {
            return false;
        }
    }

    @Override
    public String toString() {
        return "(" + this.getLatitude() + "," + this.getLongitude() + ")";
    }

}
