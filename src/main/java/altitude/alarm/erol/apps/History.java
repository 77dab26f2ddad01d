package altitude.alarm.erol.apps;

import app.map.TrailsCallback;
import app.map.DownloadCallback;
import app.map.BooleanCallback;
import app.map.TripActionListener;

import app.geo.ServerApi;
import app.geo.TrackData;
import app.geo.MapRouteUtils;
import app.geo.PrefsUtils;
import app.geo.AnalyticsEvent;

import altitude.alarm.erol.apps.dialog_activity.dialog_activity;
import altitude.alarm.erol.apps.tracks_search.ui.routes.TracksSearchRoutes;
import altitude.alarm.erol.apps.maps.MapBoxViewAct;
import altitude.alarm.erol.apps.utils.ShareMap;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ShareCompat;
import androidx.core.content.FileProvider;
import androidx.preference.PreferenceManager;

import app.catalog.GpxDocument;
import app.catalog.HistoryAdapter;
import app.catalog.Trip;

import app.trip.Calibration;
import app.trip.TripRepository;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import trip.GeocacheLog;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import search.GeoResponse;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.ChipGroup;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.json.JSONException;
import org.json.JSONObject;
import org.osmdroid.util.GeoPoint;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Lists recorded trips, shows totals for them, and routes list actions (share, show on map,
 * delete, upload, 3D) back to the caller through result codes or new activities.
 */
public class History extends AppCompatActivity implements TripActionListener, View.OnClickListener
{
    private CompositeDisposable pendingRequest;
    HistoryAdapter adapter;
    private float distanceScale = 1.0f;
    private double elevationScale = 1.0;
    /**
     * Position of the trip chosen for sharing, kept until the info dialog returns in
     * onActivityResult, also across a recreation. It stays -1 until a share action sets it.
     */
    private int pendingRouteIndex = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        if (savedInstanceState != null)
            pendingRouteIndex = savedInstanceState.getInt("pendingRouteIndex", -1);

        MobileAds.initialize(this, status -> onAdsInitialized(status));
        AdView mAdView = (AdView) findViewById(R.id.adView);
        boolean load_ads = getIntent().getBooleanExtra("ads", false);
        setupUnits();

        // The ads are loaded only when the "ads" extra is false or missing. When the extra is true
        // the banner is hidden.
        if (!load_ads) {
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
            mAdView.setVisibility(View.VISIBLE);

        } else {
            mAdView.setVisibility(View.GONE);
        }

        try {
            loadTrips(-1);
            loadMyTrails();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Stats are computed off the main thread. showStats posts the view updates back to the
        // main looper.
        new Thread(() -> refreshStatsAsync()).start();


        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        FirebaseUser current_user = mAuth.getCurrentUser();        // User signed in?

        if (current_user != null) {
            MaterialButton btn_account = findViewById(R.id.btn_account);
            btn_account.setVisibility(View.GONE);
        }
    }


    private static void onAdsInitialized(InitializationStatus initializationStatus) {
    }


