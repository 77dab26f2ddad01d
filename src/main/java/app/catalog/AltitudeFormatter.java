package app.catalog;

import android.content.Context;

import java.util.Locale;

/** The sensor dashboard's compass text: a heading in whole degrees with its point of the compass, e.g. "135° SE". */
public class AltitudeFormatter {
    private static final String[] POINTS = {"N", "NE", "E", "SE", "S", "SW", "W", "NW"};

    public AltitudeFormatter(Context context) {
    }

    public String format(float angle) {
        // Rounded, then wrapped into 0..359: -45.4 becomes -45, then 315.
        int degrees = Math.round(angle) % 360;
        if (degrees < 0) {
            degrees += 360;
        }
        // Each point covers 45° centred on it: 338 / 45 = 7.51 rounds to 8 and wraps to N.
        return String.format(Locale.getDefault(), "%d° %s", degrees, POINTS[Math.round(degrees / 45f) % 8]);
    }
}
