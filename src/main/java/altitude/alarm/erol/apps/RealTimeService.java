package altitude.alarm.erol.apps;

import static android.content.ContentValues.TAG;

import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import stats.Stats;

import tracking.TripRecorder;

import app.catalog.Coordinate;
import app.catalog.GeoidModel;
import app.catalog.Trip;

import app.geo.BatteryLogUtils;
import app.geo.PrefsUtils;
import app.geo.TrailUtils;

import navigation.NavigationEngine;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Icon;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Address;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.Task;
import com.mapbox.mapboxsdk.geometry.LatLng;

import org.osmdroid.util.GeoPoint;

import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;

public class RealTimeService extends Service implements SensorEventListener, Stopwatch.TickListener, LocationListener {

    public class LocalBinder extends Binder {
        RealTimeService getService() {
            return RealTimeService.this;
        }
    }

    public static class SignalStatus {
        public final String message;
        public final int level;

        public SignalStatus(String message, int level) {
            this.message = message;
            this.level = level;
        }
    }

    /**
     * Text fields are preformatted for display. Numeric altitudes are in metres, min and max start
     * at the 99999 and -99999 sentinels, and speed is in m/s.
     */
    public static class RealTimeState {
        public String speedText = "";
        public String distanceText = "0";
        public String totalDistanceText = "0";
        public int minAltitude = 99999;
        public int maxAltitude = -99999;
        public String maxAltText = "0";
        public String gainText = "0";
        public String altitudeText = "";
        public int altitude = 0;
        public int verticalAccuracy = -1;
        public String coordText = "";
        public double latitude = 0;
        public double longitude = 0;
        public float bearing = 0;
        public float speed;
        public float rawAltitude;
        public int lastVoiceAlt = 0;
        public String paceText = "0:0";
        public String pressureLabel;
    }

    /**
     * Per-trip recording state. smoothedAltBase uses 99999 as "no baseline yet", and
     * lastRecordedSecond -1 as "no point stored".
     */
    public static class TripState {
        public TripRecorder recorder;
        public int intervalRate;
        public String pressureText;
        public Trip currentTrip;
        final List<Float> altitudes = new ArrayList<>();
        final List<GeoPoint> refPoints = new ArrayList<>();
        public LineChart chart = null;
        public boolean tripStarted = false;
        public int smoothedAltBase = 99999;
        public boolean autoPause = true;
        public boolean recording = false;
        public float distanceM = 0;

        public boolean chartReset = true;
        public boolean needsAltBaseline = true;
        public boolean initialized = false;
        public boolean seaLevelUpdated = false;
        public int gainStart = 0;

        public boolean barometerPending = false;
        public int voiceIntervalSec = 300;
        public int voiceDeltaMeters = 0;
        public boolean voiceEnabled = false;
        public boolean soundsEnabled = false;
        public boolean flag = false;
        public boolean gainEnabled = true;
        public float paceValue = 0f;
        public double gainValue = 0.0;
        GeoInfo geoInfo = new GeoInfo();
        float lastDistance = 0f;
        float distanceMark = 0;
        boolean tripActive = false;
        private float smoothedAltitude;
        private int lastRecordedSecond = -1;
        private boolean barometerPresent = false;
        private boolean seaLevelSet = false;
        NavigationEngine navigation;
    }

    public static class UnitSettings {
        public int manualAltitude;
        SharedPreferences defaultPrefs;
        SharedPreferences appPrefs;
        SharedPreferences.Editor editor;
        final NumberFormat speedFormat = NumberFormat.getInstance();
        final NumberFormat distanceFormat = NumberFormat.getInstance();
        final NumberFormat longDistanceFormat = NumberFormat.getInstance();
        final NumberFormat coordFormat = NumberFormat.getInstance();
        public String altUnit = "m";
        public double altScale = 1.0;
        public String speedUnit = "km/h";
        public TrailUtils.UnitFormatter distanceFormatter = new TrailUtils.UnitFormatter(1.0);
        private String distanceUnit = "km";
        private float distanceFactor = 1.0f;
    }

    public static class GeoInfo {
        public final GeoPoint point = new GeoPoint(0.0, 0.0);
        public String locality;
        public Address address;
        public String countryCode = "US";
    }

    /**
     * One GPS or barometer reading. A sensorAltitude of -1 and altitudeValid of 0 mean no
     * altitude.
     */
    public static class AltitudeSample {
        public int sensorAltitude = -1;
        public String provider = "";
        public double latitude = 0;
        public double longitude = 0;
        public int altitudeValid = 0;
        public float speed;
        public String altitudeText;
        public String pressureText;
        public String sensorAltText;
        public String coordText;
        public String seaLevelText;
        public float rawAltitude;
        public boolean isGps;
        public boolean isValid;
        public int accuracy;
        public int verticalAccuracy;
        public float altitude;
        public float distanceMeters;
        public boolean fromLastLocation;
        public float bearing = 0;
        public int gpsAltitudeInt;
    }

    private static class SilentSubject extends io.reactivex.rxjava3.core.Observable {
        @Override
        protected void subscribeActual(io.reactivex.rxjava3.core.Observer observer) {
        }
    }

    private static float minDistanceMeters = 1.0f;
    private static float minAccuracy = 100;
    public final SilentSubject subject = new SilentSubject();
    private final IBinder binder = new LocalBinder();
    private final String tag = "RealTimeService";
    public float seaLevel = -1;
    double intervalSec = 2;
    boolean geoReady = false;
    private ObservableEmitter<Boolean> bootSource;
    private Observable<Boolean> bootObservable;
    private ObservableEmitter<Boolean> stopSource;
    private Observable<Boolean> stopObservable;
    private ObservableEmitter<RealTimeState> stateSource;
    private Observable<RealTimeState> stateObservable;
    private ObservableEmitter<Boolean> resumeSource;
    private Observable<Boolean> resumeObservable;
    private ObservableEmitter<NavigationEngine.RouteTracker> routeSource;
    private Observable<NavigationEngine.RouteTracker> routeObservable;
    private ObservableEmitter<SignalStatus> signalSource;
    private Observable<SignalStatus> signalObservable;
    public SensorManager sensorManager;
    public Sensor barometer;
    LocalBroadcastManager localBroadcast;
    private TextToSpeech milestoneTts;
    private TextToSpeech clockTts;
    private Configuration configuration;
    private FusedLocationProviderClient fusedClient;
    private LocationManager locationManager;
    private UnitSettings settings;
    private TripState trip;
    private RealTimeState state;
    String pressureText;
    long lastSensorTime;
    private float lastGpsAltitude = -1000;
    private boolean firstFix = true;
    LocationCallback locationCallback;
    private LocationRequest locationRequest;
    public final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // "bm" is the action this service itself broadcasts from onSettingsFailure. Ignoring
            // it keeps the service from reacting to its own messages.
            if (action == null || "bm".equals(action)) {
                return;
            }
            Log.w(TAG, "[ALT@@][RealTime][BroadcastReceiver] message:" + intent.getAction());