    private void onFilterChanged(ChipGroup group, int checkedId)
    {
        try {

            // Unchecking every chip falls back to the unfiltered list (-1). Otherwise guest maps
            // to 3, local to 0 and any other chip to 1.
            if (group.getCheckedChipId() == ChipGroup.NO_ID) {
                loadTrips(-1);
                return;
            }

            int filter = 1;
            if (checkedId == R.id.chip_guest)
                filter = 3;
            else if (checkedId == R.id.chip_local)
                filter = 0;

            loadTrips(filter);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    private void setupUnits()
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        String DistUnit = preferences.getString("key_units", "1");

        final TextView distU = (TextView) findViewById(R.id.tv_dist_unit);
        final TextView altStartU = (TextView) findViewById(R.id.tv_alt_start_unit);
        final TextView altHighestU = (TextView) findViewById(R.id.tv_alt_highest_unit);

        // Any unit value other than "1" selects imperial. distanceScale multiplies kilometres, for
        // example 10 km * 0.621371 = 6.21 mi. elevationScale divides metres, for example 1000 m /
        // 0.3048 = 3280.8 ft.
        if (DistUnit.equals("1")) {
            distanceScale = 1.0f;
            elevationScale = 1.0;
            distU.setText("KM");
            altStartU.setText("M");
            altHighestU.setText("M");
        } else {
            distanceScale = 0.621371f;
            elevationScale = 0.3048;
            distU.setText("MI");
            altStartU.setText("FT");
            altHighestU.setText("FT");
        }

        final ChipGroup chipGroup = findViewById(R.id.chip_group_filter);
        MaterialButton btn_acc = findViewById(R.id.btn_account);
        btn_acc.setOnClickListener(this);
        chipGroup.setOnCheckedChangeListener((group, checkedId) ->
        {
            onFilterChanged(group, checkedId);
        });
    }


    private void loadTrips(int filter) throws JSONException
    {
        ArrayList<Trip> trips = Trip.loadTrips(getApplicationContext(), filter);

        // A null list leaves the previous adapter in place. loadTrips(-1) called after a download
        // therefore does not clear the view on failure.
        if (trips == null) {
            return;
        }

        adapter = new HistoryAdapter(this, trips);
        ListView listView = (ListView) findViewById(R.id.lv_routes);
        listView.setAdapter(adapter);
        adapter.setListener(this);
        listView.setClickable(true);
    }


    private void loadMyTrails()
    {
        boolean trails_fetched = PrefsUtils.getPrefBoolean(this, "trails_fetched", false);
        FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
        FirebaseUser current_user = firebaseAuth.getCurrentUser();        // User signed in?

        // Signed-out users see the login suggestion only once. The flag is set even when the
        // dialog was not shown.
        if (current_user == null)
        {
            if (!PrefsUtils.getPrefBoolean(this, "suggest_login", false))
            {

                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this, R.style.AlertDialogTheme);
                builder.setTitle(R.string.menu_account)
                        .setMessage(R.string.info_account_track_msg).setIcon(
                        R.drawable.ic_baseline_account_circle_24)
                        .setPositiveButton(getString(R.string.menu_account), (dialog, which) -> onLoginClicked(dialog, which))
                        .setNegativeButton(getString(R.string.cancel), (dialog, which) -> dismissDialog(dialog, which));

                AlertDialog dialog_account = builder.create();
                dialog_account.show();
            }
            PrefsUtils.putPrefBoolean(this, "suggest_login", true);
        }
        else
        {
            // Account trails are downloaded only until "trails_fetched" is set, which happens
            // after an empty result or a completed download. A failed fetch leaves it unset, so
            // the download is retried next time.
            if ( !trails_fetched  )
            {
                RelativeLayout loading_layout_top = findViewById(R.id.loading_layout);
                loading_layout_top.setVisibility(View.VISIBLE);
                pendingRequest = new CompositeDisposable();
                showToast(getString( R.string.info_download_user_account_trails ));

                String uid = current_user.getUid();

                TrailsCallback callback = ( (success, result, code) -> onMyTrailsLoaded(loading_layout_top, success, result, code) );
                TracksSearchRoutes.RouteApi.getUserTrails(callback, pendingRequest, uid, 123L);
            }
        }

    }


    private void onLoginClicked(DialogInterface di, int which)
    {
        openAccountPage();
    }


    private static void dismissDialog(DialogInterface dialog, int id)
    {

    }


    private void openAccountPage()
    {
        // Request code 111 is matched in onActivityResult, which refreshes the account button and
        // retries loadMyTrails after login.
        int requestCode = 111;
        Intent intent1 = new Intent(getApplicationContext(), account_page.class );
        // reqCode 0 shows the premium section; the "ads" extra is the paid plan that the main screen hands on.
        intent1.putExtra("reqCode", 0).putExtra("premium", getIntent().getBooleanExtra("ads", false));
        startActivityForResult(intent1, requestCode );
    }


    private void onMyTrailsLoaded(RelativeLayout loading_layout_top, boolean success, List<GeoResponse.SearchItem> result, int code)
    {

        if ( success )
        {
            // An empty result counts as fetched. A null result with success skips the download,
            // and the loading layout stays visible.
            if (result != null && result.isEmpty())
            {
                Log.i("History", "[ALT@@][History][downloadAsyncMyTrails] result.isEmpty()");
                PrefsUtils.putPrefBoolean(this, "trails_fetched", true);
                loading_layout_top.setVisibility(View.GONE);
                return;
            }
            else
            {
                List<String> geocache_ids = new ArrayList<String>();

                if (result != null)
                {
                    for (GeoResponse.SearchItem item : result)
                    {
                        Log.i("History", "[ALT@@][History][downloadAsyncMyTrails] ACCOUNT Received item: " + item);
                        geocache_ids.add( item.fileName );
                    }

                    downloadTrails( geocache_ids );
                }
            }
        }
        else
        {
            loading_layout_top.setVisibility(View.GONE);
            Log.i("History", "[ALT@@][History][downloadAsyncMyTrails] AACCOUNT Error occurred!");
        }

        // The disposable is recreated for each fetch in loadMyTrails, so disposing it here ends
        // only this request.
        pendingRequest.dispose();
    }


