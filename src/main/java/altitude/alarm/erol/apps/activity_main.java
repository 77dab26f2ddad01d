package altitude.alarm.erol.apps;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.view.GravityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import altitude.alarm.erol.apps.bill.BillManager;

import altitude.alarm.erol.apps.dialog_activity.dialog_activity;
import altitude.alarm.erol.apps.form.form_activity;
import altitude.alarm.erol.apps.recording.ImagePointDoc;
import altitude.alarm.erol.apps.upload.UploadDataHolder;
import altitude.alarm.erol.apps.upload.UploadService;

import app.binding.MainActivityBinding;
import app.geo.PrefsUtils;
import app.geo.TrackData;
import app.geo.TrailUtils;
import app.maptrack.MapController;
import app.trip.TripRepository;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.location.permissions.PermissionsManager;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.CompositeDisposable;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

import navigation.NavigationEngine;

import org.osmdroid.util.GeoPoint;

import premium.PremiumState;

/**
 * The launcher activity: the main map screen, with its drawer, bottom app bar and the screens it opens.
 */
public class activity_main extends AppCompatActivity {
    public static final String logTag = "[activity_main]";
    /**
     * onActivityResult tells results apart by these codes alone, so each must differ from the
     * others and from REQUEST_SHARE_GROUP (34) further down.
     */
    private static final int REQUEST_LOCATION = 7;
    private static final int REQUEST_HISTORY = 8;
    private static final int REQUEST_UPLOAD_FORM = 9;
    private static final int REQUEST_MARKER_FORM = 112;
    private static final int REQUEST_PLAN_NAME = 103;
    private static final int REQUEST_OFFLINE_NAME = 106;
    private static final int REQUEST_TRAIL_SEARCH = 11;
    private static final int REQUEST_SETTINGS = 12;

    /**
     * Set in onCreate and cleared in onDestroy only while it still points here, so an older
     * activity's destroy cannot clear a newer one.
     */
    private static activity_main instance;

    public MainActivityBinding binding;
    public MapController mapController;

