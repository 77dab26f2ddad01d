package app.geo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.core.app.ShareCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.content.res.ResourcesCompat;

import altitude.alarm.erol.apps.R;

import app.catalog.RouteDrawer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.util.TileSystem;
import org.osmdroid.views.CustomZoomButtonsController;
import org.osmdroid.views.MapView;

import app.maptrack.IconUtils;

import org.osmdroid.tileprovider.MapTileProviderBase;

import org.osmdroid.views.overlay.CopyrightOverlay;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.ScaleBarOverlay;

import org.osmdroid.views.overlay.gestures.RotationGestureOverlay;

public class MapRouteUtils {

    /**
     * Scans from the most detailed zoom down and returns the first zoom whose ground resolution
     * exceeds distanceMeters. Returns -1 if none in the range does. The first argument is passed
     * to TileSystem.GroundResolution, which takes a latitude.
     */
    private static int findZoomForDistance(double latitude, double distanceMeters, int maxZoom, int minZoom) {

        for(int zoom=maxZoom; zoom>=minZoom; zoom--) {
            double groundResolution = TileSystem.GroundResolution(latitude, zoom);

            if (groundResolution > distanceMeters)
                return zoom;
        }

        return -1;
    }

    private static void setupMapOverlays(MapView map, Context context)
    {
        // Clears every existing overlay first, so calling this again does not stack duplicate
        // overlays.
        map.getOverlayManager().clear();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();

        ScaleBarOverlay scaleBarOverlay = new ScaleBarOverlay(map);
        scaleBarOverlay.setCentred(true);
        scaleBarOverlay.setAlignBottom(true);
        scaleBarOverlay.setScaleBarOffset(dm.widthPixels / 2, 0);
        map.getOverlays().add(scaleBarOverlay);


        RotationGestureOverlay rotationOverlay = new RotationGestureOverlay(map);
        rotationOverlay.setEnabled(true);
        map.setMultiTouchControls(true);
        map.getOverlays().add(rotationOverlay);


        CopyrightOverlay copyrightOverlay = new CopyrightOverlay(context);
        copyrightOverlay.setTextSize(6);
        map.getOverlays().add(copyrightOverlay);
    }

    public static Uri saveShareImage(Context context, Bitmap image) {

        File imagePath = new File(context.getFilesDir(), "shareImages");
        // The result of mkdir is ignored. If the folder already exists, the file is simply
        // overwritten.
        imagePath.mkdir();
        Uri uri = null;
        try {
            FileOutputStream stream = new FileOutputStream(imagePath.getPath() + "/screenshot.jpeg");
            image.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            stream.close();

            File newFile = new File(imagePath.getPath(), "screenshot.jpeg");
            // The authority is the package name, which must match a FileProvider declared with
            // that authority. Returns null if writing fails.
            uri = FileProvider.getUriForFile(context, context.getPackageName(), newFile);

        } catch (IOException e) {
            e.printStackTrace();
        }

        return uri;
    }

