package altitude.alarm.erol.apps.utils;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ShareCompat;

import java.util.List;
import java.util.Locale;

import org.osmdroid.util.GeoPoint;

import altitude.alarm.erol.apps.R;
import app.geo.MapRouteUtils;
import trip.GeocacheLog;

/**
 * Shares a trip as a map image: the track (extra "route", a GeocacheLog) is drawn on a 1080x1080
 * bitmap with start and end dots and a caption (name and length), and the image is
 * offered to a share chooser through the app's FileProvider.
 */
public class ShareMap extends AppCompatActivity {
    static final int SIZE = 1080;
    private Bitmap image;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.history_share_map_title);
        GeocacheLog route = (GeocacheLog) getIntent().getSerializableExtra("route");
        if (route == null) {
            finish();
            return;
        }
        image = renderTrack(route.getPoints());
        String name = route.getName() == null ? "" : route.getName();
        // Length is in metres, e.g. 12345 becomes "12.35 km"; the default locale may print a
        // decimal comma.
        String length = String.format(Locale.getDefault(), "%.2f km", route.getLength() / 1000.0);
        drawCaption(image, name, length);

        ImageView view = new ImageView(this);
        view.setAdjustViewBounds(true);
        view.setImageBitmap(image);
        setContentView(view);

        // When saving fails the image is only shown, with no share chooser.
        Uri uri = MapRouteUtils.saveShareImage(this, image);
        if (uri != null) {
            Intent share = ShareCompat.IntentBuilder.from(this)
                    .setType("image/jpeg")
                    .setStream(uri)
                    .getIntent()
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(share, "ALTLAS"));
        }
    }

    public Bitmap getImage() {
        return image;
    }

    /** A banner along the top with the trip's name and length. */
    static void drawCaption(Bitmap image, String name, String length) {
        Canvas canvas = new Canvas(image);
        Paint banner = new Paint();
        banner.setColor(Color.rgb(0x2E, 0x7D, 0x32));
        // The banner is 190 px tall, so both text baselines (85 and 160) fall inside it.
        canvas.drawRect(0, 0, image.getWidth(), 190, banner);
        Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
        text.setColor(Color.WHITE);
        text.setTextSize(70);
        text.setFakeBoldText(true);
        canvas.drawText(name, 50, 85, text);
        text.setTextSize(50);
        text.setFakeBoldText(false);
        canvas.drawText(length + "  ·  ALTLAS", 50, 160, text);
    }

    /** Draws the points, fitted into the bitmap with a margin (Web Mercator latitude). */
    static Bitmap renderTrack(List<GeoPoint> points) {
        Bitmap bitmap = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(0xDD, 0xE8, 0xD0));
        // With no points the bitmap is plain background; this also guarantees first and last are
        // set below.
        if (points == null || points.isEmpty()) return bitmap;

        // -Double.MAX_VALUE, not Double.MIN_VALUE, which is the smallest positive double.
        double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, minY = Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
        double[][] xy = new double[points.size()][];
        for (int i = 0; i < points.size(); i++) {
            GeoPoint p = points.get(i);
            double x = p.getLongitude();
            // Mercator y in degrees, the same unit as longitude, so one scale keeps the shape,
            // e.g. latitude 60 gives about 75.5. Latitudes of ±90 give infinity.
            double y = Math.toDegrees(Math.log(Math.tan(Math.PI / 4 + Math.toRadians(p.getLatitude()) / 2)));
            xy[i] = new double[]{x, y};
            minX = Math.min(minX, x); maxX = Math.max(maxX, x);
            minY = Math.min(minY, y); maxY = Math.max(maxY, y);
        }
        // A 162 px margin leaves 756 px for the longer side; both axes share one scale.
        double margin = SIZE * 0.15, span = Math.max(maxX - minX, maxY - minY);
        // A single point or identical points give span 0 and scale 0, so everything lands at the
        // centre (540, 540).
        double scale = span > 0 ? (SIZE - 2 * margin) / span : 0;
        // Centres the shorter side inside the square.
        double offX = (SIZE - (maxX - minX) * scale) / 2, offY = (SIZE - (maxY - minY) * scale) / 2;

        Path path = new Path();
        float[] first = null, last = null;
        for (double[] p : xy) {
            float px = (float) (offX + (p[0] - minX) * scale);
            // Bitmap y grows downward, so north is flipped to the top.
            float py = (float) (SIZE - offY - (p[1] - minY) * scale);
            if (first == null) { path.moveTo(px, py); first = new float[]{px, py}; } else path.lineTo(px, py);
            last = new float[]{px, py};
        }
        Paint line = new Paint(Paint.ANTI_ALIAS_FLAG);
        line.setStyle(Paint.Style.STROKE);
        line.setStrokeWidth(10);
        line.setStrokeJoin(Paint.Join.ROUND);
        line.setColor(Color.rgb(0xE5, 0x39, 0x35));
        canvas.drawPath(path, line);
        Paint dot = new Paint(Paint.ANTI_ALIAS_FLAG);
        dot.setColor(Color.rgb(0x2E, 0x7D, 0x32));
        canvas.drawCircle(first[0], first[1], 18, dot);
        dot.setColor(Color.rgb(0xC6, 0x28, 0x28));
        canvas.drawCircle(last[0], last[1], 18, dot);
        return bitmap;
    }
}