    /** The recording service while bound, its state as last pushed, and what the screen does with it. */
    public RealTimeService realTimeService;
    public final ServiceState serviceState = new ServiceState();
    public RealTimeService.RealTimeState tripState = new RealTimeService.RealTimeState();
    /**
     * The map follows the location from the start; setGpsEnabled and setTrackingEnabled change it.
     */
    public boolean isTracking = true;
    /** A paying user sees no ads; the billing flow sets it. */
    public boolean adsDisabled;
    private BillManager billManager;
    /** The photos of the markers set on the map (the upload form's marker mode), kept for the next trip upload. */
    private photos.ResourceHelper markerPhotos = new photos.ResourceHelper();
    /**
     * The point of the marker form last opened; its result is placed here, and with no point the
     * photo is dropped.
     */
    private LatLng markerPoint;
    /** BillManager's "bm" broadcasts (extra "bm_type"): the purchase state it stored, or ads to show. */
    private final BroadcastReceiver billReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The receiver compares this value by identity with the MessageType constants, so the
            // extra must be sent as one of them.
            onBillMessage(intent.getSerializableExtra("bm_type"));
        }
    };
    /**
     * Cleared, not disposed, at a disconnect, because a disposed CompositeDisposable would dispose
     * every subscription added on reconnect at once.
     */
    private final CompositeDisposable serviceDisposables = new CompositeDisposable();

    /** Whether a trip is recording or paused, and whether the map keeps its position instead of following. */
    public static final class ServiceState {
        public boolean isRecording;
        public boolean isPaused;
        public boolean keepMapPosition;
    }

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Any other binder leaves realTimeService null, and every use of it checks for null.
            if (!(service instanceof RealTimeService.LocalBinder)) {
                return;
            }
            realTimeService = ((RealTimeService.LocalBinder) service).getService();
            // The observers update views, so every stream is delivered on the main thread.
            serviceDisposables.add(realTimeService.getBootObservable().observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new LocationToggleObserver(activity_main.this)));
            serviceDisposables.add(realTimeService.getStopObservable().observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new RefreshObserver(activity_main.this)));
            serviceDisposables.add(realTimeService.getStateObservable().observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new LocationUpdateObserver(activity_main.this)));
            serviceDisposables.add(realTimeService.getResumeObservable().observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new GpsRateObserver(activity_main.this)));
            serviceDisposables.add(realTimeService.getRouteObservable().observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new TrackObserver(activity_main.this)));
            serviceDisposables.add(realTimeService.getSignalObservable().observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SensorParamsObserver(activity_main.this)));
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The system calls this only when the service goes away unexpectedly; BIND_AUTO_CREATE
            // binds it again, and onServiceConnected subscribes afresh.
            serviceDisposables.clear();
            realTimeService = null;
        }
    };

    public static boolean isTripServiceRunning() {
        // The recording state lives on the activity, so with no activity this answers false even
        // if the service records.
        return instance != null && instance.serviceState.isRecording;
    }

    public static boolean isRunning() {
        return instance != null;
    }

    public static activity_main getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = MainActivityBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        instance = this;
        // Before handleIncomingUri, which appends to the store.
        createTripStore();
        binding.mapView.onCreate(savedInstanceState);
        mapController = new MapController(this, binding.mapView, binding.legendBinding, binding.headerBinding);
        // Without the grant, the map loads and the service starts in onRequestPermissionsResult.
        if (!PermissionsManager.areLocationPermissionsGranted(this)) {
            ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION);
        }
        // Any value posted shows the dialog; the value itself is not read.
        mapController.getViewModel().getAlertMessage().observe(this, limit -> showPlanLimitDialog());
        // A long tap opens the marker form with no title and the point as "lat, lon".
        mapController.getViewModel().getLongTapPoint().observe(this, point ->
                openMarkerForm(null, point.getLatitude() + ", " + point.getLongitude(), point));
        mapController.getViewModel().initMetricsUi(binding.composeView, getApplicationContext(), binding.chart);
        // The connection arrives later, so realTimeService stays null until then; every handler
        // below checks for it.
        bindService(new Intent(this, RealTimeService.class), serviceConnection, BIND_AUTO_CREATE);
        // Registered before the billing connection starts, so BillManager's first answer finds a
        // receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(billReceiver, new IntentFilter("bm"));
        billManager = new BillManager(this);
        billManager.startConnection();
        // The start asks the store for an update (AppUpdater); the restart snackbar follows a downloaded one.
        app.geo.AppUpdater appUpdater = new app.geo.AppUpdater(this);
        appUpdater.registerListener();
        appUpdater.checkForUpdate();
        // The daily fetch of the user's notifications and the explore-trails reminder, on their channels.
        AlarmReceiver.createCommentsChannel(this);
        AlarmReceiver.createTrailsChannel(this);
        AlarmReceiver.scheduleCommentsAlarm(this);
        AlarmReceiver.scheduleRecommendedTrailsAlarm(this);
        binding.fabMenu.setOnClickListener(v -> toggleRecording());
        binding.fabMenu.setOnLongClickListener(v -> togglePause());
        // The Quit action ends here. The service is still bound and the receiver registered, and
        // onDestroy releases both.
        if (finishRequested(getIntent())) {
            return;
        }
        handleIncomingUri(getIntent().getData());
        setupTrailSearch(getIntent());

        binding.bottomAppBar.setNavigationOnClickListener(v -> binding.drawer.openDrawer(GravityCompat.START));
        binding.navigationView.setNavigationItemSelectedListener(item -> {
            binding.drawer.closeDrawer(GravityCompat.START);
            if (item.getItemId() == R.id.nav_history) {
                openHistory();
                return true;
            }
            // The drawer closes for every item; false leaves an item neither opens unhandled.
            return openScreen(item.getItemId()) || openRouteTool(item.getItemId());
        });
        binding.menuButton.setOnClickListener(v -> openHistory());
        binding.settingsButton.setOnClickListener(v -> openScreen(R.id.nav_settings));
        binding.helpButton.setOnClickListener(v -> openScreen(R.id.nav_help));
        binding.fabLocate.setOnClickListener(v -> mapController.resetLocationCamera());
        binding.fabAdd.setOnClickListener(v -> mapController.zoomIn());
        binding.fabRefresh.setOnClickListener(v -> mapController.zoomOut());
        binding.mapButton.setOnClickListener(v -> {
            View picker = binding.headerBinding.composeView;
            picker.setVisibility(picker.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        });
        setUpRouteTools();
        setUpGroupScreens();
    }

    /**
     * The trip store (files dir path + "trip.json", as TripRepository names it) starts with no trip: its first element is
     * a placeholder, since the readers (Trip.parseTrips) list the trips from index 1 on.
     */
    private void createTripStore() {
        // Built the same way as the store path in handleIncomingUri; the two strings must stay
        // equal.
        File store = new File(getFilesDir().getPath() + "trip.json");
        // An existing store keeps its trips.
        if (store.exists()) {
            return;
        }
        try (FileWriter writer = new FileWriter(store)) {
            // The placeholder at index 0 that the readers skip.
            writer.write("{\"trip\":[{}]}");
        } catch (IOException e) {
            Log.e(logTag, "createTripStore", e);
        }
    }

    private void openHistory() {
        startActivityForResult(new Intent(this, History.class).putExtra("ads", adsDisabled), REQUEST_HISTORY);
    }

    /** History hands back the trip (its index in the trip store), the point that the user chose to see on the map, or the
     * plan chosen on the paywall (29), which is bought here. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The order matters: the route-tool check consumes both name codes even when cancelled,
        // and only History's results reach the end.
        if (requestCode == REQUEST_SHARE_GROUP) {
            onGroupResult(resultCode, data);
            return;
        }
        if (requestCode == REQUEST_TRAIL_SEARCH) {
            onTrailChosen(resultCode, data);
            return;
        }
        if (onRouteToolResult(requestCode, resultCode, data)) {
            return;
        }
        // Only accepted forms with data; a cancelled form keeps the trip waiting in
        // UploadDataHolder.
        if ((requestCode == REQUEST_UPLOAD_FORM || requestCode == REQUEST_MARKER_FORM) && resultCode == RESULT_OK && data != null) {
            onUploadForm(requestCode, data);
            return;
        }
        if (requestCode == REQUEST_SETTINGS) {
            // Back from Settings, the units chosen there: the service's (status line, widget) and the cards'.
            if (realTimeService != null) {
                realTimeService.loadUnits();
            }
            mapController.getViewModel().refreshUnits();
        }
        // From here on only History's result, told apart by its result code.
        if (requestCode != REQUEST_HISTORY || data == null) {
            return;
        }
        // 1 and 6 both draw the trip; only 1 also follows it.
        if (resultCode == 1 || resultCode == 6) {
            showStoredTrip(data.getIntExtra("route_position", -1));
            if (resultCode == 1) {
                followStoredTrip(data.getIntExtra("route_position", -1));
            }
        } else if (resultCode == RESULT_OK && data.hasExtra("lat_lon")) {
            // History must put two floats, lat then lon; a missing or shorter array throws here.
            float[] latLon = data.getFloatArrayExtra("lat_lon");
            mapController.showMarker(new LatLng(latLon[0], latLon[1]), "", "", 14.0, true);
        } else if (resultCode == 46) {
            showOfflineArea(data.getIntExtra("route_position", -1), data.getIntExtra("map_type", -1));
        } else if (resultCode == 9) {
            keepTripForUpload(data.getByteArrayExtra("upload_trip_byte_data"));
        } else if (resultCode == 10) {
            String[] point = data.getStringArrayExtra("upload_point_details");
            try {
                // The point's "lat, lon" as the trip store formats it.
                String[] latLon = point[3].split(", ");
                // Parsed in the device's number format, so a decimal comma works: "31,5, 35,2"
                // splits on ", " into "31,5" and "35,2".
                java.text.NumberFormat format = java.text.NumberFormat.getInstance();
                openMarkerForm(point[0], point[3], new LatLng(format.parse(latLon[0]).doubleValue(),
                        format.parse(latLon[1]).doubleValue()));
            } catch (java.text.ParseException | RuntimeException e) {
                Log.e(logTag, "upload point " + point[3], e);
            }
        } else if (resultCode == 29) {
            // The paywall's plan is bought through BillManager.
            billManager.purchase(data.getStringExtra("PURCHASE_TYPE"));
        }
    }

    private void onBillMessage(Object type) {
        if (type == BarometerService.MessageType.HANDLE_BILL_PREFS) {
            applyPurchaseState(billManager.checkPremium(true, this));
            // Set only after the purchase state is applied, so an invitation opened next sees the
            // right premium flag.
            purchaseChecked = true;
            // A link that arrived before this answer opens now; with none waiting, nothing
            // happens.
            openPendingInvite();
        } else if (type == BarometerService.MessageType.SET_ADS) {
            showAds();
        }
    }

    /** The premium flags that the screens read (has_pro, isPremium, PremiumState, adsDisabled) follow the stored state. */
    private void applyPurchaseState(boolean paid) {
        // All four follow the same value, so the screens reading any one of them agree.
        adsDisabled = paid;
        PremiumState.setPurchased(paid);
        PrefsUtils.putPrefBoolean(this, "has_pro", paid);
        PrefsUtils.putPrefBoolean(this, "isPremium", paid);
        TrailUtils.loadAd(this, binding.adView, paid);
    }

    private void showAds() {
        // The stored flags (has_pro, isPremium) keep their last value; only this screen shows ads
        // again.
        adsDisabled = false;
        TrailUtils.loadAd(this, binding.adView, false);
    }

    /** An offline-map area of the trip store (its four corners) is shown with the style it was saved with. */
    private void showOfflineArea(int position, int mapType) {
        try {
            org.json.JSONObject area = TripRepository.getTripAt(this, position);
            mapController.showOfflineArea(mapType, TripRepository.parseGeoPoints(area.getJSONArray("geoPoints")));
        } catch (org.json.JSONException e) {
            Log.e(logTag, "showOfflineArea " + position, e);
        }
    }

    /** A trip to upload ({"trip":{...}} as bytes) waits in UploadDataHolder while the upload form describes it. */
    private void keepTripForUpload(byte[] tripBytes) {
        try {
            // The bytes are read as UTF-8, and a payload without a "trip" object is only logged.
            org.json.JSONObject trip = new org.json.JSONObject(new String(tripBytes, java.nio.charset.StandardCharsets.UTF_8))
                    .getJSONObject("trip");
            // The upload's name: the trip's file name, or a new one for a trip recorded here (its file name is empty).
            String name = trip.optString("fileName").isEmpty() ? java.util.UUID.randomUUID().toString() : trip.getString("fileName");
            // The marker photos go with the trip, uploaded as <name>.jpg, <name>_1.jpg...
            for (int i = 0; i < markerPhotos.getCount(); i++) {
                // Renamed before the holder is handed over, so the photos' names match the upload
                // name.
                markerPhotos.getImagePoints().get(i).refreshName(name, false, i);
            }
            UploadDataHolder.Companion.getInstance().setTripData(name, tripBytes, trip, false,
                    trip.optString("country_code", null), null, markerPhotos.getCount() > 0 ? markerPhotos : null);
            // The trip's "latLon" serves as both the location text and the coordinates.
            openUploadForm(trip.optString("title"), trip.optString("latLon"), trip.optString("latLon"));
        } catch (org.json.JSONException e) {
            Log.e(logTag, "keepTripForUpload", e);
        }
    }

    /** The upload form in marker mode (act 112): a photo with its title and type, for a marker at the point. */
    private void openMarkerForm(String title, String locationText, LatLng point) {
        // Each form opened overwrites the point; the result is placed at the last one.
        markerPoint = point;
        startActivityForResult(new Intent(this, form_activity.class).putExtra("title", title)
                .putExtra("location_text", locationText).putExtra("location_coordinates_arr", locationText)
                .putExtra("act_code", 112).putExtra("pointSize", markerPhotos.getCount()), REQUEST_MARKER_FORM);
    }

    /**
     * The upload form's fields: the trip waiting in UploadDataHolder is uploaded under the title given (UploadService
     * deletes the marker photos once uploaded); a marker's photo is kept, with its position, for the next trip upload.
     */
    private void onUploadForm(int requestCode, Intent data) {
        if (requestCode == REQUEST_UPLOAD_FORM) {
            model.UploadData upload = UploadDataHolder.Companion.getInstance().getUploadData();
            java.util.ArrayList<String> details = data.getStringArrayListExtra("upload_details");
            // With no trip waiting, nothing is uploaded and the service is not started.
            if (upload == null || upload.getOTrip() == null || details == null) {
                return;
            }
            try {
                // The title goes into the Routes document and into the trip file written to Storage.
                org.json.JSONObject trip = upload.getOTrip().put("title", details.get(0));
                UploadDataHolder.Companion.getInstance().setTripData(upload.getJsonTripFileName(),
                        new org.json.JSONObject().put("trip", trip).toString().getBytes(java.nio.charset.StandardCharsets.UTF_8),
                        trip, upload.isTripRecording(), upload.getGCode(), upload.getAnnotImgPath(), upload.getPhotoData());
            } catch (org.json.JSONException e) {
                Log.e(logTag, "onUploadForm", e);
            }
            // Started even if the title could not be set; the trip then goes as the holder last
            // had it.
            androidx.core.content.ContextCompat.startForegroundService(this, new Intent(this, UploadService.class));
            markerPhotos = new photos.ResourceHelper();
            return;
        }
        String path = data.getStringExtra("temp_path");
        // A cancelled photo or one with no point adds nothing.
        if (path == null || path.isEmpty() || markerPoint == null) {
            return;
        }
        String title = data.getStringExtra("description");
        markerPhotos.add(path, new ImagePointDoc(new File(path).getName(), markerPoint.getLatitude(),
                markerPoint.getLongitude(), data.getIntExtra("type", 0), title));
        mapController.showMarker(markerPoint, "", title, 14.0, false);
    }

    private void openUploadForm(String title, String locationText, String coordinates) {
        startActivityForResult(new Intent(this, form_activity.class).putExtra("title", title)
                .putExtra("location_text", locationText).putExtra("location_coordinates_arr", coordinates), REQUEST_UPLOAD_FORM);
    }

    private void showStoredTrip(int position) {
        try {
            org.json.JSONObject trip = TripRepository.getTripAt(this, position);
            ArrayList<LatLng> points = new ArrayList<>();
            for (GeoPoint point : TripRepository.parseGeoPoints(trip.getJSONArray("geoPoints"))) {
                points.add(new LatLng(point.getLatitude(), point.getLongitude()));
            }
            ArrayList<Float> elevations = trip.has("scalars")
                    ? TripRepository.parseScalars(trip.getJSONArray("scalars")) : new ArrayList<>();
            // A trip with no points draws nothing; elevations may be empty.
            if (!points.isEmpty()) {
                mapController.addTrailPolyLine(points, elevations);
            }
        } catch (org.json.JSONException e) {
            Log.e(logTag, "showStoredTrip " + position, e);
        }
    }

    /** A GPX or trip file opened with the app (FileReader) goes into the trip store and is shown on the map. */
    public void handleIncomingUri(android.net.Uri uri) {
        // An invitation link is handled first and never stored as a trip.
        if (uri == null || openGroupInvite(uri)) {
            return;
        }
        String store = getFilesDir().getPath() + "trip.json";
        // The name alone decides the format: ".gpx" in any case is GPX, anything else is read as a
        // trip record.
        String name = uri.getLastPathSegment() == null ? "" : uri.getLastPathSegment();
        try (java.io.InputStream in = getContentResolver().openInputStream(uri)) {
            boolean stored;
            if (name.toLowerCase(java.util.Locale.ROOT).endsWith(".gpx")) {
                stored = TripRepository.createFromTrack(readGpx(in), store, this) != null;
            } else {
                TripRepository.TripRecord record = TripRepository.readRecord(in, store, name);
                stored = record != null && TripRepository.recordToJson(record, true) != null;
            }
            if (stored) {
                org.json.JSONObject trips = app.catalog.Trip.loadJson(this);
                // The new trip is the store's last element; index 0 is the placeholder.
                showStoredTrip(trips.getJSONArray("trip").length() - 1);
            }
        } catch (IOException | org.json.JSONException | org.xmlpull.v1.XmlPullParserException e) {
            Log.e(logTag, "handleIncomingUri " + uri, e);
        }
    }

    /** Reads the tracks of a GPX document: each trk a layer, each trkseg a segment of trkpt points. */
    private static gpx.Track readGpx(java.io.InputStream in) throws org.xmlpull.v1.XmlPullParserException, IOException {
        org.xmlpull.v1.XmlPullParser parser = android.util.Xml.newPullParser();
        // A null encoding lets the parser take it from the XML declaration.
        parser.setInput(in, null);
        gpx.Track track = new gpx.Track();
        gpx.TrackSegment segment = null;
        String lat = null;
        String lon = null;
        Double elevation = null;
        // The open element's name, reset at every end tag, so whitespace after </ele> or </name>
        // is not read as their text.
        String tag = "";
        // A trk's layer is made once its <name> (the trip's title) is read: at its first trkseg or its end.
        String layerName = null;
        for (int event = parser.getEventType(); event != org.xmlpull.v1.XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == org.xmlpull.v1.XmlPullParser.START_TAG) {
                tag = parser.getName();
                if ("trk".equals(tag)) {
                    // An empty name marks a trk whose layer is not made yet; a trk with no <name>
                    // gets a layer named "".
                    layerName = "";
                } else if ("trkseg".equals(tag) && layerName != null) {
                    track.getLayers().add(new gpx.TrackLayer(layerName));
                    layerName = null;
                }
                // A trkseg before any trk gets no segment, and its points are dropped.
                if ("trkseg".equals(tag) && !track.getLayers().isEmpty()) {
                    segment = new gpx.TrackSegment();
                    track.getLayers().get(track.getLayers().size() - 1).getSegments().add(segment);
                } else if ("trkpt".equals(tag)) {
                    lat = parser.getAttributeValue(null, "lat");
                    lon = parser.getAttributeValue(null, "lon");
                    // Reset per point so one point's elevation does not carry to the next; a point
                    // without <ele> keeps null.
                    elevation = null;
                }
            } else if (event == org.xmlpull.v1.XmlPullParser.TEXT && "ele".equals(tag) && lat != null) {
                elevation = Double.valueOf(parser.getText().trim());
            } else if (event == org.xmlpull.v1.XmlPullParser.TEXT && "name".equals(tag) && layerName != null) {
                layerName = parser.getText().trim();
            } else if (event == org.xmlpull.v1.XmlPullParser.END_TAG) {
                // A trk with no trkseg still gets its (empty) layer.
                if ("trk".equals(parser.getName()) && layerName != null) {
                    track.getLayers().add(new gpx.TrackLayer(layerName));
                    layerName = null;
                }
                // A point needs both attributes and an open segment. Example:
                // <trk><name>Ridge</name><trkseg><trkpt lat="1"
                // lon="2"><ele>300</ele></trkpt></trkseg></trk> gives layer "Ridge" with one point
                // (1, 2, 300).
                if ("trkpt".equals(parser.getName()) && segment != null && lat != null && lon != null) {
                    segment.getPoints().add(new gpx.TrackPoint(Double.parseDouble(lat), Double.parseDouble(lon), elevation));
                    // Cleared so an <ele> after the point is not taken as a point's elevation.
                    lat = null;
                }
                tag = "";
            }
        }
        return track;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A file opened while the activity runs is not stored here; only an invitation link is
        // handled.
        if (!finishRequested(intent) && "ACTION_EXPLORE_TRAILS".equals(intent.getAction())) {
            openTrailSearch();
        }
        if (intent.getData() != null) {
            openGroupInvite(intent.getData());
        }
    }

    /**
     * The trails control opens the trail search, and so does the explore-trails notification (its intent action); free
     * users get the remote config's max_search_trails searches a day.
     */
    private void setupTrailSearch(Intent intent) {
        binding.fabFilter.setVisibility(View.VISIBLE);
        binding.fabFilter.setOnClickListener(v -> openTrailSearch());
        if (intent != null && "ACTION_EXPLORE_TRAILS".equals(intent.getAction())) {
            openTrailSearch();
        }
    }

    private void openTrailSearch() {
        // key_units must hold a number; anything else throws here.
        double unitScale = Double.parseDouble(app.geo.PrefsUtils.getPrefString(this, "key_units", "1"));
        startActivityForResult(new Intent(this, altitude.alarm.erol.apps.tracks_search.RoutesSearch.class)
                .putExtra("premium", premium.PremiumState.isPurchased())
                .putExtra("current_loc", new double[] {tripState.latitude, tripState.longitude})
                .putExtra("unit_pref", unitScale)
                .putExtra("g_code", java.util.Locale.getDefault().getCountry())
                .putExtra("SEARCH_LIMIT", (int) app.config.FirebaseConfigManager.config.getMax_search_trails()), REQUEST_TRAIL_SEARCH);
    }

    /** The trail search hands back a route file name (RESULT_OK, 39 to follow it, 45): the trail is shown on the map, and
     * followed for 39. */
    private void onTrailChosen(int resultCode, Intent data) {
        // Any other result, or no route name, is ignored; 45 only shows the trail.
        if (data == null || data.getStringExtra("route_f_name") == null
                || (resultCode != RESULT_OK && resultCode != 39 && resultCode != 45)) {
            return;
        }
        // A failed download hands back null, and nothing is drawn.
        app.geo.ServerApi.downloadTrailFile(this, data.getStringExtra("route_f_name"), record -> {
            if (record == null || record.geoPoints == null || record.geoPoints.isEmpty()) {
                return;
            }
            ArrayList<LatLng> points = new ArrayList<>();
            for (GeoPoint point : record.geoPoints) {
                points.add(new LatLng(point.getLatitude(), point.getLongitude()));
            }
            mapController.addTrailPolyLine(points, record.scalars == null ? new ArrayList<>() : new ArrayList<>(record.scalars));
            // Following needs at least two points.
            if (resultCode == 39 && record.geoPoints.size() > 1) {
                startNavigation(new TrackData(record.geoPoints, record.scalars));
            }
        });
    }

    /** The Quit action of the recording notification closes the app. */
    private boolean finishRequested(Intent intent) {
        if (intent == null || !"finish_activity".equals(intent.getAction())) {
            return false;
        }
        // A bound service keeps running until it is also unbound, which happens in onDestroy after
        // finish.
        stopService(new Intent(this, RealTimeService.class));
        finish();
        // True tells onCreate to skip the rest of its setup.
        return true;
    }

    /** The record button starts a trip, or stops the one that runs and keeps it in the trip store. */
    private void toggleRecording() {
        if (realTimeService == null) {
            return;
        }
        if (!serviceState.isRecording) {
            // handleTripAction: 0 starts a trip, 1 stops it.
            realTimeService.handleTripAction(0);
            serviceState.isRecording = true;
            serviceState.isPaused = false;
            binding.fabMenu.setImageResource(android.R.drawable.ic_media_pause);
        } else {
            // Saved from the state read before the stop is sent.
            saveTrip(realTimeService.getTripState());
            realTimeService.handleTripAction(1);
            serviceState.isRecording = false;
            serviceState.isPaused = false;
            binding.fabMenu.setImageResource(android.R.drawable.ic_media_play);
        }
    }

    /** A long press pauses or resumes the trip that records. */
    private boolean togglePause() {
        // Returning false leaves the press unconsumed, so the click runs on release: a long press
        // while not recording starts a trip.
        if (realTimeService == null || !serviceState.isRecording) {
            return false;
        }
        serviceState.isPaused = !serviceState.isPaused;
        realTimeService.setPaused(serviceState.isPaused);
        return true;
    }

    private void saveTrip(RealTimeService.TripState trip) {
        // A trip of fewer than two points is not saved.
        if (trip.refPoints.size() < 2) {
            return;
        }
        String title = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(new Date());
        String duration = TrailUtils.formatDuration(trip.recorder.stopwatch.sessionTotalSeconds);
        // As RoutePlanner saves a plan: the distance in km, and the time in seconds as the last argument (diffSec).
        TripRepository.saveTrack(new ArrayList<>(trip.refPoints), new ArrayList<>(trip.altitudes), title, this,
                trip.distanceM / 1000f, duration, (int) trip.recorder.stopwatch.sessionTotalSeconds);
    }

    /** The service keeps the gain in the unit shown, divided by its altitude scale; the metric cards take metres. */
    private int gainMeters(RealTimeService.TripState trip) {
        // Rounded to the nearest metre: a gain of 150.3 at a scale of 2.0 gives 301.
        return (int) Math.round(trip.gainValue * realTimeService.getAltScale());
    }

    public void addLinePosition() {
        mapController.addRecordedPoint(tripState.latitude, tripState.longitude);
    }

    /** Centres the map on the point while the map follows the location. */
    public void onMapTapped(GeoPoint point) {
        if (isTracking) {
            // Bearing 0, keeping the current zoom.
            mapController.moveCamera(new LatLng(point.getLatitude(), point.getLongitude()), 0.0, mapController.getZoom());
        }
    }

    public void setTrackingEnabled(boolean enabled) {
        isTracking = enabled;
    }

    /** Shows a message of the service under the title; an empty one clears it. */
    public void setActionBarTitle(String message, int level) {
        // The service sends "REMOVE" to take its status message away, an empty text does the same.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setSubtitle(message == null || message.isEmpty() || message.equals("REMOVE") ? null : message);
        }
    }

    public void setServiceData(RealTimeService.RealTimeState state) {
        if (state == null) {
            return;
        }
        // Kept for the trail search, the map refresh and the navigation start, which read the last
        // position.
        tripState = state;
        binding.subtitleText.setText(getString(R.string.altitude_distance, state.altitudeText, state.totalDistanceText));
        if (realTimeService != null) {
            RealTimeService.TripState trip = realTimeService.getTripState();
            // The service's auto-pause pauses the trip too: the recording line waits while it is paused.
            if (serviceState.isRecording) {
                // Paused mirrors the service only while recording; after a stop the flag stays as
                // toggleRecording left it.
                serviceState.isPaused = !trip.recording;
            }
            double seconds = trip.recorder.stopwatch.sessionTotalSeconds;
            // Average speed in m/s, 0 before the first second: 1800 m in 600 s gives 3.
            mapController.getViewModel().updateTripStats(state.speed, seconds > 0 ? (float) (trip.distanceM / seconds) : 0f,
                    gainMeters(trip), trip.distanceM, state.altitude, state.paceText, state.maxAltitude,
                    binding.timeText.getText().toString());
        }
    }

    /** Hands the service's position to the map, which puts the puck back there when the style changes. */
    public void onMapRefresh() {
        // Only the position and altitude are set; other fields keep the Location defaults.
        android.location.Location location = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        location.setLatitude(tripState.latitude);
        location.setLongitude(tripState.longitude);
        location.setAltitude(tripState.altitude);
        mapController.updateLocation(location, new LatLng(tripState.latitude, tripState.longitude));
    }

    public void setGpsEnabled(boolean enabled) {
        // Turning it on also puts the camera back on the location.
        isTracking = enabled;
        if (enabled) {
            mapController.resetLocationCamera();
        }
    }

    /** Each tick of the trip's stopwatch refreshes the moving time. */
    public void refreshAll() {
        // The time shows only while recording; after a stop the last value stays.
        if (realTimeService != null && serviceState.isRecording) {
            binding.timeText.setText(TrailUtils.formatDuration(realTimeService.getTripState().recorder.stopwatch.sessionTotalSeconds));
        }
    }

    // ---- Live location with a group, the sensor dashboard, the chat rooms ----

    private static final int REQUEST_SHARE_GROUP = 34;
    /** The group applied on the group screen (its result 34: the key and this device's role), until it is left (35). */
    private String groupKey;
    private String groupPerson;
    /** An invitation's key until the purchase state is known (BillManager's first answer). */
    private String pendingInviteKey;
    /**
     * False until BillManager's first HANDLE_BILL_PREFS, and never reset.
     */
    private boolean purchaseChecked;

    /** The drawer's live-location, sensors, chat room and AI chat entries. */
    private void setUpGroupScreens() {
        android.view.Menu menu = binding.navigationView.getMenu();
        // A menu item's own click listener runs before the navigation view's, and returning true
        // stops it there, so these items never reach the drawer's item listener.
        menu.findItem(R.id.nav_live_location).setOnMenuItemClickListener(item -> openFromDrawer(groupScreen(null), REQUEST_SHARE_GROUP));
        menu.findItem(R.id.nav_sensors).setOnMenuItemClickListener(item -> openFromDrawer(sensorScreen(), -1));
        menu.findItem(R.id.nav_ai_chat).setOnMenuItemClickListener(item -> openFromDrawer(
                new Intent(this, altitude.alarm.erol.apps.chat.AiChat.class), -1));
        menu.findItem(R.id.nav_chat).setOnMenuItemClickListener(item -> {
            binding.drawer.closeDrawer(GravityCompat.START);
            // The chat room opens under its join prompt, which closes to it.
            startActivities(new Intent[] {new Intent(this, altitude.alarm.erol.apps.chat.Chat_activity.class)
                    .putExtra("user_name", chatUserName()), new Intent(this, altitude.alarm.erol.apps.chat.AddUserActivity.class)});
            return true;
        });
    }

    /** Opens a screen of the drawer; a request code of -1 asks no result. */
    private boolean openFromDrawer(Intent intent, int requestCode) {
        binding.drawer.closeDrawer(GravityCompat.START);
        // A negative request code returns no result, as startActivity would.
        startActivityForResult(intent, requestCode);
        return true;
    }

    /** The group screen; with a key from an invitation link it joins that group. */
    private Intent groupScreen(String inviteKey) {
        Intent intent = new Intent(this, altitude.alarm.erol.apps.liveLocation.Share_Group.class)
                .putExtra("premium", PremiumState.isPurchased()).putExtra("isStreaming", groupKey != null);
        if (inviteKey != null) {
            intent.putExtra("wantToJoin", true).putExtra("extGroupKey", inviteKey);
        }
        return intent;
    }

    /** An invitation link (the group screen's dynmicLinkurl followed by the group's key) opens the group screen to join. */
    private boolean openGroupInvite(android.net.Uri uri) {
        String link = uri.toString();
        String prefix = getString(R.string.dynmicLinkurl);
        // Only the prefix followed by a key counts: prefix + "abc" gives key "abc", and the bare
        // prefix is not an invitation.
        if (!link.startsWith(prefix) || link.length() == prefix.length()) {
            return false;
        }
        // The group screen is for the paid plans: a link handled at the start waits for the purchase check's answer.
        pendingInviteKey = link.substring(prefix.length());
        // Before the purchase check, the key waits for onBillMessage.
        if (purchaseChecked) {
            openPendingInvite();
        }
        return true;
    }

    private void openPendingInvite() {
        if (pendingInviteKey != null) {
            startActivityForResult(groupScreen(pendingInviteKey), REQUEST_SHARE_GROUP);
            // Cleared, so a later purchase answer does not open the group screen again.
            pendingInviteKey = null;
        }
    }

    private void onGroupResult(int resultCode, Intent data) {
        // 34 applies a group and 35 leaves it; any other result keeps the current one.
        if (resultCode == 34 && data != null) {
            groupKey = data.getStringExtra("groupKey");
            groupPerson = data.getStringExtra("person");
        } else if (resultCode == 35) {
            groupKey = null;
            mapController.removeFriendMarker();
        }
    }

    /**
     * Each fix: its altitude goes to the sensor dashboard ("main_activity", mAltitude), and while a group is applied its
     * position goes to the group server, whose answer, the friend's last position, is drawn on the map.
     */
    public void shareFix() {
        // Sent for every fix, with or without a group.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("main_activity")
                .putExtra("mAltitude", tripState.altitudeText));
        if (groupKey == null) {
            return;
        }
        // Copied on the main thread, so the request does not read fields that change while it
        // runs.
        String key = groupKey;
        String person = groupPerson;
        double lat = tripState.latitude;
        double lon = tripState.longitude;
        // A new thread per fix; a failure skips that fix without retrying.
        new Thread(() -> {
            try {
                String answer = new network.GroupApiClient(this).sendRequest(lat, lon, "update", key, person, "normal",
                        TrailUtils.formatCurrentDate("dd/MM/yyyy HH:mm"));
                // "-1" means no friend position; any other answer must be JSON with lat and lon.
                if (!"-1".equals(answer)) {
                    org.json.JSONObject friend = new org.json.JSONObject(answer);
                    LatLng position = new LatLng(friend.getDouble("lat"), friend.getDouble("lon"));
                    runOnUiThread(() -> {
                        // A group left or changed while the request ran draws no marker.
                        if (key.equals(groupKey)) {
                            mapController.updateFriendLocation(position, friend.optString("date"));
                        }
                    });
                }
            } catch (IOException | org.json.JSONException e) {
                Log.w(logTag, "shareFix", e);
            }
        }).start();
    }

    /** The sensor dashboard with the trip's average speed (km/h) and moving time (hours) for its calories. */
    private Intent sensorScreen() {
        float seconds = 0f;
        float metres = 0f;
        if (realTimeService != null) {
            seconds = (float) realTimeService.getTripState().recorder.stopwatch.sessionTotalSeconds;
            metres = (float) realTimeService.getTripState().distanceM;
        }
        return new Intent(this, altitude.alarm.erol.apps.sensors.SensorInfo.class)
                .putExtra("premium", PremiumState.isPurchased())
                .putExtra("AVG_SPEED", seconds > 0 ? metres / seconds * 3.6f : 0f)
                .putExtra("HRS", seconds / 3600f);
    }

    /** The chat room's name: the signed-in Google account's, else a guest's. */
    private String chatUserName() {
        com.google.android.gms.auth.api.signin.GoogleSignInAccount account =
                com.google.android.gms.auth.api.signin.GoogleSignIn.getLastSignedInAccount(this);
        return account != null && account.getDisplayName() != null && !account.getDisplayName().isEmpty()
                ? account.getDisplayName() : getString(R.string.chat_guest);
    }

    /**
     * The bottom bar's Settings and Help and the drawer's smaller screens. Settings learns whether the device has a
     * barometer ("false": none; "falseB": one, while GPS is the altitude source) and whether the user pays.
     */
    private boolean openScreen(int itemId) {
        if (itemId == R.id.nav_settings) {
            boolean barometer = getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_BAROMETER);
            // "true" means a barometer with key_method "0"; any other key_method (default "1")
            // gives "falseB".
            String hasBar = !barometer ? "false" : "0".equals(PrefsUtils.getPrefString(this, "key_method", "1")) ? "true" : "falseB";
            startActivityForResult(new Intent(this, SettingsActivity.class).putExtra("hasBar", hasBar)
                    .putExtra("premium", PremiumState.isPurchased()), REQUEST_SETTINGS);
        } else if (itemId == R.id.nav_help) {
            startActivity(new Intent(this, HelpIntro.class));
        } else if (itemId == R.id.nav_goal) {
            startActivity(new Intent(this, setGoals.class));
        } else if (itemId == R.id.nav_notifications) {
            startActivity(new Intent(this, altitude.alarm.erol.apps.listView.NotificationActivity.class));
        } else if (itemId == R.id.nav_feedback) {
            startActivity(new Intent(this, altitude.alarm.erol.apps.listView.FeedbackActivity.class));
        } else if (itemId == R.id.nav_legend) {
            startActivity(new Intent(this, altitude.alarm.erol.apps.maps.Legened.class));
        } else {
            return false;
        }
        return true;
    }

    // ---- Follow a track, plan a route, save an offline map ----

    /** The track being followed (History's "show on map" to follow, or a trail's route), until the panel's stop. */
    public NavigationEngine navigation;
    private boolean navigationPaused;

    /** The navigation panel's commands: 0 stops following, 1 pauses it or goes on again. */
    private final BroadcastReceiver navCommands = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int command = intent.getIntExtra("navcmd", -1);
            if (command == 0) {
                stopNavigation();
            } else if (command == 1 && navigation != null) {
                navigationPaused = !navigationPaused;
                attachNavigation(!navigationPaused);
            }
        }
    };

    private void setUpRouteTools() {
        binding.fabNext.setOnClickListener(v -> showNavigationPanel());
        binding.fabPrevious.setOnClickListener(v -> reverseNavigation());
        binding.closeButton.setOnClickListener(v -> {
            closePlanner();
            closeOfflinePanel();
        });
        app.binding.FabMenuBinding plan = binding.summaryBinding;
        com.google.android.material.slider.Slider radius = plan.coordinatorLayout.findViewById(R.id.plan_radius);
        plan.modeToggleGroup.addOnButtonCheckedListener((group, checkedId, isChecked) -> {
            // Checking one button unchecks another, and those unchecked events are ignored.
            if (isChecked) {
                app.route.PlanMode mode = checkedId == R.id.second_button ? app.route.PlanMode.NAV_BIKE
                        : checkedId == R.id.third_button ? app.route.PlanMode.NAV_CAR
                        : checkedId == R.id.fourth_button ? app.route.PlanMode.STRAIGHT
                        : checkedId == R.id.fifth_button ? app.route.PlanMode.CIRCLE : app.route.PlanMode.NAV_FOOT;
                mapController.setNavType(mode);
                // The radius is set at every mode change, and the slider is shown only for a
                // circle.
                mapController.setCircleRadius((int) radius.getValue());
                radius.setVisibility(mode == app.route.PlanMode.CIRCLE ? View.VISIBLE : View.GONE);
            }
        });
        // The slider sets the radius in any mode.
        radius.addOnChangeListener((slider, value, fromUser) -> mapController.setCircleRadius((int) value));
        plan.sixthButton.setOnClickListener(v -> mapController.undoLastPoint());
        plan.primaryFab.setOnClickListener(v -> mapController.recalculateRoute());
        plan.secondaryFab.setOnClickListener(v -> mapController.clearRoute());
        plan.tertiaryFab.setOnClickListener(v -> askName(103, REQUEST_PLAN_NAME));
        mapviewmodel.MapViewModel model = mapController.getViewModel();
        // The plan's length and its time at the planner's 5 km/h; its elevations as a profile over that time.
        model.getUndoDistance().observe(this, metres -> plan.countText.setText(
                new TrailUtils.UnitFormatter(this).formatDistance(metres, " ", true) + " · "
                        + TrailUtils.formatDuration(metres / 1000.0 / 5 * 3600)));
        model.getTrailAndElevation().observe(this, trail -> {
            Float metres = model.getUndoDistance().getValue();
            // An empty profile (a plan cleared) hides the chart.
            if (plan.coordinatorLayout.getVisibility() == View.VISIBLE && metres != null) {
                app.geo.ChartRenderer.drawAltitudeGraph(this, trail.getSecond(), metres / 1000.0 / 5 * 3600, plan.lineChart);
            }
        });
        app.binding.SearchFieldBinding offline = binding.legendBinding;
        offline.titleText.setText(R.string.offlineMap);
        offline.actionButton.setText(R.string.download);
        offline.actionButton.setOnClickListener(v -> mapController.attachOfflineMap());
        // An offline map downloaded is kept under the name the user gives it.
        model.getMapSettled().observe(this, settled -> askName(106, REQUEST_OFFLINE_NAME));
    }

    /** The drawer's planner and offline-map entries; they need the map. */
    private boolean openRouteTool(int itemId) {
        // Not handled when the item is neither entry, or the map is not ready; null counts as not
        // ready.
        if (itemId != R.id.nav_plan && itemId != R.id.nav_offline
                || !Boolean.TRUE.equals(mapController.getViewModel().getMapControllerReady().getValue())) {
            return false;
        }
        // Only one panel is open at a time.
        closePlanner();
        closeOfflinePanel();
        if (itemId == R.id.nav_plan) {
            binding.summaryBinding.coordinatorLayout.setVisibility(View.VISIBLE);
            mapController.setRoutePlannerEnabled(true);
            // Checking the first button runs the mode listener, which sets foot mode and the
            // radius.
            binding.summaryBinding.modeToggleGroup.check(R.id.first_button);
        } else {
            mapController.zoomToTrail();
            binding.legendBinding.containerLayout.setVisibility(View.VISIBLE);
        }
        binding.closeButton.setVisibility(View.VISIBLE);
        return true;
    }

    private void closePlanner() {
        if (binding.summaryBinding.coordinatorLayout.getVisibility() != View.VISIBLE) {
            return;
        }
        mapController.setRouteEditMode(true);
        binding.summaryBinding.modeToggleGroup.clearChecked();
        binding.summaryBinding.lineChart.setVisibility(View.GONE);
        binding.summaryBinding.coordinatorLayout.setVisibility(View.GONE);
        binding.closeButton.setVisibility(View.GONE);
    }

    private void closeOfflinePanel() {
        if (binding.legendBinding.containerLayout.getVisibility() != View.VISIBLE) {
            return;
        }
        mapController.resetCameraZoom();
        binding.closeButton.setVisibility(View.GONE);
    }

    /** dialog_activity's name prompt: act 103 for a plan, 106 for an offline map. */
    private void askName(int actCode, int requestCode) {
        startActivityForResult(new Intent(this, dialog_activity.class).putExtra("act_code", actCode)
                .putExtra("title", getString(actCode == 103 ? R.string.plan_route : R.string.offlineMap)), requestCode);
    }

    private boolean onRouteToolResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_PLAN_NAME && resultCode == 103 && data != null) {
            mapController.setRouteName(data.getStringExtra("PLAN_NAME"));
        } else if (requestCode == REQUEST_OFFLINE_NAME && resultCode == 106 && data != null) {
            mapController.setPlanName(data.getStringExtra("OFFLINE_NAME"));
            closeOfflinePanel();
        }
        // Both name codes are consumed even when cancelled, so they never reach the form or
        // History branches.
        return requestCode == REQUEST_PLAN_NAME || requestCode == REQUEST_OFFLINE_NAME;
    }

    /** Follows a trip of the trip store (its index there), drawn on the map already. */
    private void followStoredTrip(int position) {
        try {
            org.json.JSONObject trip = TripRepository.getTripAt(this, position);
            ArrayList<GeoPoint> points = TripRepository.parseGeoPoints(trip.getJSONArray("geoPoints"));
            // Following needs at least two points.
            if (points.size() > 1) {
                startNavigation(new TrackData(points, trip.has("scalars")
                        ? TripRepository.parseScalars(trip.getJSONArray("scalars")) : null));
            }
        } catch (org.json.JSONException e) {
            Log.e(logTag, "followStoredTrip " + position, e);
        }
    }

    /**
     * Follows a track: the engine gets each fix from the recording service, which hands its progress to the map
     * (off the route, the way back) and to the navigation panel.
     */
    public void startNavigation(TrackData track) {
        // Stopping first destroys any earlier engine and unregisters the receiver, so it is never
        // registered twice.
        stopNavigation();
        navigation = new NavigationEngine(getApplicationContext(), track,
                new GeoPoint(tripState.latitude, tripState.longitude), realTimeService != null ? realTimeService.getAltScale() : 1.0);
        navigationPaused = false;
        // Attached to the service's trip state, which feeds it each fix; with no service bound,
        // nothing is attached.
        attachNavigation(true);
        LocalBroadcastManager.getInstance(this).registerReceiver(navCommands, new IntentFilter("navcmd"));
        binding.fabNext.setVisibility(View.VISIBLE);
        binding.fabPrevious.setVisibility(View.VISIBLE);
        showNavigationPanel();
    }

    private void attachNavigation(boolean attached) {
        if (realTimeService != null) {
            realTimeService.getTripState().navigation = attached ? navigation : null;
        }
    }

    private void showNavigationPanel() {
        // One panel at a time, found by its tag.
        if (navigation == null || getSupportFragmentManager().findFragmentByTag("navigation") != null) {
            return;
        }
        NavigationFragment panel = new NavigationFragment();
        Bundle args = new Bundle();
        args.putFloatArray("alts", navigation.getAltitudeArray());
        panel.setArguments(args);
        panel.show(getSupportFragmentManager(), "navigation");
    }

    /** The track is followed the other way: the engine's points and the trail with its markers. */
    private void reverseNavigation() {
        if (navigation != null) {
            navigation.reverse();
            mapController.restoreStyle();
        }
    }

    private void stopNavigation() {
        if (navigation == null) {
            return;
        }
        // Unregistered before the engine is destroyed, so no panel command reaches a destroyed
        // engine.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(navCommands);
        attachNavigation(false);
        navigation.destroy();
        navigation = null;
        mapController.resetMap();
        binding.fabNext.setVisibility(View.GONE);
        binding.fabPrevious.setVisibility(View.GONE);
    }

    /** A premium map style was picked without a paid plan. */
    private void showPlanLimitDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.plan_limit_title)
                .setMessage(R.string.plan_limit_map)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first permission's result is checked.
        if (requestCode == REQUEST_LOCATION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            mapController.loadMap();
            // The service started before the grant: its notification and location updates start now.
            if (realTimeService != null) {
                realTimeService.showForeground();
                realTimeService.startLocationUpdates();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        binding.mapView.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        binding.mapView.onResume();
    }

    @Override
    protected void onPause() {
        binding.mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        binding.mapView.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Subscriptions end before unbinding, so no push from the service reaches a destroyed
        // activity.
        serviceDisposables.clear();
        unbindService(serviceConnection);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(billReceiver);
        binding.mapView.onDestroy();
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }
}