    public static void shareMap(String tag, Context context, MapView map, Activity activity,
                                String title1, String title2, String title3) {

        String shareUrl = context.getString(R.string.game_url);

        if(tag != null && !tag.isEmpty()) {
            String tmpStr = "https://app.example/trails/" + tag;
            // A percent sign becomes "%25" and each space "%2B", which URLDecoder then turns back
            // into a literal "%" and "+".
            tmpStr = tmpStr.replace("%", "%25").replace(" ", "%2B");
            shareUrl = URLDecoder.decode(tmpStr, StandardCharsets.UTF_8);
        }

        // Toggling the cache off and on forces a fresh snapshot instead of a stale cached bitmap.
        map.setDrawingCacheEnabled(false);
        map.setDrawingCacheEnabled(true);
        Bitmap bitmap = map.getDrawingCache();
        // The share image is always 1080x1080 regardless of the map's aspect ratio. The card
        // layout below uses fixed pixel sizes that assume this.
        bitmap = Bitmap.createScaledBitmap(bitmap, 1080, 1080, true);

        drawShareCard(context, bitmap, title1, title2, title3);

        Uri uri = saveShareImage(context, bitmap);

        // setType is called twice, and the later call together with setDataAndType determines the
        // final type. FLAG_GRANT_READ_URI_PERMISSION lets the receiving app read the FileProvider
        // URI.
        Intent shareIntent = ShareCompat.IntentBuilder.from(activity)
                .setType("image/jpeg")
                .setType("text/plain")
                .setText(shareUrl).getIntent()
                .setAction(Intent.ACTION_SEND)
                .setDataAndType(uri, "image/*")
                .putExtra(Intent.EXTRA_STREAM, uri)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(shareIntent, "TrailApp"));
    }


    private static void fillRect(Canvas canvas, float left, float top, float right, float bottom, Paint paint) {
        canvas.drawRect(left, top, right, bottom, paint);
    }

    public static void setupMap(MapView map, Context context) {

        org.osmdroid.views.overlay.gridlines.LatLonGridlineOverlay2 ccOverlay;

        map.getOverlayManager().getTilesOverlay().setColorFilter(null);
        map.getZoomController().setVisibility(CustomZoomButtonsController.Visibility.NEVER);
        ccOverlay = new org.osmdroid.views.overlay.gridlines.LatLonGridlineOverlay2();
        map.getOverlays().add(ccOverlay);
        map.getOverlayManager().getTilesOverlay().setLoadingBackgroundColor(android.R.color.transparent);
        map.getOverlayManager().getTilesOverlay().setLoadingLineColor(0);

        // Range 2 to 24 is applied before the overlays are set up.
        double maxZoom = 24;
        double minZoom = 2;

        map.setMaxZoomLevel(maxZoom);
        map.setMinZoomLevel(minZoom);

        map.setTileSource(org.osmdroid.tileprovider.tilesource.TileSourceFactory.DEFAULT_TILE_SOURCE);
        // setupMapOverlays clears all overlays, including ccOverlay added above. A second rotation
        // overlay is then added after it.
        MapRouteUtils.setupMapOverlays(map, context);
        RotationGestureOverlay rotationOverlay = new RotationGestureOverlay(map);
        rotationOverlay.setEnabled(true);
        map.setMultiTouchControls(true);
        map.getOverlays().add(rotationOverlay);
        map.setHorizontalMapRepetitionEnabled(false);
        map.setVerticalMapRepetitionEnabled(false);


        Marker markers = new Marker(map);
        Drawable d = ContextCompat.getDrawable(context, R.drawable.map_flags);
        markers.setIcon(d);
        markers.setInfoWindow(null);
        markers.setAnchor(0.5f, 0.5f);
    }

    public static void zoomToFit(MapView map, GeoPoint a, GeoPoint b, Context context) {

        MapTileProviderBase t1 = map.getTileProvider();
        org.osmdroid.api.IMapController mapCtrl = map.getController();
        // The arithmetic midpoint of latitude and longitude. This is inaccurate across the
        // antimeridian.
        GeoPoint center = new GeoPoint((b.getLatitude() + a.getLatitude()) / 2,  (b.getLongitude() + a.getLongitude()) / 2);

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        double screenWidth = dm.widthPixels;
        GeoPoint p1 = new GeoPoint(a.getLatitude(), a.getLongitude());
        double mapWidth = p1.distanceToAsDouble(b);
        // Example: points 10 km apart on a 1080 px wide screen give about 9.26 m per pixel.
        double metersPerPixel = mapWidth / screenWidth;

        int zoom = findZoomForDistance(center.getLatitude(), metersPerPixel, t1.getMaximumZoomLevel(), t1.getMinimumZoomLevel());
        mapCtrl.setZoom(zoom);
        mapCtrl.setCenter(center);
    }

    // Converts a geodetic point to planar x/y on a sphere
    public static double[] toPlanarCoords(GeoPoint point) {

        double r = 6371000;// ~Earth radius in meters

        double lat = 90.0 - point.getLatitude(); // colatitude

        // Spherical-to-Cartesian conversion with the z axis dropped, so it approximates a plane
        // only over short spans.
        double x = r * Math.sin(Math.toRadians(lat)) * Math.cos(Math.toRadians(point.getLongitude()));
        double y = r * Math.sin(Math.toRadians(lat)) * Math.sin(Math.toRadians(point.getLongitude()));

        double[] data = {x, y};
        return data;
    }

    public static float perpendicularDistance(double[] ptrPt, double[] ptrA, double[] ptrB) {

        // A vertical segment (equal x) gives an infinite or NaN slope. The result is then not a
        // usable distance.
        float slope = (float)((ptrB[1] - ptrA[1]) / (ptrB[0] - ptrA[0]));
        float b = (float)(ptrA[1] - slope * ptrA[0]);
        return (float)Math.abs((slope * ptrPt[0] - ptrPt[1] + b) / Math.sqrt(slope * slope + 1));
    }

    /**
     * Recursive Douglas-Peucker-style reduction that keeps points and their accuracies paired by
     * index. The chord is measured from index 1, not 0. Lists with fewer than 4 points skip the
     * scan and keep only both ends.
     */
    public static TrackData simplifyTrack(TrackData track, int tolerance){

        float dmax = 0;
        int index = 0;
        int end = track.points.size() - 1;

        for (int i = 2; i < end; i++) {

            double[] tt0 = toPlanarCoords(track.points.get(1));
            double[] tt1 = toPlanarCoords(track.points.get(end));
            double[] tt2 = toPlanarCoords(track.points.get(i));
            float d = perpendicularDistance(tt2, tt0, tt1);

            if (d > dmax) {
                index = i;
                dmax = d;
            }
        }

        List<GeoPoint> resultList = new ArrayList<GeoPoint>();
        List<Float> resultAccList = new ArrayList<Float>();

        if (dmax > tolerance) {

            // Both halves are subList views of the input, so the input lists must not be modified
            // structurally during recursion.
            TrackData track1 = new TrackData(track.points.subList(0,index), track.elevations.subList(0,index));
            TrackData track2 = new TrackData(track.points.subList(index,end + 1), track.elevations.subList(index, end + 1));

            TrackData recResults1 = simplifyTrack(track1, tolerance);
            TrackData recResults2 = simplifyTrack(track2, tolerance);

            resultList.addAll(recResults1.points.subList(0,recResults1.points.size()));
            resultList.addAll(recResults2.points.subList(0,recResults2.points.size()));

            resultAccList.addAll(recResults1.elevations.subList(0,recResults1.elevations.size()));
            resultAccList.addAll(recResults2.elevations.subList(0,recResults2.elevations.size()));

        } else {

            // Empty input fails here, since end is -1.
            resultList.add(track.points.get(0));
            resultList.add(track.points.get(end));

            resultAccList.add(track.elevations.get(0));
            resultAccList.add(track.elevations.get(end));
        }

        TrackData result = new TrackData(resultList, resultAccList);
        return result;
    }

    /**
     * Same reduction as simplifyTrack, without accuracies.
     */
    public static List<GeoPoint> simplifyPoints(List<GeoPoint> points, int tolerance) {

        float dmax = 0;
        int index = 0;
        int end = points.size() - 1;

        for (int i = 2; i < end; i++) {

            double[] tt0 = toPlanarCoords(points.get(1));
            double[] tt1 = toPlanarCoords(points.get(end));
            double[] tt2 = toPlanarCoords(points.get(i));
            float d = perpendicularDistance(tt2, tt0, tt1);

            if (d > dmax) {
                index = i;
                dmax = d;
            }
        }

        List<GeoPoint> resultList = new ArrayList<GeoPoint>();

        if (dmax > tolerance) {

            List<GeoPoint> arrayList1 = simplifyPoints(points.subList(0,index), tolerance);
            List<GeoPoint> arrayList2 = simplifyPoints(points.subList(index,end + 1), tolerance);

            resultList.addAll(arrayList1.subList(0,arrayList1.size()));
            resultList.addAll(arrayList2.subList(0,arrayList2.size()));
        } else {
            resultList.add(points.get(0));
            resultList.add(points.get(end));
        }

        return resultList;
    }

    /**
     * An accuracy of 0 returns the data unchanged. The paired version runs only when the accuracy
     * list matches the points one for one.
     */
    public static TrackData buildRoute(int accuracy, List<GeoPoint> rawData, List<Float> accData) {

        TrackData newData = new TrackData(rawData, accData);

        if(accuracy != 0) {

            boolean showSensorData = (accData != null && rawData.size() == accData.size());

            if(showSensorData)
                newData = simplifyTrack(newData, accuracy);
            else
                newData.points = simplifyPoints(newData.points, accuracy);
        }

        return newData;
    }

    public static org.osmdroid.util.BoundingBox drawTrackOverlay(List<GeoPoint> rawData,
                                       List<Float> accData, String title, float hue,
                                       MapView map, Marker startPoint, Marker endPoint,
                                       Context context) {

        map.setVisibility(View.VISIBLE);
        String sentWeight = PrefsUtils.getPrefString(map.getContext(), "key_route_acc", "2");
        int lowResMode = 0;

        // Tracks of 60 points or fewer are never simplified. A non-numeric preference throws
        // NumberFormatException.
        if(rawData.size() > 60)
            lowResMode = Integer.parseInt(sentWeight);

        TrackData route = buildRoute(lowResMode, rawData, accData);

        // Needs at least one point after simplification, or get(0) throws.
        startPoint.setPosition(route.points.get(0));
        endPoint.setPosition(route.points.get(route.points.size() - 1));

        RouteDrawer drawer = new RouteDrawer(map, route.points, route.elevations, title,
                    startPoint, endPoint, context, null);

        drawer.draw(hue, true);
        org.osmdroid.util.BoundingBox mapBounds = drawer.getBounds();
        map.invalidate();

        map.refreshDrawableState();
        return mapBounds;
    }

    /**
     * Draws in place on the given mutable bitmap: a top banner, three text lines, a bottom banner,
     * and two icons in the corners, each 16 px from the edges.
     */
    public static void drawShareCard(Context context, Bitmap image, String text1, String text2, String text3){

        Canvas canvas = new Canvas(image);
        Paint paint = new Paint();
        paint.setColor(context.getColor(R.color.white));
        paint.setTextSize(55);

        Paint heading = new Paint();
        heading.setColor(context.getColor(R.color.white));
        heading.setTextSize(85);

        Paint bannerPaint = new Paint();
        bannerPaint.setColor(context.getColor(R.color.white));
        bannerPaint.setTextSize(85);
        bannerPaint.setColor(context.getColor(R.color.a_intro_result_det));

        Typeface typeface;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            typeface = ResourcesCompat.getFont(context, R.font.rale_bold);
        } else {
            typeface = Typeface.DEFAULT_BOLD;
        }
        paint.setTypeface(typeface);
        heading.setTypeface(typeface);

        // ascent() is negative, so the top banner starts slightly above the bitmap edge.
        float y1 = bannerPaint.ascent();
        float bannerHeight = 177 + 10;
        fillRect(canvas, 0, y1, canvas.getWidth(), bannerHeight, bannerPaint);

        float xIndent = 50;
        float yPos = 50;
        canvas.drawText(text1, xIndent, yPos, paint);
        canvas.drawText(text2, xIndent, yPos + 60, paint);
        canvas.drawText(text3, xIndent, yPos + 120, paint);


        heading.descent();
        heading.ascent();
        int height = canvas.getHeight();

        Bitmap appIcon = IconUtils.createIcon(context, R.drawable.ic_launcher, 256, 256);
        Bitmap logo = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo1);
        fillRect(canvas, 0, (int)(height - 234.0), canvas.getWidth(), height, bannerPaint);

        double scale = 0.35;
        double resizedWidth = appIcon.getWidth() * scale;
        double resizedHeight = appIcon.getHeight() * scale;

        double resizedLogoWidth = logo.getWidth() * scale;
        double resizedLogoHeight = logo.getHeight() * scale;

        Bitmap smallIcon = Bitmap.createScaledBitmap(appIcon, (int) resizedWidth, (int) resizedHeight, true);
        Bitmap smallLogo = Bitmap.createScaledBitmap(logo, (int) resizedLogoWidth, (int) resizedLogoHeight, true);

        canvas.drawBitmap(smallIcon, canvas.getWidth() - smallIcon.getWidth() - 16, height - smallIcon.getHeight() - 16, null);
        canvas.drawBitmap(smallLogo, 16, canvas.getHeight() - smallLogo.getHeight() - 16, null);
    }
}