    private void downloadTrails(List<String> geocache_ids)
    {
        RelativeLayout loading_layout_top = findViewById(R.id.loading_layout);

        // Callback for the downloaded trails.
        DownloadCallback caller = (result) ->
        {
            onTrailsDownloaded(loading_layout_top, result) ;
        };

        Log.e("TAG", "StartTrailDownload size: " + geocache_ids.size());

        // Start download of the data
        ServerApi.downloadTrailsFromDb(this, geocache_ids, caller);
    }


    private void onTrailsDownloaded(RelativeLayout loading_layout_top, List<TripRepository.TripRecord> result)
    {
        // The loading layout is hidden before the null check, so it also closes when the download
        // failed.
        loading_layout_top.setVisibility(View.GONE);

        if (result == null)
        {
            Log.e("TAG", "download trail: no trails, error.");
            return;
        }

        for (TripRepository.TripRecord activity : result)
        {
            if (activity != null)
            {
                Log.w("TAG", "download trail: downloadTrailFromDB. " + activity.title + " Size " + result.size());

                // Each downloaded record is stored before the list is reloaded, which lets
                // loadTrips(-1) below pick it up. They are the signed-in user's own trails.
                FirebaseUser owner = FirebaseAuth.getInstance().getCurrentUser();
                activity.ownerId = owner != null ? owner.getUid() : null;
                TripRepository.recordToJson(activity, true);
            }
        }

        PrefsUtils.putPrefBoolean(this, "trails_fetched", true);

        try
        {
            loadTrips(-1);
            new Thread(() -> refreshStatsAsync()).start();

        } catch (JSONException e) {
            // A JSON failure while reloading after a download is rethrown and not swallowed as it
            // is in onCreate.
            throw new RuntimeException(e);
        }
    }


