package app.catalog;

import app.geo.TrailUtils;
import app.trip.Calibration;
import app.trip.TripRepository;

import android.content.Context;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.osmdroid.util.GeoPoint;

/**
 * One entry of the trip JSON file. Every field keeps its "n/a" or -1 default when its key is
 * absent.
 */
public class Trip {
    public static final int TYPE_NOTYPE = 0;
    public static final int TYPE_TRACK = 1;
    public static final int TYPE_OFFLINE_MAP = 3;

    public String fileName = "";
    public int daysLeft = 0;
    public int zoomMin = -1;
    public int zoomMax = -1;
    public int mapType = -1;
    public String totalTime = "";

    public String altitude = "n/a";
    public String elevation = "n/a";
    public String tripTime = "n/a";
    public String latLon = "n/a";
    public String title = "n/a";
    public String tripId = " ";
    /** Account that owns the trail on the trails server (its trail there is fileName); null for trips of this device. */
    public String ownerId;
    public double diffSec = -1;

    public int totalTimeSec = -1;
    public double distance = -1;
    public double elevationGain = -1;
    public String speed = "n/a";
    public double lat = -1;
    public double lon = -1;
    public Calendar date;
    public List<GeoPoint> geoPoints;
    public List<Float> scalars;
    public String distanceText = "n/a";
    public String durationText = "n/a";

    public int index = -1;
    public int routeType = TYPE_NOTYPE;


