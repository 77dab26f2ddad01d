package app.catalog;

import android.content.Context;
import android.graphics.Color;

import java.util.List;

import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Polyline;

/** Draws a track on an osmdroid map as a line in one hue, with its start and end markers. */
public class RouteDrawer {
    private final MapView map;
    private final List<GeoPoint> points;
    private final List<Float> elevations;
    private final String title;
    private final Marker start;
    private final Marker end;
    private final Polyline.OnClickListener clickListener;

    public RouteDrawer(MapView map, List<GeoPoint> points, List<Float> elevations, String title,
                       Marker start, Marker end, Context context, Polyline.OnClickListener clickListener) {
        this.map = map;
        this.points = points;
        this.elevations = elevations;
        this.title = title;
        this.start = start;
        this.end = end;
        this.clickListener = clickListener;
    }

    /** Adds the line (colour from the hue in degrees) and, when withMarkers, the two markers. */
    public void draw(float hue, boolean withMarkers) {
        // Each call adds a new line, so drawing twice leaves two lines on the map.
        Polyline line = new Polyline(map);
        line.setPoints(points);
        line.setTitle(title);
        // Saturation and value are fixed at 0.9, so only the hue varies: 0 red, 120 green.
        line.getOutlinePaint().setColor(Color.HSVToColor(new float[]{hue, 0.9f, 0.9f}));
        line.getOutlinePaint().setStrokeWidth(8f);
        if (clickListener != null) {
            line.setOnClickListener(clickListener);
        }
        map.getOverlays().add(line);
        if (withMarkers) {
            // The markers are added as given; the caller places them.
            map.getOverlays().add(start);
            map.getOverlays().add(end);
        }
    }

    public BoundingBox getBounds() {
        // The bounds of the track points only, not of the markers.
        return BoundingBox.fromGeoPointsSafe(points);
    }
}