            String msg = intent.getStringExtra("initBarometer");
            if (msg == null) {
                return;
            }
            Log.w(TAG, "[ALT@@][RealTime][BroadcastReceiver] message:" + msg);
            // "0" starts the barometer and "1" stops it. Any other value restarts location
            // delivery with a last-known fix first.
            if (msg.equals("0")) {
                Log.w(TAG, "[ALT@@][RealTime][BroadcastReceiver] initBarometer():" + msg);
                initBarometer();
            } else if (msg.equals("1")) {
                Log.w(TAG, "[ALT@@][RealTime][BroadcastReceiver] unregisterBarometer():" + msg);
                if (sensorManager != null) {
                    unregisterBarometer();
                }
            } else {
                requestLastLocation();
                startLocationUpdates();
                Log.w(TAG, "[ALT@@][RealTime][BroadcastReceiver] startLocationUpdates()");
            }
        }
    };
    private LatLng fakeLocation = new LatLng(0, 0);
    Location previousLocation;
    Location pendingLocation;

    private void emitResumeSignal() {
        if (resumeSource != null) {
            resumeSource.onNext(true);
        }
    }

    private void emitStopSignal() {
        if (stopSource != null) {
            stopSource.onNext(true);
        }
    }

    private void emitRealTimeState(RealTimeState state) {
        if (stateSource != null) {
            stateSource.onNext(state);
        }
    }

    private void emitRouteTracker(NavigationEngine.RouteTracker tracker) {
        if (routeSource != null) {
            routeSource.onNext(tracker);
        }
    }

    private void requestLastLocation() {
        if (!hasLocationPermission()) return;
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        fusedClient.getLastLocation()
                .addOnSuccessListener(location -> onLastLocation(location))
                .addOnFailureListener(e -> onLastLocationFailure(e));
    }

    private void handleSensorReading(AltitudeSample sample) {
        state.altitude = sample.sensorAltitude;
        String pressureText = sample.pressureText;
        if (trip.barometerPending) {
            trip.barometerPending = false;
            initBarometer();
        }
        if (pressureText == null) {
            trip.pressureText = "n/a";
        } else {
            int gpsAltitude = sample.gpsAltitudeInt;
            boolean isValidAltitude = sample.isValid;
            trip.pressureText = pressureText;
            state.pressureLabel = trip.pressureText + " mbar";
            // Calibrates sea-level pressure only once, only after a GPS altitude exists (not the
            // -1000 default), and only when a sea level is already known (isValid).
            if (gpsAltitude != -1000 && !trip.seaLevelSet && isValidAltitude) {
                state.altitude = gpsAltitude;
                computeSeaLevel(gpsAltitude);
            }
        }
        // In barometer mode this is the altitude that the trip's points keep.
        trip.smoothedAltitude = state.altitude;
    }

    private boolean updateWeakSignal(AltitudeSample sample) {
        trip.smoothedAltitude = sample.altitude;
        trip.recorder.accuracy = sample.accuracy;
        // A reported accuracy radius equal to or larger than minAccuracy metres counts as a weak
        // signal. A level-1 status is then emitted.
        boolean weakSignal = trip.recorder.accuracy >= minAccuracy;
        if (weakSignal) {
            String message = getString(R.string.text_a_state_weak_signal);
            emitSignalStatus(message, 1);
        }
        logDebug("[ALT@@] [BroadcastReceiver]weakSignal " + weakSignal);
        // Altitude and vertical accuracy are only taken from samples that passed hasValidAltitude.
        if (sample.altitudeValid != 0) {
            state.altitude = (int) trip.smoothedAltitude;
            state.verticalAccuracy = sample.verticalAccuracy;
        }
        if (weakSignal) return true;
        return false;
    }

    private void loadPreferences() {
        String methodValue = settings.defaultPrefs.getString("key_method", "1");
        trip.soundsEnabled = settings.defaultPrefs.getBoolean("key_sounds", false);
        if (methodValue.equals("0")) {
            trip.barometerPending = true;
        }
        trip.voiceEnabled = settings.defaultPrefs.getBoolean("key_voice", false);
        String voiceValue = settings.defaultPrefs.getString("key_voice_values", "300");
        Objects.requireNonNull(voiceValue);
        trip.voiceIntervalSec = Integer.parseInt(voiceValue);
    }

    private void handleReading(AltitudeSample sample) {
        boolean isWeakSignal = false;
        float speedMs;
        // In barometer mode ("0") the GPS accuracy and altitude are not applied, so the barometer
        // stays the altitude source.
        boolean barometerMode = settings.defaultPrefs.getString("key_method", "1").equals("0");
        if (!barometerMode) {
            isWeakSignal = updateWeakSignal(sample);
        }
        speedMs = sample.speed;
        if (speedMs != 0.0) {
            // m/s times 3.6 gives km/h, and distanceFactor converts that to mph. For example, 2
            // m/s gives 7.2 km/h, or about 4.47 mph.
            state.speedText = settings.speedFormat.format((settings.distanceFactor * speedMs * 3.6));
        }
        // Below 0.6 m/s the pace would become huge, so it is shown as "0:0". Otherwise 1000 /
        // distanceFactor / speed is the time per distance unit: at 2.5 m/s, 1000 / 2.5 = 400.
        if (speedMs > 0.6) {
            float secondsPerUnit = (1000.0f / settings.distanceFactor) / speedMs;
            state.paceText = TrailUtils.formatMinutesSeconds(secondsPerUnit);
        } else {
            state.paceText = "0:0";
        }
        // Distance only accumulates while a trip is active, recording is on and the fix carried a
        // valid altitude.
        if (trip.tripActive && trip.recording && sample.altitudeValid != 0) {

            float distanceMeters = sample.distanceMeters;
            trip.lastDistance = distanceMeters;
            trip.distanceM += distanceMeters;
            float totalKm = trip.distanceM / 1000;
            String totalDistance = settings.distanceFormatter.formatLongDistance(totalKm, "", false);
            state.totalDistanceText = totalDistance;
            String widgetDistance = totalDistance + settings.distanceUnit;
            PrefsUtils.putPrefString(this, "widget_dist", widgetDistance);
            // Average speed in km per hour over the stopwatch's active time. For example, 3000 m
            // over 3600 s gives 3.0. With activeSeconds at 0 this divides by zero, which is why
            // navigation only receives it after 0.2 km and a non-zero active time.
            trip.paceValue = (float) (trip.distanceM / 1000.f / (trip.recorder.stopwatch.sessionTotalSeconds / 3600.0));
            if (trip.navigation != null && (totalKm > 0.2) && (trip.recorder.stopwatch.sessionTotalSeconds != 0)) {
                trip.navigation.setSpeed(trip.paceValue);
            }
            if ((trip.distanceM / 1000.f) > 0f) {
                state.distanceText = settings.distanceFormat.format((trip.paceValue * settings.distanceFactor));
            }
        }
        if (sample.coordText != null) {
            // The signal banner is cleared when tracking is healthy or when no trip is running.
            if ((isWeakSignal == false && trip.recorder.active) || trip.tripActive == false) emitSignalStatus("REMOVE", 0);

            state.coordText = sample.coordText;
            double latitude = sample.latitude;
            state.latitude = latitude;
            double longitude = sample.longitude;
            state.longitude = longitude;
            state.bearing = sample.bearing;
            state.speed = sample.speed;

            state.rawAltitude = sample.rawAltitude;
            trip.geoInfo.point.setLatitude(latitude);
            trip.geoInfo.point.setLongitude(state.longitude);
            // The first altitude after a reset becomes the baseline for gain.
            if (trip.needsAltBaseline) {
                trip.smoothedAltBase = state.altitude;
                trip.needsAltBaseline = false;
            }
            // At most one chart and route point is stored per stopwatch clock second. Last-known
            // replays are never stored.
            if (trip.recorder.stopwatch.elapsedTotalSeconds != trip.lastRecordedSecond) {
                if (trip.tripActive && !sample.fromLastLocation && trip.recording) {
                    addGeoPoint(state.altitude);
                    logDebug("offer new msg");
                } else {
                    logDebug("Adding new geoPoint. no 1 " + trip.recording);
                }
            } else {
                logDebug("Adding new geoPoint. no 2");
            }
            PrefsUtils.putPrefString(this, "widget_alt", (int) (state.altitude / settings.altScale) + settings.altUnit);
            state.altitudeText = String.valueOf((int) (state.altitude / settings.altScale));
            logDebug("Adding floatAltTxt " + state.altitudeText);
            updateAltitudeRange();
            // Gain is recomputed only after more than 10 m of new distance, once more than two
            // altitudes exist and a baseline is set (not the 99999 default). The larger of the
            // computed gain and max-minus-baseline is shown.
            if (trip.smoothedAltBase != 99999 && ((trip.distanceM - trip.distanceMark) > 10) && trip.altitudes.size() > 2 && trip.gainEnabled) {
                logDebug("Calc gain: !!");
                trip.distanceMark = trip.distanceM;
                int[] stats = Stats.ScalarStats.calculateGain(trip.altitudes);
                trip.gainStart = stats[0];
                trip.gainValue = ((Math.max(trip.gainStart, state.maxAltitude - trip.smoothedAltBase)) / settings.altScale);
                state.gainText = String.valueOf((int) trip.gainValue);
                state.maxAltText = String.valueOf((int) (state.maxAltitude / settings.altScale));
            }
        }
        // The same RealTimeState object is emitted every time and mutated in place between
        // emissions.
        emitRealTimeState(state);
        emitResumeSignal();

        if (PrefsUtils.getPrefBoolean(this, "dev_enable_logs", false)) {
            Criteria criteria = new Criteria();
            criteria.setAccuracy(Criteria.ACCURACY_FINE);
            criteria.setPowerRequirement(Criteria.POWER_HIGH);
            BatteryLogUtils.writeLogFile("gpsrate.txt", "AC " + sample.accuracy + " VAC " + sample.verticalAccuracy + " ALT " + sample.altitudeText + "\nP " + sample.provider + " BEST " + locationManager.getBestProvider(criteria, false) + " DSUM_T " + state.totalDistanceText, this);
        }
        emitBoundsUpdate();
    }

    /**
     * Widens the running altitude range. minAltitude starts at 99999 and maxAltitude at -99999, so
     * the first reading sets both.
     */
    private void updateAltitudeRange() {
        RealTimeState current = state;
        int maxAltitude = current.maxAltitude;
        int altitude = current.altitude;
        if (maxAltitude < altitude) {
            current.maxAltitude = altitude;
        }
        if (current.minAltitude > altitude) {
            current.minAltitude = altitude;
        }
    }

    private void updateProvider(String provider) {
        boolean fusedEnabled;
        SharedPreferences defaultPrefs = settings.defaultPrefs;
        fusedEnabled = defaultPrefs.getBoolean("fused_or_manager", false);
        // When the fused client is selected, LocationManager is not used at all.
        if (fusedEnabled)
            return;

        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
            logDebug("[ALT@@][RealTime][updateProvider] permission not granted");
            return;
        }
        logDebug(MessageFormat.format("[ALT@@][RealTime][updateProvider] UPDATE_INTERVAL_SEC {0} MIN_DISTANCE {1} MINIMUM_ACCURACY {2}",
                intervalSec, minDistanceMeters, minAccuracy));
        // The interval is converted to milliseconds for LocationManager.
        locationManager.requestLocationUpdates(provider, (long) (intervalSec * 1000.0), minDistanceMeters, this);
    }

    private void emitSignalStatus(String message, int level) {
        if (signalSource != null) {
            signalSource.onNext(new SignalStatus(message, level));
        }
        Log.w(TAG, "[ALT@@][RealTime] updateSignalStatusParams " + message);
    }

    private void initChart() {
        trip.chart = new LineChart(this);
        LineChart chart = trip.chart;
        chart.getDescription().setEnabled(false);
        chart.getXAxis().setValueFormatter(new IntegerAxisFormatter());
        chart.getAxisLeft().setValueFormatter(new IntegerAxisFormatter());
        chart.getAxisRight().setValueFormatter(new IntegerAxisFormatter());
        chart.setScaleEnabled(true);
        chart.setClickable(false);
        chart.setTouchEnabled(false);
        chart.setDragEnabled(false);
        chart.setPinchZoom(false);
        chart.setDrawGridBackground(false);
        chart.getXAxis().setDrawGridLines(false);
        chart.getXAxis().setTextColor(ContextCompat.getColor(this, R.color.CHART_LINE));
        chart.getLegend().setTextColor(ContextCompat.getColor(this, R.color.CHART_LINE));
        chart.getAxisLeft().setDrawGridLines(false);
        chart.getAxisRight().setDrawGridLines(false);
        chart.setBackgroundColor(ContextCompat.getColor(this, R.color.CHART_BACKGROUND));
        LineData data = new LineData();
        data.setValueTextColor(R.color.CHART_LINE);
        chart.setData(data);
        chart.getXAxis().setDrawAxisLine(false);
        chart.getXAxis().setDrawGridLines(false);
        chart.getXAxis().setEnabled(true);
        chart.getXAxis().setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.CHART_LINE));
        chart.getXAxis().setPosition(XAxis.XAxisPosition.TOP);
        chart.getAxisLeft().setDrawGridLines(false);
        chart.getAxisLeft().setDrawAxisLine(false);
        chart.getAxisLeft().setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.CHART_LINE));
        chart.getAxisRight().setEnabled(false);
    }

    private void clockTick() {
        if (!trip.voiceEnabled) {
            return;
        }
        Log.d(tag, "[ALT@@][clockTick] clock s:" + trip.recorder.stopwatch.elapsedTotalSeconds);
        logDebug("bug " + trip.recorder.stopwatch.elapsedTotalSeconds + " " + trip.voiceIntervalSec + " " + trip.recorder.stopwatch.elapsedTotalSeconds);
        // voiceDeltaMeters of 0 turns off altitude-change announcements. Otherwise a change of at
        // least that many metres since the last announcement triggers one.
        int voiceDiff = Math.abs(state.lastVoiceAlt - state.altitude);
        boolean altitudeChanged = false;
        Log.w(TAG, "[ALT@@][clockTick] finalVoiceDiff lastVoiceAlt status:" + state.lastVoiceAlt + "gpsStatRef.curAltM:" + state.altitude);
        if ((trip.voiceDeltaMeters != 0) && (voiceDiff >= trip.voiceDeltaMeters)) {
            state.lastVoiceAlt = state.altitude;
            altitudeChanged = true;
        }
        // Fires when (clockSeconds + 1) is a multiple of voiceIntervalSec. With the default 300,
        // it fires at clockSeconds 299, 599 and so on. Nothing is spoken before the first tick,
        // when tickCount is 0.
        double periodicVoiceS = trip.recorder.stopwatch.elapsedTotalSeconds + 1.0;
        boolean eventBased = altitudeChanged;
        if ((((periodicVoiceS % trip.voiceIntervalSec) == 0.0) || altitudeChanged) && (trip.recorder.stopwatch.elapsedTotalSeconds != 0)) {
            Log.w(TAG, "[ALT@@][clockTick] periodicVoiceS: clock s:" + trip.recorder.stopwatch.elapsedTotalSeconds);
            // The speech engine is created per announcement, and speaking happens in its init
            // callback. The previous engine is stopped and shut down first.
            if (clockTts != null) {
                clockTts.stop();
                clockTts.shutdown();
            }
            clockTts = new TextToSpeech(this, status -> speakPeriodic(eventBased, status));
        }
    }

    private void onSettingsSuccess(LocationSettingsResponse response) {
        emitSignalStatus(getString(R.string.text_a_state_ok), 1);

        startFusedUpdates();
    }

    private void onSettingsFailure(Exception e1) {
        // Only this exception type is forwarded in a "bm" broadcast. Every failure still shows the
        // no-GPS status.
        if (e1 instanceof com.google.android.gms.common.api.ResolvableApiException) {
            Intent intent = new Intent("bm");
            intent.putExtra("bm_type", BarometerService.MessageType.NO_GPS);
            intent.putExtra("exception", e1);
            if (localBroadcast != null) {
                localBroadcast.sendBroadcast(intent);
            }
        }
        emitSignalStatus(getString(R.string.text_a_state_no_gps), 1);
    }

    private void onLastLocation(Location location) {
        Log.i(TAG, "[ALT@@][RealTime] getLastLocation");
        if (location != null) {
            handleGps(location, true);
        }
    }

    private static void onLastLocationFailure(Exception e1) {
        Log.i(TAG, "[ALT@@][RealTime] getLastLocation failure " + e1);
    }

    private void setBootSource(ObservableEmitter<Boolean> source) {
        bootSource = source;
    }

    private void setStopSource(ObservableEmitter<Boolean> source) {
        stopSource = source;
    }

    private void setStateSource(ObservableEmitter<RealTimeState> source) {
        stateSource = source;
    }

    private void setResumeSource(ObservableEmitter<Boolean> source) {
        resumeSource = source;
    }

    private void setRouteSource(ObservableEmitter<NavigationEngine.RouteTracker> source) {
        routeSource = source;
    }

    private void setSignalSource(ObservableEmitter<SignalStatus> source) {
        signalSource = source;
    }

    /**
     * Status 0 is TextToSpeech.SUCCESS. Any other status means the engine failed to start and
     * nothing is spoken.
     */
    private void speakMilestone(int textId, int status) {
        TextToSpeech tts = milestoneTts;
        if (status != 0) {
            return;
        }
        String message = TrailUtils.localizeForTts(tts, textId, this, configuration);
        tts.setPitch(1.0f);
        tts.setSpeechRate(1.0f);
        int result = tts.speak(message, TextToSpeech.QUEUE_FLUSH, null, "e");
        if (result == TextToSpeech.ERROR) {
            Log.e("TTS", "Error in converting Text to Speech!");
        }
    }

    /**
     * Periodic messages flush the queue with the altitude, then queue the total distance and the
     * average speed separated by 1 s silences. Only the last speak result is checked.
     */
    private void speakPeriodic(boolean eventBased, int status) {
        String distanceUnit = getString(settings.distanceFactor == 1f ? R.string.dbl_unit_km : R.string.dbl_unit_mi);
        if (status != TextToSpeech.SUCCESS) {
            return;
        }
        TextToSpeech tts = clockTts;
        tts.setPitch(0.7f);
        tts.setSpeechRate(1.0f);
        String vheight = (settings.altScale != 1 ? "feet" : "meters");

        String altMsg = (int) (state.altitude / settings.altScale) + vheight;
        Log.w(TAG, "[ALT@@][clockTick] finalVoiceDiff status:" + eventBased);
        int result = TextToSpeech.ERROR;
        if (eventBased) {
            String message = getString(R.string.update_voice_changed) + altMsg;
            result = tts.speak(message, TextToSpeech.QUEUE_FLUSH, null, "e");
        } else {
            tts.speak(getString(R.string.update_voice_alt) + altMsg, TextToSpeech.QUEUE_FLUSH, null, "e");
            String distanceDisplay = state.distanceText + settings.speedUnit;
            String message = getString(R.string.update_voice_sum_dst) + settings.longDistanceFormat.format((trip.distanceM / 1000.0f) * settings.distanceFactor) + distanceUnit;
            tts.playSilentUtterance(1000L, TextToSpeech.QUEUE_ADD, null);
            tts.speak(message, TextToSpeech.QUEUE_ADD, null, "e");
            tts.playSilentUtterance(1000L, TextToSpeech.QUEUE_ADD, null);
            message = getString(R.string.update_voice_dst) + distanceDisplay;
            result = tts.speak(message, TextToSpeech.QUEUE_ADD, null, "e");
        }
        if (result == TextToSpeech.ERROR) {
            Log.e("TTS", "Error in converting Text to Speech!");
        }
    }

    private void startFusedUpdates() {
        if (!hasLocationPermission() || locationCallback == null) {
            return;
        }
        logDebug("[ALT@@][RealTime] location getFusedLocationProviderClient");
        int fineLocation = ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION);
        if (fineLocation != PackageManager.PERMISSION_GRANTED) {
            ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        boolean fusedEnabled = settings.defaultPrefs.getBoolean("fused_or_manager", false);
        logDebug("LocationManager [updateProvider] fused? " + fusedEnabled);
        if (fusedEnabled) {
            LocationServices.getFusedLocationProviderClient(this).requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
        }
    }

    private void buildLocationRequest(boolean fastFix) {
        LocationRequest.Builder builder = new LocationRequest.Builder(LocationRequest.PRIORITY_HIGH_ACCURACY,
                (long) (intervalSec * 1000));
        if (fastFix) {
            // With fastFix the second builder setting gets twice the interval, for example 6000 ms
            // for a 3 s interval.
            builder.setMaxUpdateDelayMillis((long) (intervalSec * 1000 * 2));
        }
        builder.setMinUpdateIntervalMillis((long) (intervalSec * 1000));
        builder.setMinUpdateDistanceMeters(minDistanceMeters);
        locationRequest = builder.build();
    }

    private void updateProviderIfPermitted() {
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        logDebug("locationManagerRequest [updateProvider]");
        updateProviderMode();
    }

    private void updateProviderMode() {
        boolean fusedEnabled = settings.defaultPrefs.getBoolean("fused_or_manager", false);
        if (fusedEnabled) {
            return;
        }
        updateGpsProviders();
    }

    private void logDebug(String message) {
        Log.d(tag, message);
    }

    // Barometric formula solved for the sea-level pressure at a known altitude
    private void computeSeaLevel(int sensorAltitude) {
        // Solves the barometric formula h = 44330 * (1 - (p / p0)^(1/5.255)) for p0, the sea-level
        // pressure, using the known altitude. Rearranged, p0 = (p^(1/5.255) * 44330 / (44330 -
        // h))^5.255, which is numerator / denominator here with both signs flipped. For example, p
        // = 1000 mbar at h = 0 gives p0 = 1000. trip.pressureText must already hold a number with
        // a dot decimal; handleSensorReading sets it from a Locale.US format just before calling
        // this.
        double pressureRoot = Math.pow(Float.parseFloat(trip.pressureText), (1 / 5.255));
        double base = 44330.0;
        double numerator = (-base) * pressureRoot;
        double denominator = sensorAltitude - base;
        seaLevel = (float) Math.pow((numerator / denominator), 5.255);
        // The result is persisted so onSensorChanged and onCreate can reload it. seaLevelSet then
        // blocks any further recalibration from GPS in handleSensorReading.
        settings.editor.putFloat("seaLevel", seaLevel);
        settings.editor.apply();
        trip.seaLevelSet = true;
        trip.seaLevelUpdated = true;
    }

    private void initServices() {
        trip.recorder = new TripRecorder(this);
        settings.editor = getSharedPreferences("MyPrefsFile", MODE_PRIVATE).edit();
        applyFormats();
        PackageManager packageManager = getPackageManager();
        trip.barometerPresent = packageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_BAROMETER);

        trip.recorder.stopwatch = new Stopwatch(true, this);
        trip.recorder.stopwatch.start(false);

        settings.appPrefs = getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        try {
            String manualAltitude = settings.defaultPrefs.getString("key_manual_alt", "-1");
            settings.manualAltitude = Integer.parseInt(manualAltitude);
        } catch (Exception e1) {
            Log.e(TAG, "[ALT@@][MainActivity][onCreate] catch wrong key_manual_alt");
        }
        trip.initialized = true;

        initChart();
        loadPreferences();
        loadUnits();
    }

    private void emitBoundsUpdate() {
        if (trip.navigation == null) {
            return;
        }
        GeoPoint position = trip.geoInfo.point;
        if (settings.defaultPrefs.getBoolean("fake_location", false)) {
            position = new GeoPoint(fakeLocation.getLatitude(), fakeLocation.getLongitude());
        }
        trip.navigation.onLocationChanged(position, state.bearing, state.speed, trip.navigation.getSpeed());
        emitRouteTracker(trip.navigation.getRouteTracker());
    }

    private void applyFormats() {
        settings.speedFormat.setMaximumFractionDigits(0);
        settings.distanceFormat.setMaximumFractionDigits(1);
        settings.longDistanceFormat.setMaximumFractionDigits(2);
        settings.coordFormat.setMaximumFractionDigits(4);
        settings.coordFormat.setMinimumFractionDigits(4);
    }

    private void refreshProviders() {
        SharedPreferences defaultPrefs = settings.defaultPrefs;
        boolean fusedEnabled = defaultPrefs.getBoolean("fused_or_manager", false);
        if (fusedEnabled) {
            updateIntervalRate(false);
            return;
        }
        updateGpsProviders();
    }

    private void addChartEntry(int altitudeValue) {
        int dataSetIndex;
        float minutes;
        float displayAltitude;
        LineData data = trip.chart.getData();
        if (data != null) {
            Log.d(TAG, "chart addChartEntry: " + altitudeValue);
            // The Y axis is padded 2 units above the maximum and below the minimum, in display
            // units.
            trip.chart.getAxisLeft().setAxisMaximum((((int) (state.maxAltitude / settings.altScale)) + 2.0f));
            trip.chart.getAxisLeft().setAxisMinimum((((int) (state.minAltitude / settings.altScale)) - 2.0f));
            dataSetIndex = 0;
            if (data.getDataSetByIndex(dataSetIndex) == null) {
                data.addDataSet(createDataSet());
            }
            // X is elapsed minutes, offset by 0.1. For example, 90 s gives 1.6.
            minutes = (float) (trip.recorder.stopwatch.elapsedTotalSeconds / 60.0 + 0.1);
            displayAltitude = (float) (altitudeValue / settings.altScale);
            data.addEntry(new Entry(minutes, displayAltitude), dataSetIndex);
            data.notifyDataChanged();
            trip.chart.notifyDataSetChanged();
            trip.chart.setVisibleXRangeMaximum(150000);
            trip.chart.moveViewToX(data.getEntryCount());
        }
    }

    /**
     * Points are only stored after resetChart has cleared chartReset. handleTripAction sets it to
     * true and then immediately calls resetChart.
     */
    private void addGeoPoint(int altitudeValue) {
        if (!trip.chartReset) {
            addChartEntry(altitudeValue);
            addRefPoint(state.latitude, state.longitude);
            trip.lastRecordedSecond = (int) trip.recorder.stopwatch.elapsedTotalSeconds;
        } else {
            logDebug("Adding new geoPoint.");
        }
    }

    /**
     * Stops foreground mode, the sensors, both location sources, the stopwatch and both speech
     * engines, then unregisters the broadcast receiver. localBroadcast must exist, which onCreate
     * ensures.
     */
    private void releaseResources() {
        stopForeground(true);
        Log.w(TAG, "[ALT@@][RealTime][onDestroy]");
        unregisterBarometer();
        if (locationCallback != null) {
            Log.w(TAG, "[ALT@@][RealTime][onDestroy] removeLocationUpdates");
            LocationServices.getFusedLocationProviderClient(this).removeLocationUpdates(locationCallback);
            locationManager.removeUpdates(this);
        }
        trip.recorder.stopwatch.stop();
        if (milestoneTts != null) {
            milestoneTts.stop();
            milestoneTts.shutdown();
        }
        if (clockTts != null) {
            clockTts.stop();
            clockTts.shutdown();
        }
        localBroadcast.unregisterReceiver(receiver);
    }

    private void autoPauseCheck() {
        if (trip.tripActive) {
            if (trip.autoPause) {
                GeoPoint position = new GeoPoint(state.latitude, state.longitude);
                TripRecorder recorder = trip.recorder;
                // The stopped test runs only every 18th second, when (clockSeconds + 1) % 18 is 0.
                // The moving test runs on every tick, so resuming reacts faster than pausing.
                double intervalSeconds = (recorder.stopwatch.elapsedTotalSeconds + 1) % 18;
                if (intervalSeconds == 0 && recorder.isStopped(position, recorder.accuracy)) {
                    if (trip.recorder.active) {
                        speak(R.string.update_paused);
                        logDebug("autoPauseLogicStatus change to paused");
                        setPaused(true);
                    }
                }
                recorder = trip.recorder;
                if (recorder.isMoving(position, recorder.accuracy)) {
                    if (!trip.recorder.active) {
                        speak(R.string.update_moving);
                        setPaused(false);
                        logDebug("autoPauseLogicStatus change to moving");
                    }
                }
            }
        }
    }

    private void checkLocationSettings() {
        LocationSettingsRequest.Builder settingsBuilder = new LocationSettingsRequest.Builder();
        settingsBuilder.addLocationRequest(locationRequest);
        LocationSettingsRequest request = settingsBuilder.build();
        SettingsClient settingsClient = LocationServices.getSettingsClient(this);
        settingsClient.checkLocationSettings(request);
        Task<LocationSettingsResponse> task = settingsClient.checkLocationSettings(request);
        task.addOnSuccessListener(this::onSettingsSuccess);
        task.addOnFailureListener(this::onSettingsFailure);
    }

    private boolean hasLocationPermission() {
        return ContextCompat
                .checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED ||
                ContextCompat
                        .checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED;
    }

    private void resetChart() {
        LineChart chart = trip.chart;
        if (chart != null && chart.getData() != null) {
            trip.chart.getData().clearValues();
        }
        trip.chartReset = false;
        Log.w(TAG, "[ALT@@][RealTime] initchart");
    }

    /**
     * Requires a location permission. On Android 8+ (API 26) a silent channel is created and
     * notification id 4 is used; older versions use id 1.
     */
    private void startForegroundNotification() {
        String channelId;
        String actionCloseApp = "finish_activity";
        PendingIntent contentIntent = null;
        PendingIntent closeAppIntent = null;
        int requestCode = 3000;
        int closeRequestId = 3001;
        if (!hasLocationPermission()) return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channelId = "channel_real_time";
            NotificationChannel channel = new NotificationChannel(channelId, getString(R.string.gps_status), NotificationManager.IMPORTANCE_DEFAULT);
            channel.setLightColor(Color.BLUE);
            channel.setSound(null, null);
            channel.enableVibration(false);
            channel.setLockscreenVisibility(android.app.Notification.VISIBILITY_PRIVATE);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(channel);

            Intent launch = new Intent(getApplicationContext(), activity_main.class);
            launch.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

            Intent closeIntent = new Intent(getApplicationContext(), activity_main.class);
            closeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            closeIntent.setAction(actionCloseApp);

            // FLAG_MUTABLE is used from Android 12 (API 31) on, FLAG_IMMUTABLE before.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                contentIntent = PendingIntent.getActivity(getApplicationContext(), requestCode, launch, PendingIntent.FLAG_MUTABLE);
                closeAppIntent = PendingIntent.getActivity(getApplicationContext(), closeRequestId, closeIntent, PendingIntent.FLAG_MUTABLE);
            } else {
                contentIntent = PendingIntent.getActivity(getApplicationContext(), requestCode, launch, PendingIntent.FLAG_IMMUTABLE);
                closeAppIntent = PendingIntent.getActivity(getApplicationContext(), closeRequestId, closeIntent, PendingIntent.FLAG_IMMUTABLE);
            }
            Notification.Action closeAction = new Notification.Action.Builder(Icon.createWithResource(this, R.drawable.baseline_power_settings_new_24), getString(R.string.action_quit), closeAppIntent).build();

            Notification notification = new Notification.Builder(this, channelId)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setContentTitle(getString(R.string.app_name_long))
                    .setContentText(getString(R.string.gps_status_paused))
                    .addAction(closeAction)
                    .setContentIntent(contentIntent)
                    .setPriority(Notification.PRIORITY_DEFAULT)
                    .build();
            logDebug("startForeground NOTIFICATION_REAL_TIME createNotificationChannel");
            startForeground(4, notification);
        } else {
            Log.w(TAG, "[ALT@@] [real time][onStartCommand] SDK_INT < Build.VERSION_CODES.O");
            startForeground(1, new Notification());
        }
    }

    private LineDataSet createDataSet() {
        Log.d(TAG, "chart createSet: ");
        LineDataSet set = new LineDataSet(null, getResources().getString(R.string.chart_altitude));
        set.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        set.setCubicIntensity(0.2f);
        set.setFillAlpha(70);
        set.setDrawFilled(true);
        set.setFillColor(ContextCompat.getColor(this, R.color.CHART_FILL));
        set.setDrawCircles(false);
        set.setDrawValues(false);
        return set;
    }

    public void showForeground() {
        startForegroundNotification();
    }

    public float correctAltitude(double gpsAltitude, double latitude, double longitude) {
        // For example, gpsAltitude 100 m with a geoid offset of 40 m returns 60 m.
        double correction = GeoidModel.getOffset(new Coordinate(latitude, longitude));
        return (float) (gpsAltitude - correction);
    }

    public void updateIntervalRate(boolean fastFix) {
        logDebug("updateIntervalRate [updateProvider] ");
        String rateValue = settings.defaultPrefs.getString("key_interval_rate", "3");
        Objects.requireNonNull(rateValue);
        intervalSec = Integer.parseInt(rateValue);
        // The preference value 1010 means 0.01 s, that is a 10 ms update interval.
        if (intervalSec == 1010) {
            intervalSec = 0.01;
        }
        buildLocationRequest(fastFix);
        boolean fusedEnabled;
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED) {
            fusedEnabled = settings.defaultPrefs.getBoolean("fused_or_manager", false);

            logDebug("LocationManager [updateProvider] fused? " + fusedEnabled);
            if (fusedEnabled) {
                LocationServices.getFusedLocationProviderClient(this).requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
            }
        }
        updateProviderMode();
    }

    public TripState getTripState() {
        return trip;
    }

    /** The altitude scale of the unit shown (key_units, read when the service starts): gain and altitudes are divided by it. */
    public double getAltScale() {
        return settings.altScale;
    }

    public void setFakeLocation(LatLng location) {
        fakeLocation = location;
    }

    public RealTimeState getRealTimeState() {
        return state;
    }

    public void updateGpsProviders() {
        Set<String> providers = androidx.preference.PreferenceManager.getDefaultSharedPreferences(this)
                .getStringSet("key_providers", new HashSet<>());
        // Existing registrations are removed first, so switching providers never leaves two
        // listeners feeding handleGps.
        locationManager.removeUpdates(this);
        logDebug("[ALT@@][RealTime][providers] updateGpsProviders removeUpdates");

        // With no provider chosen, GPS is used.
        if (providers.isEmpty()) {
            logDebug("[ALT@@][RealTime][providers] Setting manual GPS updateGpsProviders");
            updateProvider(LocationManager.GPS_PROVIDER);
            return;
        }
        for (String provider : providers) {
            logDebug("[ALT@@][RealTime][providers] updateGpsProviders " + provider);
            switch (provider) {
                case "passive":
                    updateProvider(LocationManager.PASSIVE_PROVIDER);
                    break;
                case LocationManager.GPS_PROVIDER:
                    updateProvider(LocationManager.GPS_PROVIDER);
                    break;
                case LocationManager.NETWORK_PROVIDER:
                    updateProvider(LocationManager.NETWORK_PROVIDER);
                    break;
                case "fused":
                    // The "fused" LocationManager provider is only requested on Android 12 (API
                    // 31) and above.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        updateProvider("fused");
                    }
                    break;
            }
        }
    }

    public LineData getChartData() {
        return trip.chart.getData();
    }

    public void setMinAccuracy(int accuracy) {
        minAccuracy = accuracy;
        refreshProviders();
    }

    public void setMinDistance(int distance) {
        minDistanceMeters = distance;
        refreshProviders();
    }

    public final void handleGps(Location location, boolean fromLastLocation) {
        if (location == null) {
            return;
        }
        geoReady = GeoidModel.isReady();
        // Fixes that arrive before the geoid model is loaded are kept, last one wins, so
        // replayLastLocation can process them once it is ready.
        if (!geoReady) {
            pendingLocation = location;
            Log.w(TAG, "[ALT@@][real time][handleGps][gps] geoInit not ready");
            return;
        }
        Log.i(TAG, "[ALT@@][real time][handleGps][gps] geoInit ready");

        AltitudeSample sample = new AltitudeSample();
        sample.isGps = true;
        sample.accuracy = (int) location.getAccuracy();
        sample.provider = location.getProvider();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            sample.verticalAccuracy = (int) location.getVerticalAccuracyMeters();
        }
        if (!hasValidAltitude(location)) {
            sample.altitudeValid = 0;
            Log.w(TAG, "[ALT@@][Real Time][gps] GPS does not have altitude [RealTime][handleGps]");
        } else {
            if (previousLocation != null) {
                // Distance is measured only between consecutive fixes that passed
                // hasValidAltitude. The first such fix leaves distanceMeters at 0.
                float distanceMeters = previousLocation.distanceTo(location);
                sample.bearing = location.getBearing();
                Log.i(TAG, "[ALT@@] [gps] distMeters" + distanceMeters);
                sample.distanceMeters = distanceMeters;
            }
            previousLocation = location;
            float speedValue = location.getSpeed();

            float meters = (float) location.getAltitude();
            double latitude = location.getLatitude();
            double longitude = location.getLongitude();
            // GPS reports height over the ellipsoid. Subtracting the geoid offset gives height
            // over sea level.
            lastGpsAltitude = correctAltitude(meters, latitude, longitude);
            logDebug("updateGpsAltParams handleBaroMeterSignal altFromGps " + lastGpsAltitude);
            sample.altitudeText = String.valueOf((int) lastGpsAltitude);
            sample.altitude = lastGpsAltitude;
            sample.rawAltitude = (float) location.getAltitude();

            // Three decimals of latitude and longitude, roughly 100 m of resolution, with a dot
            // separator whatever the device locale is.
            sample.coordText = String.format(Locale.US, "%.03f", latitude)
                    + "," + String.format(Locale.US, "%.03f", longitude);
            sample.latitude = latitude;
            sample.longitude = longitude;
            sample.speed = speedValue;
            sample.fromLastLocation = fromLastLocation;
            sample.altitudeValid = 1;
        }
        handleReading(sample);
    }

    /**
     * Restores the sentinel values so the next reading re-seeds the baseline, the minimum and the
     * maximum.
     */
    public void resetAltitudeLimits(boolean resetBaseline) {
        if (resetBaseline) {
            trip.needsAltBaseline = true;
            trip.smoothedAltBase = 99999;
            state.maxAltitude = -99999;
            state.minAltitude = 99999;
        }
    }

    public void initBarometer() {
        int sampleRate;

        // unregisterBarometer always leaves sensorManager null, so the early return below only
        // fires if the field was set again in between.
        unregisterBarometer();
        if (sensorManager != null) {
            return;
        }
        if (!trip.barometerPresent) {
            return;
        }
        Log.w(TAG, "[ALT@@][real time] [initBarometer] init mSensorManager");
        sensorManager = (SensorManager) getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            barometer = sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);
        }
        if (sensorManager != null) {
            // The sampling period is given in microseconds: 30,000,000 us is one reading every 30
            // s.
            sampleRate = 30000000;
            sensorManager.registerListener(this, barometer, sampleRate, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    /**
     * key_units holds the altitude scale itself. Any value other than 1 switches everything to
     * imperial: ft, mph and miles (0.621371 mi per km).
     */
    public void loadUnits() {
        String distanceValue = settings.defaultPrefs.getString("key_units", "1");
        Objects.requireNonNull(distanceValue);
        settings.altScale = Double.parseDouble(distanceValue);
        app.catalog.UnitSettings.metric = settings.altScale == 1.0;
        if (settings.altScale != 1.0) {
            settings.altUnit = "ft";
            settings.distanceFactor = 0.621371f;
            settings.speedUnit = "mp/h";
            settings.distanceUnit = "mi";
        } else {
            settings.altUnit = "m";
            settings.distanceFactor = 1.0f;
            settings.speedUnit = "km/h";
            settings.distanceUnit = "km";
        }
        settings.distanceFormatter = new TrailUtils.UnitFormatter(settings.altScale);
    }

    public boolean hasValidAltitude(Location location) {
        // The first fix is accepted whatever its horizontal accuracy, so an altitude shows up at
        // once. Later fixes must be within minAccuracy metres. A fix is refused while the geoid
        // model is not ready.
        if (location.hasAltitude() && geoReady && ((location.getAccuracy() <= minAccuracy) || firstFix)) {
            firstFix = false;
            return true;
        }
        return false;
    }

    @Override
    public void onTick(int seconds) {
        emitStopSignal();
        autoPauseCheck();
        clockTick();
        BatteryLogUtils.writeLogFile("timechanged.txt", "", this);
    }

    /**
     * Each observable is created once and cached. Its emitter is captured by the setter, and emits
     * are dropped until someone subscribes.
     */
    public Observable<Boolean> getBootObservable() {
        if (bootObservable == null) {
            bootObservable = Observable.create(this::setBootSource);
            bootObservable = bootObservable.share();
        }
        return bootObservable;
    }

    public Observable<Boolean> getStopObservable() {
        if (stopObservable == null) {
            stopObservable = Observable.create(this::setStopSource);
            stopObservable = stopObservable.share();
        }
        return stopObservable;
    }

    public Observable<RealTimeState> getStateObservable() {
        if (stateObservable == null) {
            stateObservable = Observable.create(this::setStateSource);
            stateObservable = stateObservable.share();
        }
        return stateObservable;
    }

    public Observable<Boolean> getResumeObservable() {
        if (resumeObservable == null) {
            resumeObservable = Observable.create(this::setResumeSource);
            resumeObservable = resumeObservable.share();
        }
        return resumeObservable;
    }

    public Observable<NavigationEngine.RouteTracker> getRouteObservable() {
        if (routeObservable == null) {
            routeObservable = Observable.create(this::setRouteSource);
            routeObservable = routeObservable.share();
        }
        return routeObservable;
    }

    public Observable<SignalStatus> getSignalObservable() {
        if (signalObservable == null) {
            signalObservable = Observable.create(this::setSignalSource);
            signalObservable = signalObservable.share();
        }
        return signalObservable;
    }

    public void handleLocationChanged(Location location) {
        if (!hasLocationPermission()) {
            Log.d(TAG, "[ALT@@][RealTime][onLocationChangedHandle] Permission not granted");
            return;
        }
        if (location != null) {
            handleGps(location, false);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        logDebug("startForeground NOTIFICATION_REAL_TIME onBind");
        startForegroundNotification();
        return binder;
    }

    @Override
    public void onCreate() {
        // The receiver is registered for both "SensorType" and "bm", and onReceive discards "bm".
        localBroadcast = LocalBroadcastManager.getInstance(this);
        localBroadcast.registerReceiver(receiver, new IntentFilter("SensorType"));
        localBroadcast.registerReceiver(receiver, new IntentFilter("bm"));

        GeoidModel.init(this);
        PackageManager pm = getPackageManager();
        state = new RealTimeState();
        Log.w(TAG, "[ALT@@][RestoreStateByService] tripStateRef.navPosIdx INIT");
        trip = new TripState();
        initChart();

        settings = new UnitSettings();
        trip.barometerPresent = pm.hasSystemFeature(PackageManager.FEATURE_SENSOR_BAROMETER);
        SharedPreferences prefs = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
        settings.defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        fusedClient = LocationServices.getFusedLocationProviderClient(this);
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // A stored value of 0 is the default meaning "never calibrated", so seaLevel stays -1.
        if (prefs.getFloat("seaLevel", (float) 0.0) != 0.0) {
            seaLevel = prefs.getFloat("seaLevel", (float) 0.0);
        }
        String rate = settings.defaultPrefs.getString("key_interval_rate", "3");
        Objects.requireNonNull(rate);
        intervalSec = Integer.parseInt(rate);
        // Same 1010 rule as in updateIntervalRate: it maps to a 0.01 s interval.
        if (intervalSec == 1010) {
            intervalSec = 0.01;
        }
        String method = settings.defaultPrefs.getString("key_method", "1");
        trip.autoPause = settings.defaultPrefs.getBoolean("key_auto_pause", true);
        // Barometer mode ("0") starts the pressure sensor right away. loadPreferences also marks
        // it pending for the next sensor reading.
        if (method.equals("0")) {
            Log.w(TAG, "[ALT@@][RealTime][onCreate] init mSensorManager");
            initBarometer();
        }
        if (!hasLocationPermission()) {
            Log.e(TAG, "[ALT@@][RealTime] Permission not granted [realtime][requestListener]");
        } else {
            requestLastLocation();
            startLocationUpdates();
            updateProviderIfPermitted();
        }

        // initServices needs settings.defaultPrefs and trip from above. It also rebuilds the chart
        // and reloads preferences and units.
        initServices();
        configuration = new Configuration(getResources().getConfiguration());
    }

    @Override
    public void onDestroy() {
        releaseResources();
        super.onDestroy();
        stopSelf();
    }

    @Override
    public void onLocationChanged(Location location) {
        logDebug("onLocationChanged LocationManager api");
        handleLocationChanged(location);
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public final void onSensorChanged(SensorEvent sensorEvent) {
        // The stored sea level is re-read on every event so a calibration written elsewhere takes
        // effect without restarting the sensor.
        SharedPreferences prefs = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
        if (prefs.getFloat("seaLevel", (float) 0.0) != 0.0) {
            seaLevel = prefs.getFloat("seaLevel", (float) 0.0);
        }
        // A sea level of -1 (the field default) or 0 (the preference default) means no calibration
        // exists yet. Samples taken then are left with isValid false.
        boolean seaLevelAvailable = seaLevel != -1 && seaLevel != 0;

        float pressure = sensorEvent.values[0];
        float altitudeMeters = SensorManager.getAltitude(seaLevel, pressure);
        int altitudeRounded = Math.round(altitudeMeters);

        Date current = new Date();
        long timeNow = current.getTime();
        // Throttles barometer processing to at most one sample every 1500 ms. onStartCommand
        // resets lastSensorTime to now, so the first sample arrives at least 1.5 s after a start
        // command.
        if (timeNow - lastSensorTime > 1500) {
            AltitudeSample sample = new AltitudeSample();
            sample.isGps = false;
            if (seaLevelAvailable) {
                sample.isValid = true;
            }
            sample.sensorAltText = String.valueOf(altitudeRounded);
            sample.sensorAltitude = altitudeRounded;
            // The "%.02f" format with Locale.US keeps a dot decimal separator, which
            // Float.parseFloat in computeSeaLevel requires.
            sample.pressureText = pressureText = String.format(Locale.US, "%.02f", pressure);
            sample.seaLevelText = String.valueOf(seaLevel);
            // The value is -1000 until the first valid GPS fix has set lastGpsAltitude.
            // handleSensorReading treats -1000 as "no GPS altitude yet".
            sample.gpsAltitudeInt = (int) lastGpsAltitude;
            Log.d(TAG, "[ALT@@][RealTime] Alt from sensor [RealTime][onSensorChanged]: " + altitudeRounded + "valid " + seaLevelAvailable);
            lastSensorTime = timeNow;

            handleSensorReading(sample);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onCreate();
        logDebug("startForeground NOTIFICATION_REAL_TIME onStartCommand");
        Date current = new Date();
        long now = current.getTime();
        lastSensorTime = now;

        // action "3" asks the service to shut itself down
        if (intent != null && (intent.getAction() != null) && intent.getAction().equals("3")) {
            Log.w(TAG, "[ALT@@][RealTime][onStartCommand] KILL_SERVICE startId " + startId);
            stopForeground(true);
            releaseResources();
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        return START_STICKY;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    /**
     * Pausing stops the stopwatch and recording. Resuming unpauses the stopwatch only while a trip
     * is active, but recording is re-enabled either way.
     */
    public void setPaused(boolean paused) {
        logDebug("[pauseResTrip] recording:" + trip.recording);
        if (paused) {
            trip.recorder.stopwatch.setPaused(true);
            trip.recorder.stopwatch.resumeOnStart = false;
            trip.recording = false;
            trip.recorder.active = false;
            logDebug("[pauseResTrip] SwitchRunning set to: false");
        } else {
            trip.recorder.stopwatch.resumeOnStart = true;
            trip.recording = true;
            if (trip.tripActive) {
                trip.recorder.stopwatch.setPaused(false);
            }
            trip.recorder.active = true;
            logDebug("[pauseResTrip] SwitchRunning set to: true");
        }
    }

    /**
     * refPoints and altitudes are appended together, so their sizes stay equal.
     */
    public void addRefPoint(double latitude, double longitude) {
        GeoPoint point = new GeoPoint(latitude, longitude);
        trip.refPoints.add(point);
        logDebug("REF POINT size real: " + trip.refPoints.size());
        trip.altitudes.add(trip.smoothedAltitude);
        logDebug("Adding new geoPoint. " + point);
    }

    /**
     * Any earlier milestone engine is stopped and shut down before a new one is created, so only
     * one speaks at a time.
     */
    public void speak(int resId) {
        if (!trip.soundsEnabled) {
            return;
        }
        if (milestoneTts != null) {
            milestoneTts.stop();
            milestoneTts.shutdown();
        }
        milestoneTts = new TextToSpeech(this, status -> speakMilestone(resId, status));
    }

    /**
     * Mode 0 starts a trip and any mode other than 1 also resets the counters below. Mode 1 ends
     * the trip and returns before that reset.
     */
    public void handleTripAction(int mode) {
        String rate = settings.defaultPrefs.getString("key_interval_rate", "1");
        Objects.requireNonNull(rate);
        trip.intervalRate = Integer.parseInt(rate);
        switch (mode) {
            case 0:
                logDebug("[startAntInit] action:START_TRIP");
                trip.tripActive = true;
                trip.recording = true;
                trip.recorder.active = true;
                BatteryLogUtils.writeLogFile("gpsrate.txt", "---%%%% START TRIP %%%%--- " + BatteryLogUtils.recordBatteryState(this), this);
                BatteryLogUtils.writeLogFile("timechanged.txt", "---%%%% START TRIP %%%%---", this);
                break;
            case 1:
                logDebug("[startAntInit] action:END_TRIP");
                trip.tripActive = false;
                trip.recorder.finish();
                trip.recorder.active = false;
                trip.distanceM = 0;
                trip.recording = false;
                // A fresh state object replaces the old one, so holders of the previous reference
                // keep stale values.
                state = new RealTimeState();
                return;
            default:
                logDebug("[startAntInit] action:default");
                break;
        }
        trip.distanceM = 0;
        trip.recorder.stopwatch.start(true);
        Date current = trip.recorder.stopwatch.startTime;
        long timeMs = current.getTime();
        // The start time is persisted in milliseconds since the epoch.
        settings.editor.putLong("startTime", timeMs);
        settings.editor.apply();
        trip.chartReset = true;
        resetChart();
        resetAltitudeLimits(true);
        // The baseline is taken from the current altitude, which survives the reset above.
        trip.smoothedAltBase = state.altitude;
        trip.lastRecordedSecond = -1;
        trip.tripStarted = true;
        logDebug("REF POINT clear");
        trip.refPoints.clear();
        trip.altitudes.clear();
        trip.distanceMark = 0;
        trip.gainStart = 0;
    }

    protected void startLocationUpdates() {
        String message = getString(R.string.text_a_state_ok);
        emitSignalStatus(message, 1);
        buildLocationRequest(false);
        // The replaced callback's fused updates are removed, so only the new one stays registered.
        if (locationCallback != null) {
            LocationServices.getFusedLocationProviderClient(this).removeLocationUpdates(locationCallback);
        }

        // When location becomes unavailable, location settings are re-checked, which may broadcast
        // a NO_GPS message.
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationAvailability(LocationAvailability locationAvailability) {
                super.onLocationAvailability(locationAvailability);
                if (!locationAvailability.isLocationAvailable()) {
                    logDebug("[ALT@@][RealTime] location GPS disabled 1");
                    checkLocationSettings();
                }
            }

            @Override
            public void onLocationResult(LocationResult locationResult) {
                handleLocationChanged(locationResult.getLastLocation());
                logDebug("[ALT@@][RealTime] location onLocationChanged Fused API");
            }
        };
        // Settings are checked before updates start. On success, onSettingsSuccess also starts the
        // fused updates.
        checkLocationSettings();
        boolean fusedEnabled = settings.defaultPrefs.getBoolean("fused_or_manager", false);
        logDebug("[ALT@@][RealTime][providers] fused_or_manager " + fusedEnabled);

        if (!fusedEnabled) {
            updateGpsProviders();
            return;
        }
        startFusedUpdates();
    }

    public final void replayLastLocation() {
        if (pendingLocation != null) {
            handleGps(pendingLocation, false);
        }
    }

    public void handleStopwatchCommand(int command) {
        switch (command) {
            case 0:
                trip.recorder.stopwatch.start(true);
                break;
            case 1:
                trip.recorder.stopwatch.stop();
                break;
            case 2:
                trip.recorder.stopwatch.resume();
                break;
            case 3:
                trip.recorder.stopwatch.setPaused(false);
                break;
        }
    }

    public void unregisterBarometer() {
        Log.w(TAG, "[ALT@@][RealTime] [unregisterBarometer] ");
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
            sensorManager = null;
        }
    }

    public class IntegerAxisFormatter extends ValueFormatter {
        @Override
        public String getFormattedValue(float value) {
            return String.valueOf((int) value);
        }
    }
}