    private void refreshStats()
    {
        Calibration ct = null;

        try {
            ct = Trip.computeStats(getApplicationContext(), true);

            if (ct == null) {
                return;
            }

            showStats(ct);

        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }


    private void refreshStatsAsync()
    {
        refreshStats();
    }

    // Ui thread handler.
    public void showStats(Calibration ct)
    {
        new Handler(Looper.getMainLooper()).post( () ->
        {
            updateStatsViews(ct);
        } );
    }

    private void updateStatsViews(Calibration ct)
    {
        NumberFormat format = NumberFormat.getInstance();
        format.setMaximumFractionDigits(2);

        // Distance.
        TextView txt = (TextView) findViewById(R.id.tv_day_dist3);
        // Distance is multiplied and altitude divided by their scales; see setupUnits. The highest
        // altitude is cast to int, so it shows no decimals.
        txt.setText ( format .format( (double) (ct.gain * distanceScale)) );

        // Alt start.
        txt = (TextView) findViewById(R.id.tv_day_alt_start3);
        txt.setText ( format .format( (double) (ct.steps / elevationScale)) );

        // Total time in hours.
        txt = (TextView) findViewById(R.id.tv_day_time_total);
        // totalSeconds becomes hours, for example 5400 s / 3600 = 1.5.
        txt.setText ( format .format( ct.offset / 3600.0 ) );

        // Alt highest.
        txt = (TextView) findViewById(R.id.tv_day_alt_highest3);
        double value = (double) (ct.scaleFactor / elevationScale);
        txt.setText ( format .format( (int)value ) );
    }

    private void createGpxInBackground(int pos, boolean thumb)
    {
        new Thread(() -> createGpxThread(pos, thumb) ).start();
    }


    /**
     * Runs on a worker thread. hideLoading is called on success and on any Throwable so the GPX
     * loading layout is always dismissed.
     */
    private void createGpxThread(int pos, boolean thumb)
    {
        try
        {
            createGpxFile(pos, thumb);
            hideLoading();

        } catch (Throwable ex) {

            Log.i("History", "[ALT@@][History][createGpxThr] CRASH!!!");
            hideLoading();
            ex.printStackTrace();
        }
    }

    private void launchInfoDialog(String title, String content)
    {
        Intent intent = new Intent(getApplicationContext(), dialog_activity.class);
        intent.putExtra("title",title);
        intent.putExtra("content",content);
        // Request code 105 routes the answer to the share branch in onActivityResult.
        intent.putExtra("act_code",105);
        startActivityForResult(intent, 105);
    }

    public void createGpxFile(int pos, boolean thumb) throws IOException, ParserConfigurationException, SAXException, JSONException
    {
        // Fetch the trip.
        JSONObject trip = TripRepository.getTripAt(this, pos);

        if (trip == null) {
            return;
        }

        // Parse trip info.
        ArrayList<GeoPoint> p_list = new ArrayList<GeoPoint>();
        ArrayList<Float> s_list = new ArrayList<Float>();

        String key_file = "/altlas";
        String gpx_trail_name = "";

        // The trip title becomes the file name and the GPX track name. With no title or an empty
        // one the file is "altlas.gpx" and the name stays empty.
        if ( trip.has("title") && !trip.get("title").equals("") ) {
            key_file = "/" + trip.get("title");
            gpx_trail_name = (String) trip.get("title");
        }

        double diffSec = -1;
        if ( trip.has("diffSec") )
            diffSec = trip.get("diffSec") instanceof Integer ? (int) trip.get("diffSec") : (double) trip.get("diffSec");

        Calendar timestamp = null;
        boolean has_timeMillis = trip.has("timeMillis");

        if (has_timeMillis)
        {
            long timeMillis = trip.getLong("timeMillis");
            timestamp = Calendar.getInstance();
            timestamp.setTime( new Date(timeMillis) );
        }

        boolean has_scalars = trip.has("scalars");
        boolean has_coords = trip.has("geoPoints");

        if ( has_scalars )
            s_list = TripRepository.parseScalars( trip.getJSONArray("scalars") );
        // Thumbnail export passes step 9 to buildRoute. A detailed export passes 0.
        final int thumb_step = thumb ? 9 : 0;

        if (has_coords)
            p_list = TripRepository.parseGeoPoints( trip.getJSONArray("geoPoints") );

        TrackData track = new TrackData(p_list, s_list);

        // Without coordinates the raw, empty-point track is used and buildRoute is skipped.
        if ( has_coords )
            track = MapRouteUtils.buildRoute(thumb_step, p_list, s_list);

        // Create doc instance, in temp memory.
        InputStream is = getAssets().open("tempGpx.gpx");
        DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
        Document habits_doc = db.parse(is);

        // Fill in the doc.
        GpxDocument doc = new GpxDocument(habits_doc, track.points, track.elevations, gpx_trail_name, diffSec, timestamp);

        // Open file.
        File route_dir = new File(getFilesDir(), "routes");
        final String filename = route_dir.getPath() + key_file + ".gpx";
        // mkdir creates only the last level. getFilesDir() already exists, so the one level is
        // enough.
        route_dir.mkdir();
        File file = new File(filename);
        // A title holding "../" or separators could resolve outside routes/. The canonical prefix
        // check rejects that before the file is opened.
        if (!file.getCanonicalPath().startsWith(route_dir.getCanonicalPath() + File.separator)) {
            throw new IOException("GPX file name resolves outside the routes directory: " + key_file);
        }
        Writer out = new BufferedWriter(new FileWriter(file));

        // Write data to file.
        StringWriter writer = new StringWriter();
        StreamResult result = new StreamResult(writer);
        DOMSource habits_source = new DOMSource(doc.document);
        Transformer trans = null;
        TransformerFactory tf = TransformerFactory.newInstance();
        try {
            trans = tf.newTransformer();
        } catch (TransformerConfigurationException ex) {
            ex.printStackTrace();
        }

        // A null transformer skips the transform, and an empty string is then written to the file.
        if (trans != null)
        try {
            trans.setOutputProperty(OutputKeys.INDENT, "yes");
            trans.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
            trans.transform(habits_source, result);

        } catch (TransformerException e) {
            e.printStackTrace();
            // On a transform failure the method returns without closing the writer opened above
            // and without sharing.
            return;
        }

        out.write(writer.toString());
        out.close();

        final File file_habits = new File(route_dir.getPath(), key_file + ".gpx");
        // The FileProvider authority is the package name, so the provider declaration must use the
        // same authority.
        final Uri path_habits_xml = FileProvider.getUriForFile(this, getPackageName(), file_habits);

        Intent share_intent_habits = ShareCompat.IntentBuilder.from(this)
                .setStream(path_habits_xml)
                .setType("application/gpx+xml")
                .getIntent();

        share_intent_habits.putExtra(Intent.EXTRA_SUBJECT, "ALTLAS, recorded activity");
        share_intent_habits.putExtra(Intent.EXTRA_TEXT, "My Recorded activity file. To view the activity, download ALTLAS:\n https://play.google.com/store/apps/details?id=altitude.alarm.erol.apps");
        share_intent_habits.setAction(Intent.ACTION_SEND);
        share_intent_habits.setDataAndType(path_habits_xml, "gpx/*");
        share_intent_habits.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        startActivityForResult( Intent.createChooser(share_intent_habits, "ALTLAS"), 2);
    }


    public void confirmDelete(int item_id, String trip_title, HistoryAdapter adapter, int pos )
    {
        // The path is joined with no separator, so the file sits beside the files directory and
        // not inside it.
        final String filename = getFilesDir().getPath() + "trip.json";
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this, R.style.AlertDialogTheme);
        builder.setTitle(R.string.delete_route).setMessage( getString(R.string.del_q) + trip_title + "\" ?")
                .setIcon(R.drawable.ic_del).setPositiveButton(R.string.delete_yes, (dialog, which) -> deleteTrip(adapter, pos, item_id, filename, dialog, which))
                .setNegativeButton(R.string.cancel, (dialog, which) -> cancelDelete(dialog, which));

        AlertDialog dialog = builder.create();
        dialog.show();
    }