    /**
     * A JSONException stops parsing at the failing key. Fields read before it keep their values,
     * later ones keep their defaults, and index also stays -1.
     */
    public Trip(JSONObject trip, int index) {
        try {
            if (trip.has("title")) {
                title = trip.getString("title");
            }
            if (trip.has("alt")) {
                altitude = trip.getString("alt");
            }
            if (trip.has("elev")) {
                elevation = trip.getString("elev");
            }
            if (trip.has("tripTime")) {
                tripTime = trip.getString("tripTime");
            }
            if (trip.has("latLon")) {
                latLon = trip.getString("latLon");
            }
            if (trip.has("id")) {
                tripId = trip.getString("id");
            }
            if (trip.has("lat")) {
                lat = trip.getDouble("lat");
            }
            if (trip.has("lon")) {
                lon = trip.getDouble("lon");
            }
            if (trip.has("dist")) {
                distanceText = trip.getString("dist");
            }
            if (trip.has("duration")) {
                durationText = trip.getString("duration");
            }

            if (trip.has("diffSec")) {
                diffSec = trip.getDouble("diffSec");
            }
            if (trip.has("gDistanceMetric")) {
                distance = trip.getDouble("gDistanceMetric");
            }
            if (trip.has("elevationM")) {
                elevationGain = trip.getInt("elevationM");
            }
            if (trip.has("ownerId")) {
                ownerId = trip.getString("ownerId");
            }
            if (trip.has("fileName")) {
                fileName = trip.getString("fileName");

            }

            // Speed is distance per hour. For example, 12 distance units over 7200 s gives 12 / 2
            // = 6 km/h, and in imperial mode 6 × 0.621371 is about 3.7 mp/h.
            if (distance != -1 && diffSec != -1) {
                String speedUnit = "km/h";
                float factor = 1f;
                if (!UnitSettings.metric) {
                    speedUnit = "mp/h";
                    factor = 0.621371f;
                }
                NumberFormat nf = NumberFormat.getInstance();
                nf.setMaximumFractionDigits(1);
                // A diffSec of 0 makes this divide by zero, and NumberFormat then formats the
                // infinite result.
                speed = nf.format((factor * distance / (diffSec / 3600))) + speedUnit;
            }
            if (trip.has("scalars")) {
                scalars = TripRepository.parseScalars(trip.getJSONArray("scalars"));
            }
            if (trip.has("isRoute")) {
                routeType = trip.getInt("isRoute");
            } else {
                routeType = TYPE_NOTYPE;
            }

            // Only offline maps read zoom, map type and expiry. Other types read the save time as
            // a date instead.
            if (routeType == TYPE_OFFLINE_MAP) {
                if (trip.has("zoomMin")) {
                    zoomMin = trip.getInt("zoomMin");
                }
                if (trip.has("zoomMax")) {
                    zoomMax = trip.getInt("zoomMax");
                }
                if (trip.has("mapType")) {
                    mapType = trip.getInt("mapType");
                }
                long dateInMillis = System.currentTimeMillis();
                if (trip.has("timeMillis")) {
                    // Days until 28 days after the save time, cut toward zero. Saved 10 days ago
                    // gives 18, and saved 30 days ago gives -2.
                    daysLeft = (int) (((trip.getLong("timeMillis") + 28 * 86400000L) - dateInMillis) / 86400000);
                }
            } else {
                // A timeMillis of 0 is treated as no date, and such trips are left out of the
                // weekly stats.
                if (trip.has("timeMillis") && trip.getLong("timeMillis") != 0) {
                    long dateInMillis = trip.getLong("timeMillis");
                    Calendar date = Calendar.getInstance();
                    date.setTime(new Date(dateInMillis));
                    this.date = date;
                }
            }
            if (trip.has("geoPoints")) {
                geoPoints = TripRepository.parseGeoPoints(trip.getJSONArray("geoPoints"));
            }

            if (trip.has("totalTimeSec")) {
                totalTimeSec = trip.getInt("totalTimeSec");
                totalTime = TrailUtils.formatDuration(totalTimeSec);
            }

            this.index = index;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Walks the array from the end, so the newest entries come first. A type of -1 keeps every
     * trip, and any other value keeps only that routeType.
     */
    public static ArrayList<Trip> parseTrips(JSONObject tripFile, int type) {
        ArrayList<Trip> trips = new ArrayList<>();
        JSONArray tripArray = tripFile.optJSONArray("trip") == null ? new JSONArray() : tripFile.optJSONArray("trip");
        for (int i = tripArray.length() - 1; i > 0; i--) {
            try {
                // -1 selects every trip regardless of its type
                if (type == -1) {
                    trips.add(new Trip(tripArray.getJSONObject(i), i));
                } else {
                    Trip trip = new Trip(tripArray.getJSONObject(i), i);
                    if (trip.routeType == type) {
                        trips.add(trip);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return trips;
    }

    /**
     * Returns null, not an empty list, when the file cannot be read or parsed.
     */
    public static ArrayList<Trip> loadTrips(Context context, int type) {
        JSONObject jsonFile = loadJson(context);
        if (jsonFile != null) {
            return parseTrips(jsonFile, type);
        }
        return null;
    }

    /**
     * The id is used directly as the array index.
     */
    public static Trip loadTrip(Context context, int id) throws JSONException {
        JSONObject jsonFile = loadJson(context);
        if (jsonFile != null) {
            JSONArray tripArray = jsonFile.getJSONArray("trip");
            return new Trip(tripArray.getJSONObject(id), id);
        }
        return null;
    }

    public static boolean hasMultipleTrips(Context context) throws JSONException {
        JSONObject jsonFile = loadJson(context);
        return jsonFile != null && jsonFile.getJSONArray("trip").length() > 1;
    }

    public static JSONObject loadJson(Context context) {
        try {
            return new JSONObject(readTripFile(context));
        } catch (JSONException | IOException ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Reads the whole file as UTF-8, one character at a time.
     */
    public static String readTripFile(Context context) throws IOException {
        String pathFileName = context.getFilesDir().getPath();
        pathFileName += "trip.json";
        StringBuilder collection = new StringBuilder();

        BufferedReader reader = new BufferedReader(
                new InputStreamReader(new FileInputStream(pathFileName), "utf8"));
        int symbol;
        while ((symbol = reader.read()) != -1) {
            collection.append((char) symbol);
        }
        reader.close();
        return collection.toString();
    }

    /**
     * Sums distance, elevation and seconds over tracks, skipping index 1. scaleFactor becomes the
     * largest scalar seen in any track with at least two scalars. Returns null when there are no
     * trips.
     */
    public static Calibration computeStats(Context context, boolean withScalars) {
        Calibration calibration = new Calibration();
        List<Trip> tripList = loadTrips(context, -1);
        if (tripList == null || tripList.isEmpty()) {
            return null;
        }
        for (Trip trip : tripList) {
            if (trip.routeType == Trip.TYPE_TRACK && trip.index != 1) {
                calibration.gain += trip.distance;
                calibration.steps += trip.elevationGain;
                calibration.offset += trip.diffSec;
                if (withScalars && trip.scalars != null && trip.scalars.size() > 1) {
                    float tempFactor = calibration.scaleFactor;
                    // These three lines keep a running maximum across trips.
                    calibration.scaleFactor = Collections.max(trip.scalars);
                    calibration.scaleFactor = tempFactor > calibration.scaleFactor ? tempFactor : calibration.scaleFactor;
                }
            }
        }
        return calibration;
    }

    /**
     * Same as computeStats, but limited to trips whose week number and year both match the given
     * calendar.
     */
    public static Calibration computeWeekStats(Context context, boolean withScalars, Calendar week) {
        final Calibration calibration = new Calibration();
        List<Trip> tripList = loadTrips(context, -1);
        if (tripList == null || tripList.isEmpty()) {
            return null;
        }
        for (Trip trip : tripList) {
            if (trip.date == null) {
                continue;
            }
            boolean execute = (trip.date.get(Calendar.WEEK_OF_YEAR) == week.get(Calendar.WEEK_OF_YEAR)) &&
                    (trip.date.get(Calendar.YEAR) == week.get(Calendar.YEAR));
            if (trip.routeType == Trip.TYPE_TRACK && trip.index != 1 && execute) {
                calibration.gain += trip.distance;
                calibration.steps += trip.elevationGain;
                calibration.offset += trip.diffSec;
                if (withScalars && trip.scalars != null && trip.scalars.size() > 1) {
                    float tempFactor = calibration.scaleFactor;
                    calibration.scaleFactor = Collections.max(trip.scalars);
                    calibration.scaleFactor = tempFactor > calibration.scaleFactor ? tempFactor : calibration.scaleFactor;
                }
            }
        }
        return calibration;
    }

}
