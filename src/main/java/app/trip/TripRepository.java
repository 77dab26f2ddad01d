package app.trip;

import stats.Stats;
import trip.GeocacheLog;
import gpx.Track;
import gpx.TrackLayer;
import gpx.TrackPoint;
import gpx.TrackSegment;

import altitude.alarm.erol.apps.recording.ImagePointDoc;

import android.content.Context;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import app.catalog.Trip;
import app.geo.TrailUtils;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.osmdroid.util.GeoPoint;

/**
 * Static helpers that read, extend and rewrite the trip JSON file. Every method reloads the whole
 * file and writes the whole document back, so two calls running at once can lose one of the
 * updates.
 */
public class TripRepository extends AppCompatActivity {
    /**
     * Appends a map-area draft to the "trip" array and returns the new element, or null when the
     * file can't be read or parsed or the write fails.
     */
    public static JSONObject appendDraft(TripDraft draft, Context context) {
        // The file name is joined to the files directory with no separator, so the file sits next
        // to that directory rather than inside it.
        String path = context.getFilesDir().getPath() + "trip.json";
        JSONObject obj = null;
        String input;
        try {
            input = readFile(path);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        try {
            // Prepare input data
            JSONObject jobj = new JSONObject(input);
            JSONArray trip = jobj.getJSONArray("trip");
            JSONObject element = new JSONObject();
            element.put("title", draft.title);
            // A draft is stored with isRoute 3. createFromTrack and saveTrack store 1, and
            // readRecord falls back to 0.
            element.put("isRoute", 3);
            element.put("timeMillis", System.currentTimeMillis());
            element.put("zoomMin", draft.zoomMin);
            element.put("zoomMax", draft.zoomMax);
            element.put("mapType", draft.mapType);
            JSONArray geoPoints = new JSONArray();

                // points is final and the constructor always fills it, so this branch always runs
                // and writes all four corners.
                if (draft.points != null) {
                    for (int i = 0; i < draft.points.size(); i++) {
                        // Coordinates are stored flat as lat, lon, lat, lon, and parseGeoPoints
                        // reads them back two at a time in the same order.
                        geoPoints.put(draft.points.get(i).getLatitude());
                        geoPoints.put(draft.points.get(i).getLongitude());
                    }
                    element.put("geoPoints", geoPoints);
                }
            trip.put(element);
            // Write the data back to the file
            File myfile = new File(path);
            // FileWriter truncates the file before anything is written, so an exception after this
            // point leaves it empty or partly written.
            Writer output = new BufferedWriter(new FileWriter(myfile));
            jobj.put("trip", trip);
            output.write(jobj.toString());
            output.close();
            obj = element;

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return obj;
    }

    /**
     * Builds the JSON element for a record and appends it to the "trip" array of the file at
     * trip.filePath. The file is written only when saveNow is true. Returns the element, or null
     * on a read, parse or write failure.
     */
    public static JSONObject recordToJson(TripRecord trip, boolean saveNow) {
        String path = trip.filePath;
        JSONObject obj = null;

        String input;

        try {
            input = readFile(path);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        try {
            String tmpId = trip.id;

            // A null id or a single-space id gets the current time in milliseconds, so two records
            // built within the same millisecond get the same id.
            if (trip.id == null || trip.id.equals(" ")) {
                tmpId = String.valueOf(System.currentTimeMillis());
            }

            // Prepare input data
            JSONObject jobj = new JSONObject(input);
            JSONArray tripArray = jobj.getJSONArray("trip");
            JSONObject element = new JSONObject();
            element.put("title", trip.title);
            element.put("elev", trip.elevation);
            element.put("tripTime", trip.tripTime);
            element.put("latLon", trip.latLon);
            element.put("id", tmpId);
            element.put("alt", trip.altitude);
            element.put("lat", trip.latitude);
            element.put("lon", trip.longitude);
            element.put("isRoute", trip.isRoute);
            element.put("author", trip.author);
            element.put("elevationM", trip.elevationM);
            // Rounds down to two decimals, for example 12.3456 becomes 12.34.
            element.put("gDistanceMetric", Math.floor(trip.gDistanceMetric * 100) / 100);
            element.put("diffSec", trip.diffSec);
            element.put("actType", trip.actType);
            element.put("version", trip.version);
            element.put("description", trip.description);
            element.put("country_code", trip.countryCode);
            // getStartPoint is the first geo point, or (0, 0) when the record has none.
            element.put("start_lat", TripRecord.getStartPoint(trip).getLatitude());
            element.put("start_lon", TripRecord.getStartPoint(trip).getLongitude());
            element.put("fileName", trip.fileName);
            element.put("ownerId", trip.ownerId);
            // imagePoints is stored as the list object itself, so how it serializes is decided by
            // the JSON library.
            if(trip.imagePoints != null && trip.imagePoints.size() > 0){
                element.put("imagePoints", (Object) trip.imagePoints);
            }
            // timeMillis is written only for records without real time. A zero value is replaced
            // by the current time.
            if (!trip.hasRealTime) {
                if (trip.timeMillis != 0) {
                    element.put("timeMillis", trip.timeMillis);
                } else {
                    element.put("timeMillis", System.currentTimeMillis());

                }
            }
            element.put("totalTimeSec", trip.totalTimeSec);
            JSONArray scalars = new JSONArray();
            JSONArray geoPoints = new JSONArray();
            if (trip.scalars != null) {
                for (int i = 0; i < trip.scalars.size(); i++) {
                    scalars.put(trip.scalars.get(i));
                }
                element.put("scalars", scalars);
            }

            if (trip.geoPoints != null) {

                for (int i = 0; i < trip.geoPoints.size(); i++) {
                    // Uses the same flat lat, lon pairing as appendDraft.
                    geoPoints.put(trip.geoPoints.get(i).getLatitude());
                    geoPoints.put(trip.geoPoints.get(i).getLongitude());
                }
                element.put("geoPoints", geoPoints);
            }
            element.put("dist", trip.distanceText);
            element.put("duration", trip.duration);
            tripArray.put(element);

            // When saveNow is false the element is still built and returned, but the file is left
            // unchanged.
            if (saveNow) {
                // Write the data back to the file
                File myfile = new File(path);
                Writer output = new BufferedWriter(new FileWriter(myfile));
                jobj.put("trip", tripArray);
                output.write(jobj.toString());
                output.close();
            }
            obj = element;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return obj;
    }

    /**
     * Turns the first layer of a track into a stored trip and returns it as a Trip. Returns null
     * when there are fewer than 3 points.
     */
    public static Trip createFromTrack(Track trackComponent, String filePath, Context con) {
        NumberFormat myFormat = NumberFormat.getInstance();
        myFormat.setMaximumFractionDigits(3);
        String[] trackName = new String[1];
        // trackName is a one-slot array so collectPoints can hand back the layer name as well as
        // the points.
        List<TrackPoint> locations = collectPoints(trackComponent, trackName);

        if (locations == null || locations.size() < 3)
            return null;

        List<GeoPoint> geoPoints = new ArrayList<GeoPoint>();
        List<Float> scalars = new ArrayList<Float>();
        GeoPoint first = new GeoPoint(locations.get(0).getLatitude(), locations.get(0).getLongitude());
        float totalDist = 0;
        // Starting at -500 means a track with no elevations reports "-500m".
        int max = -500;
        // The previous point starts at the first point, so the first step adds a distance of zero.
        GeoPoint previous = new GeoPoint(locations.get(0).getLatitude(), locations.get(0).getLongitude());

        for (TrackPoint gp : locations) {
            GeoPoint cur = new GeoPoint(gp.getLatitude(), gp.getLongitude());
            geoPoints.add(cur);
            totalDist += cur.distanceToAsDouble(previous);
            previous = cur;
            if (gp.getElevation() != null) {
                // Only points that have an elevation add a scalar, so scalars can be shorter than
                // geoPoints and the two lists are not aligned by index.
                scalars.add(gp.getElevation().floatValue());
                if (gp.getElevation().floatValue() > max)
                    max = (int) gp.getElevation().floatValue();
            }
        }

        int[] scalers = Stats.Companion.computeStats(scalars);
        int maxMetricHeight = scalers[0];

        String latLon = myFormat.format(first.getLatitude()) + ", " + myFormat.format(first.getLongitude());

        // estimated time at 3.333 m/s
        int totalTimeSec = (int) (totalDist / 3.333);
        int hr = totalTimeSec / 3600;
        int rem = totalTimeSec - hr * 3600;
        int mn = rem / 60;
        int sec = rem - mn * 60;
        String cc = TrailUtils.getCountryCode2(first.getLatitude(), first.getLongitude(), con);
        String title = trackName[0];
        String elevation = max + "m";
        String elevationM = maxMetricHeight + "m";
        String timeStr = currentTimestamp();
        double lat = first.getLatitude();
        double lon = first.getLongitude();
        String duration = hr + ":" + mn + ":" + sec;
        int isRoute = 1;
        String author = "";
        double totalTime = 0;
        int actType = 2;
        boolean metricUnit = true;
        double conversion = 1;

        // Add to JSON
        TripRecord sampleTripRecord = new TripRecord(title, "", elevation, elevationM, "m", timeStr, lat, lon, conversion, latLon, totalDist / 1000,
                duration, scalars, geoPoints, filePath, isRoute, null, author, maxMetricHeight, totalTimeSec,
                actType, "", totalTime, metricUnit, cc, "", 0, null);

        JSONObject tr = TripRepository.recordToJson(sampleTripRecord, true);
        // recordToJson returns null on failure, and requireNonNull turns that into a
        // NullPointerException here.
        return new Trip(Objects.requireNonNull(tr), -1);
    }

    /**
     * Joins every segment of the first layer into one list. Any other layers are ignored.
     */
    public static List<TrackPoint> collectPoints(Track trackComponent, String[] trackName) {
        List<TrackPoint> locations = new ArrayList<>();

        // only the first layer is read; no layer gives null
        for (TrackLayer tl : trackComponent.getLayers()) {
            for (int i = 0; i < tl.getSegments().size(); i++) {
                // Set inside the segment loop, so a layer with no segments leaves trackName[0]
                // unset and returns an empty list.
                trackName[0] = tl.getName();
                locations.addAll(((TrackSegment) tl.getSegments().get(i)).getPoints());
            }
            return locations;
        }
        return null;
    }

    private static String currentTimestamp() {
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US);
        return sdf.format(new Date());
    }

    /**
     * Reads flat lat, lon pairs. An odd length or a bad value ends the loop early and returns the
     * points parsed up to that point.
     */
    public static ArrayList<GeoPoint> parseGeoPoints(JSONArray jArray) {
        ArrayList<GeoPoint> list = new ArrayList<GeoPoint>();
        try {

            for (int i = 0; i < jArray.length(); i = i + 2) {
                double lat = jArray.getDouble(i);
                double lon = jArray.getDouble(i + 1);
                GeoPoint gp = new GeoPoint(lat, lon);
                list.add(gp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Stops at the first value that is not numeric and keeps the values read before it.
     */
    public static ArrayList<Float> parseScalars(JSONArray jArray) {
        ArrayList<Float> list = new ArrayList<>();
        try {

            for (int i = 0; i < jArray.length(); i++) {
                float f = (float) jArray.getDouble(i);
                list.add(f);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Throws when the file has no "trip" array or the index is out of range. Returns null only
     * when loadJson returns null.
     */
    public static JSONObject getTripAt(Context con, int index) throws JSONException {
        JSONObject trips = Trip.loadJson(con);
        JSONArray trip = null;
        JSONObject retObject = null;
        if (trips != null) {
            trip = trips.getJSONArray("trip");
            retObject = trip.getJSONObject(index);
        }
        return retObject;
    }

    public static Map<String, Object> toMap(JSONObject object) throws JSONException {
        Map<String, Object> map = new HashMap<>();
        Iterator keysItr = object.keys();
        while (keysItr.hasNext()) {
            String key = (String) keysItr.next();
            map.put(key, object.get(key));
        }
        return map;
    }

    /**
     * Reads a single-trip document whose "trip" key is an object, not an array. Missing keys take
     * the defaults shown. Any failure returns null.
     */
    public static TripRecord readRecord(InputStream inputStream, String filePath, String fileName) {
        TripRecord one = null;

        try {
            char[] buffer = new char[1024];
            StringBuilder out = new StringBuilder();
            Reader in = new InputStreamReader(inputStream, StandardCharsets.UTF_8);
            for (; ; ) {
                int rsz = in.read(buffer, 0, buffer.length);
                if (rsz < 0)
                    break;
                out.append(buffer, 0, rsz);
            }
            JSONObject obj = new JSONObject(out.toString());
            JSONObject mapObj = (JSONObject) obj.get("trip");

            String latLon = mapObj.has("latLon") ? mapObj.getString("latLon") : "n/a";
            String title = mapObj.has("title") ? mapObj.getString("title") : "n/a";
            String altitude = mapObj.has("alt") ? mapObj.getString("alt") : "n/a";
            String elevation = mapObj.has("elev") ? mapObj.getString("elev") : "0";
            double lat = mapObj.has("lat") ? mapObj.getDouble("lat") : 0.0;
            double lon = mapObj.has("lon") ? mapObj.getDouble("lon") : 0.0;
            String duration = mapObj.has("duration") ? mapObj.getString("duration") : "n/a";
            String dist = mapObj.has("dist") ? mapObj.getString("dist") : "n/a";
            String timeStr = mapObj.has("tripTime") ? mapObj.getString("tripTime") : "n/a";
            int isRoute = mapObj.has("isRoute") ? mapObj.getInt("isRoute") : 0;
            String author = mapObj.has("author") ? mapObj.getString("author") : "";
            int heights = mapObj.has("elevationM") ? mapObj.getInt("elevationM") : -1;
            JSONArray jScalars = (mapObj.has("scalars")) ? mapObj.getJSONArray("scalars") : null;
            JSONArray geoPoints = (mapObj.has("geoPoints")) ? mapObj.getJSONArray("geoPoints") : null;

            ArrayList<Float> scalars = null;
            ArrayList<GeoPoint> gps = null;

            if (jScalars != null) {
                scalars = parseScalars(jScalars);
            }
            if (geoPoints != null) {
                gps = parseGeoPoints(geoPoints);
            }
            float distM = mapObj.has("gDistanceMetric") ? (float) mapObj.getDouble("gDistanceMetric") : -1;
            double diffSec = mapObj.has("diffSec") ? mapObj.getDouble("diffSec") : -1;
            double totalTimeSec = mapObj.has("totalTimeSec") ? mapObj.getDouble("totalTimeSec") : 0;
            int actType = mapObj.has("actType") ? mapObj.getInt("actType") : -1;
            String description = mapObj.has("description") ? mapObj.getString("description") : "";
            String version = mapObj.has("version") ? mapObj.getString("version") : "";
            String cc = mapObj.has("country_code") ? mapObj.getString("country_code") : "";
            String unit = "m";
            String id = mapObj.has("id") ? mapObj.getString("id") : null;
            long timeMillis = mapObj.has("timeMillis") ? mapObj.getLong("timeMillis") : 0;

            // A fileName passed in by the caller wins over the one stored in the file.
            if (mapObj.has("fileName") && fileName == null) {
                fileName = mapObj.getString("fileName");
            }

            TripRecord  sampleTripRecord = new TripRecord(title, description, altitude, elevation, unit, timeStr, lat, lon, 1.0, latLon, distM,
                    duration, scalars, gps, filePath, isRoute, id, author, heights, diffSec, actType, version, totalTimeSec, false, cc, fileName, timeMillis, null);
            // Overrides the text the constructor builds, so the stored "dist" string is shown as
            // it was saved.
            sampleTripRecord.distanceText = dist;
            one = sampleTripRecord;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return one;
    }

    /**
     * Reads one character at a time through the buffer. The reader is not closed if a read throws.
     */
    private static String readFile(String path) throws IOException {
        StringBuilder geoJsonBuilder = new StringBuilder();
        BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(path), "utf8"));

        while (true) {
            int x = br.read();
            if (x == -1) break;
            geoJsonBuilder.append((char) x);
        }
        br.close();
        return geoJsonBuilder.toString();
    }

    /**
     * Removes the trip at index and rewrites the file. An index out of range leaves the array
     * unchanged.
     */
    public static void removeTrip(int index, String path) {
        String input;
        try {
            input = readFile(path);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        try {
            JSONObject obj = new JSONObject(input);
            JSONArray arr = obj.getJSONArray("trip");
            arr.remove(index);
            File myfile = new File(path);
            Writer output = new BufferedWriter(new FileWriter(myfile));
            obj.put("trip", arr);
            output.write(obj.toString());
            output.close();
        } catch (JSONException | IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores a recorded track using timeSec as both diffSec and totalTimeSec. Throws when
     * geoPoints is empty.
     */
    public static void saveTrack(List<GeoPoint> geoPoints, List<Float> altitudes, String overlayTitle, Context con, float totalDist, String duration, int timeSec) {
        GeoPoint first = new GeoPoint(geoPoints.get(0).getLatitude(), geoPoints.get(0).getLongitude());
        String path = con.getFilesDir().getPath() + "trip.json";
        NumberFormat myFormat = NumberFormat.getInstance();
        String latLon = myFormat.format(first.getLatitude()) + ", " + myFormat.format(first.getLongitude());
        int elevationM = 0;
        int isRoute = 1;

        // Stats need at least two altitudes. Otherwise the elevation stays 0.
        if (altitudes != null && altitudes.size() > 1) {
            int[] scalers = Stats.Companion.computeStats(altitudes);
            elevationM = scalers[0];
        }
        String cc = TrailUtils.getCountryCode2(first.getLatitude(), first.getLongitude(), con);

        String unit = "m";
        double lat = first.getLatitude();
        double lon = first.getLongitude();

        // Add to JSON. The track has no save time of its own, so recordToJson stamps it with the
        // current time (timeMillis), which dates it in the history and the weekly stats.
        boolean hasRealTime = false;
        String version = "";
        String author = "";
        double conversion = 1;

        TripRecord sampleTripRecord = new TripRecord(overlayTitle, "", "", elevationM + "m", unit, currentTimestamp(), lat, lon, conversion, latLon, totalDist,
                duration, altitudes, geoPoints, path, isRoute, null, author, elevationM, timeSec, 0, version, timeSec, hasRealTime, cc, "", 0, null);
        TripRepository.recordToJson(sampleTripRecord, true);
    }

    /**
     * Returns null when there are no points to draw.
     */
    @Nullable
    public static GeocacheLog toRouteOverlay(TripRecord tr) {
        if (tr.geoPoints == null || tr.geoPoints.isEmpty())
            return null;

        GeocacheLog ro = new GeocacheLog(0d);
        ro.firstPoint = tr.geoPoints.get(0);
        ro.setPoints(tr.geoPoints);
        ro.altitudes = tr.scalars;
        ro.setName(tr.title);
        ro.distance = tr.diffSec;
        // Replaces the first-point position set above with the stored lat/lon.
        ro.firstPoint = new GeoPoint(tr.latitude, tr.longitude);
        ro.setLength(tr.elevationM);
        ro.setSpeed(tr.gDistanceMetric);
        ro.iconIndex = tr.actType;
        ro.setFileName(tr.fileName);
        return ro;
    }

    /**
     * Holds a map area as its four corners, running NE, SE, SW, NW.
     */
    public static class TripDraft {
        public final List<LatLng> points = new ArrayList<>();
        public final int zoomMin;
        public final int zoomMax;
        public final int mapType;
        public String title;

        public TripDraft(String title, LatLngBounds pos, int min, int max, int mapType) {
            points.add(new LatLng(pos.getLatNorth(), pos.getLonEast()));
            points.add(new LatLng(pos.getLatSouth(), pos.getLonEast()));
            points.add(new LatLng(pos.getLatSouth(), pos.getLonWest()));
            points.add(new LatLng(pos.getLatNorth(), pos.getLonWest()));
            this.title = title;
            this.zoomMin = min;
            this.zoomMax = max;
            this.mapType = mapType;
        }
    }

    public static class TripRecord {
        public final String altitude;
        public final String elevation;
        public final String unit;
        public final String tripTime;
        public final double latitude;
        public final double longitude;
        public final double scale;
        public final String latLon;
        public final float gDistanceMetric;
        public final String duration;
        public final List<Float> scalars;
        public final List<GeoPoint> geoPoints;
        public final String filePath;
        public final int isRoute;
        public final String id;
        public final int elevationM;
        public final double diffSec;
        public final double totalTimeSec;
        public final String version;
        public final boolean hasRealTime;
        public final String countryCode;
        private final GeoPoint startPoint;
        public final List<ImagePointDoc> imagePoints;
        public final long timeMillis;
        public String title;
        public String distanceText;
        public String author;
        public String description;
        public int actType;
        public String fileName;
        /** The account whose server trail this is (set when it is downloaded from the account), or null. */
        public String ownerId;

        /**
         * Takes ownership of the passed lists without copying them.
         */
        public TripRecord(String title, String description, String altitude, String elevation,
                          String unit, String tripTime, double latitude, double longitude,
                          double scale, String latLon, float gDistanceMetric, String duration,
                          List<Float> scalars, List<GeoPoint> geoPoints, String filePath,
                          int isRoute, String id, String author, int elevationM, double diffSec,
                          int actType, String version, double totalTimeSec, boolean hasRealTime,
                          String countryCode, String fileName, long timeMillis, List<ImagePointDoc> imagePoints) {
            NumberFormat myFormat = NumberFormat.getInstance();
            myFormat.setMaximumFractionDigits(2);

            this.title = title;
            this.altitude = altitude;
            this.elevation = elevation;
            this.unit = unit;
            this.tripTime = tripTime;
            this.latitude = latitude;
            this.longitude = longitude;

            this.scale = scale;
            this.latLon = latLon;
            this.gDistanceMetric = gDistanceMetric;
            this.duration = duration;
            this.scalars = scalars;
            this.geoPoints = geoPoints;
            this.filePath = filePath;
            this.isRoute = isRoute;
            this.id = id;
            this.elevationM = elevationM;
            this.diffSec = diffSec;
            this.totalTimeSec = totalTimeSec;
            this.version = version;
            this.description = description;
            this.author = author;
            this.actType = actType;
            this.hasRealTime = hasRealTime;
            // A null country code is stored as an empty string.
            this.countryCode = countryCode != null ? countryCode : "";
            this.startPoint = geoPoints != null && geoPoints.size() > 0 ? geoPoints.get(0) : new GeoPoint(0, 0);
            this.fileName = fileName;
            this.timeMillis = timeMillis;
            String distanceUnit = "km";
            // Any scale other than exactly 1 is labelled miles.
            if (scale != 1)
                distanceUnit = "mi";

            // For example, 12.345 with scale 1 gives "12.35km", depending on the default locale.
            this.distanceText = myFormat.format(gDistanceMetric * scale) + distanceUnit;
            this.imagePoints = imagePoints;
        }

        static GeoPoint getStartPoint(TripRecord in) {
            return in.startPoint;
        }

        public void refreshImageNames(String elevation, boolean metricUnit){
            if(imagePoints != null) {
                int index = 0;
                for (ImagePointDoc imagePoint: imagePoints){
                    imagePoint.refreshName(elevation, metricUnit, index);
                    ++index;
                }
            }
        }
    }
}