    private static void cancelDelete(DialogInterface dialog, int id) {

    }


    private void deleteTrip(HistoryAdapter adapter, int pos, int item_id, String filename, DialogInterface di, int which)
    {
        pendingRequest = new CompositeDisposable();
        FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
        FirebaseUser current_user = firebaseAuth.getCurrentUser();        // User signed in?
        String uid = "0";
        Trip trip = (Trip) adapter.getItem(pos);

        if ( current_user != null)
            uid = current_user.getUid();

        // Trail owned by the signed-in user: delete it on the server first.
        if (current_user != null && trip != null && uid.equals(trip.ownerId) ) {

            Log.i("History", "[ALT@@][History][DELETE_TRIP] DELETE_TRIP_LOGGED REQUEST " + current_user.getUid() );

            BooleanCallback result = (success) ->
            {
                onTripDeleted(current_user, item_id, filename, adapter, pos, success);
            };

            TracksSearchRoutes.RouteApi.deleteUserTrail(result, pendingRequest, trip.fileName);

        } else {

            Log.i("History", "[ALT@@][History][DELETE_TRIP] anonymous " + uid );

            // Non-owned or signed-out trips are removed locally at once. The adapter row is
            // removed only if pos is still in range.
            TripRepository.removeTrip(item_id, filename);

            if (adapter.getCount() <= pos) {
                return;
            }

            Trip trip1 = (Trip) adapter.getItem(pos);
            adapter.remove(trip1);
            followStoreAfterDelete(adapter, item_id);
            adapter.notifyDataSetChanged();

            // Stats must be refreshed..
            refreshStats();
        }
    }

    /** The store's entries after a deleted one moved down by one, and their rows follow them. */
    private static void followStoreAfterDelete(HistoryAdapter adapter, int item_id)
    {
        for (int i = 0; i < adapter.getCount(); i++) {
            Trip row = (Trip) adapter.getItem(i);
            if (row.index > item_id) row.index--;
        }
    }

    private void onTripDeleted(FirebaseUser current_user, int item_id, String filename, HistoryAdapter adapter, int pos, boolean success)
    {
        if (success)
        {
            showToast( getString(R.string.info_user_trail_delete_OK));
            Log.i("History", "[ALT@@][History][DELETE_TRIP] DELETE_TRIP_LOGGED OK" + current_user.getUid());
            TripRepository.removeTrip(item_id, filename);

            // The repository entry is removed before this bounds check, so an out-of-range pos
            // still deletes the stored trip but leaves the adapter as it was.
            if (adapter.getCount() <= pos) {
                return;
            }

            // Remove trip from ADAPTER and remove from trip repository. Maintain fully synchronized adapter and repo!!
            Trip trip = (Trip) adapter.getItem(pos);
            adapter.remove(trip);
            followStoreAfterDelete(adapter, item_id);
            adapter.notifyDataSetChanged();

            // refreshStats runs on the calling thread here. showStats still posts its view changes
            // to the main looper.
            refreshStats();

        } else {
            showToast(getString(R.string.info_user_trail_delete_failed));
        }

        pendingRequest.dispose();
    }


    private void showToast(String msg)
    {
        Toast toast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
        toast.show();
    }


    @Override
    public void onClick(View view)
    {
        int ID = view.getId();

        if (ID == R.id.btn_account)
        {
            openAccountPage();
        }
    }


    public byte[] tripToJsonBytes(int position) throws JSONException, IOException
    {
        JSONObject trip = TripRepository.getTripAt(this, position);
        if (trip == null) {
            return null;
        }

        // Strongly type it as TRIP.
        JSONObject json = new JSONObject();
        // The trip is wrapped under a "trip" key. loadTripFromDb reads the bytes back through
        // readRecord, and uploadTrip passes them to the caller.
        json.put("trip", trip);

        // Get the content in bytes.
        byte[] data = json.toString().getBytes(StandardCharsets.UTF_8);
        return data;
    }


    public TripRepository.TripRecord loadTripFromDb(int position) throws JSONException, IOException
    {
        // A missing trip gives null bytes here, and so a null record.
        byte[] data = tripToJsonBytes(position);
        if (data == null)
            return null;
        ByteArrayInputStream inputStream = new ByteArrayInputStream(data);
        String json_file = getFilesDir().getPath() + "trip.json";
        TripRepository.TripRecord record = TripRepository.readRecord(inputStream, json_file, null);
        return record;
    }


    public void uploadPointDetails(int position) throws JSONException, IOException
    {
        // Main reference.
        JSONObject trip = TripRepository.getTripAt(this, position);
        String[] point_details = new String[4];

        if (trip != null)
        {
            if ( trip.has("title") )
                point_details[0] = trip.get("title").toString();

            if ( trip.has("alt") )
                point_details[1] = trip.get("alt").toString();

            if( trip.has("latLon") )
                point_details[2] = trip.get("latLon").toString();

            // Slots 2 and 3 both take "latLon". Keys that are missing leave their slots null.
            if ( trip.has("latLon") )
                point_details[3] = trip.get("latLon").toString();
        }

        Intent result = new Intent();
        result.putExtra("upload_point_details", point_details);
        setResult(10, result);
        finish();
    }


    // Upload trip to main instance.
    public void uploadTrip(int pos) throws JSONException, IOException
    {
        Log.i("History", "[ALT@@][History][uploadTrip]");

        Intent result = new Intent();
        result.putExtra("upload_trip_byte_data", tripToJsonBytes(pos) );

        // Result code 9 carries the whole trip as bytes. Code 10 carries point details, and both
        // close this activity.
        setResult(9, result);
        finish();
    }


    @Override
    public void onTripAction(double lat, double lon, int pos, int preview_type, int action_code, String geo_cache, int s, int map_type) throws JSONException, IOException
    {
        int proceed_code = -1;
        Intent result = new Intent();
        AnalyticsEvent actionLog = new AnalyticsEvent("History", "actionType", this);


        // Codes 3 and 32 start sharing, 0 and 6 show on the map, 2 deletes, 4 uploads and 5 opens
        // the 3D view.
        switch (action_code)
        {
            case 3:
            case 32:
                actionLog.setParam("SHARE_TRIP_OR_GPX");

                // Start INFO activity showing options for GPX: Thumbnail / Detail Route.
                pendingRouteIndex = pos;
                launchInfoDialog(getString(R.string.info_alert_title), getString(R.string.info_alert_message));
                break;

            case 0:
            case 6:

                actionLog.setParam("SHOW_ON_MAP" + " | " + "SHOW_ON_MAP_ONLY");
                proceed_code = 6;

                // Preview type 3 returns result 46 with the route and map type. Type 1 returns 6,
                // or 1 when the action is 0. Any other type returns the point as a lat/lon float
                // pair with RESULT_OK.
                if (3 == preview_type) {
                    result.putExtra("route_position", pos);
                    result.putExtra("map_type", map_type);
                    setResult(46, result);

                } else if (1 == preview_type) {
                    if ( 6 != action_code)
                        proceed_code = 1;

                    result.putExtra("route_position", pos);
                    setResult(proceed_code, result);

                } else {
                    result.putExtra("lat_lon", new float[]{(float) lat, (float) lon});
                    setResult(RESULT_OK, result);
                }

                finish();
                break;

            case 2:
                // For delete, geo_cache carries the title shown in the dialog and s is the adapter
                // position. pos is passed as the item id.
                confirmDelete(pos, geo_cache, adapter, s);
                break;


            case 4:
                actionLog.setParam("UPLOAD_TRIP");

                try {
                    if (1 == preview_type) {
                        uploadTrip(pos);
                    } else {
                        uploadPointDetails(pos);
                    }
                } catch (JSONException e) {
                    Log.i("History", "[ALT@@][History] exception: " + e);
                    e.printStackTrace();
                } catch (IOException ex) {
                    Log.i("History", "[ALT@@][History] exception: " + ex);
                    ex.printStackTrace();
                }
                break;

            case 5:
                actionLog.setParam("SHOW_3D");
                TripRepository.TripRecord session = loadTripFromDb(pos);
                GeocacheLog route = session == null ? null : TripRepository.toRouteOverlay(session);

                if (route != null)
                {
                    // The 3D map opens only when the "has_pro" preference is set. Otherwise a
                    // toast is shown.
                    if ( !PrefsUtils.getPrefBoolean(this, "has_pro", false) )
                    {
                        showToast(getString(R.string.nav_3D_not_bought));
                    }
                    else
                    {
                        Intent map3D_intent = new Intent(getApplicationContext(), MapBoxViewAct.class);
                        map3D_intent.putExtra("route", route);
                        startActivity(map3D_intent);
                    }
                }
                break;

        }

        actionLog.logEvent();
    }


    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 105)
        {
            // From the info dialog, 110 opens the map share screen. Any other result exports a GPX
            // file, and 105 selects the thumbnail variant.
            if (resultCode == 110)
            {
                TripRepository.TripRecord trip = null;

                try {
                    trip = loadTripFromDb(pendingRouteIndex);
                } catch (JSONException | IOException e) {
                    // A read failure for the pending route is rethrown as unchecked and ends the
                    // activity result handling.
                    throw new RuntimeException(e);
                }

                GeocacheLog route_ovl = trip == null ? null : TripRepository.toRouteOverlay(trip);

                if (route_ovl != null)
                {
                    Intent share_map = new Intent(getApplicationContext(), ShareMap.class);
                    share_map.putExtra("route", route_ovl);
                    startActivity(share_map);
                }

            } else {
                boolean thumb = resultCode == 105;
                RelativeLayout loading_layout_top = findViewById(R.id.loading_layout_gpx);
                loading_layout_top.setVisibility(View.VISIBLE);
                createGpxInBackground(pendingRouteIndex, thumb);
            }
        }

        if (requestCode == 111 && resultCode == 29)
        {
            // The plan chosen on the paywall goes back to the main screen, which buys it.
            setResult(29, data);
            finish();
            return;
        }

        if (requestCode == 111)
        {
            FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
            FirebaseUser current_user = firebaseAuth.getCurrentUser();        // User signed in?

            if (current_user != null)
            {
                MaterialButton btn_account = findViewById(R.id.btn_account);
                btn_account.setVisibility(View.GONE);
            }

            Log.i("History", "[ALT@@][History][DELETE_TRIP] downloadAsyncMyTrails FROM act result (user logged)");
            loadMyTrails();
        }
    }


    public void hideLoading()
    {
        // Called from the GPX worker thread, so the view change is posted to the main looper.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                RelativeLayout loading_layout_top = findViewById(R.id.loading_layout_gpx);
                loading_layout_top.setVisibility(View.GONE);
            }
        });
    }


    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putInt("pendingRouteIndex", pendingRouteIndex);
    }


    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // This cancels an account fetch or server delete still running, so its callback never
        // touches a destroyed activity.
        if (pendingRequest != null && !pendingRequest.isDisposed())
        {
            // Dispose and stop the download process.
            pendingRequest.dispose();
        }
    }
}
