package altitude.alarm.erol.apps.tracks_search;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;

import altitude.alarm.erol.apps.R;
import altitude.alarm.erol.apps.dialog_activity.dialog_activity;
import altitude.alarm.erol.apps.account_page;
import altitude.alarm.erol.apps.routeDetails.ConditionList.TrailCondition;
import altitude.alarm.erol.apps.maps.MapBoxViewAct;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.catalog.RouteDrawer;
import app.geo.MapRouteUtils;
import app.geo.PrefsUtils;
import app.geo.ServerApi;
import app.geo.TrackData;
import app.geo.TrailUtils;
import app.trip.TripRepository;
import app.util.ResourceHelper;

import com.github.mikephil.charting.charts.LineChart;
import com.google.android.gms.ads.AdView;
import com.google.android.material.button.MaterialButton;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.YAxis;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import com.github.mikephil.charting.highlight.Highlight;

import com.google.android.gms.ads.initialization.InitializationStatus;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import model.RatingRepository;

import org.osmdroid.config.Configuration;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.CustomZoomButtonsController;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.CopyrightOverlay;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.ScaleBarOverlay;
import org.osmdroid.views.overlay.gestures.RotationGestureOverlay;

import trip.GeocacheLog;

/**
 * Shows one shared route: details, rating, elevation chart and map. The chart and map are filled
 * only after the compressed route file arrives from storage.
 */
public class RouteDetailsExp extends AppCompatActivity {

    private LineDataSet elevationDataSet;
    private List<GeoPoint> routePoints;
    private RouteDrawer routeOverlay;
    private Marker startMarker;
    private Marker endMarker;
    private MapView mapView;
    private Marker currentMarker;
    private TripRepository.TripRecord trailData;
    private boolean premiumUser;

    /**
     * Set in onStop and onDestroy, cleared in onRestart. A download that finishes while it is set
     * skips drawing the chart and map; onRestart downloads the route again.
     */
    private boolean routeEnded = false;

    private RatingRepository ratingRepository;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.route_details_exp);

        Intent intent = getIntent();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // A missing "premium" extra counts as non-premium, so ads show and saving the trail is
        // refused.
        premiumUser = getIntent().getBooleanExtra("premium", false);
        GeocacheLog route = (GeocacheLog) intent.getSerializableExtra("Route");
        ratingRepository = new RatingRepository();

        RatingBar userStars = findViewById(R.id.user_stars);
        RatingBar avgStars = findViewById(R.id.avg_stars);
        TextView avgRating = findViewById(R.id.avg_rating);
        TextView avgReviews = findViewById(R.id.avg_reviews);
        RelativeLayout avgRatingLayout = findViewById(R.id.current_rate_layout);

        // The listener is attached before the null check on route. onRatingChanged tests route
        // itself, so it does nothing when route is null.
        userStars.setOnRatingBarChangeListener((ratingBar, rating, fromUser) -> onRatingChanged(route, ratingBar, rating, fromUser));

        // Without a route the activity finishes, but loadAd below still runs in that case.
        if (route != null) {
            RatingRepository.observeAverage(route.getFileName(), (value, error) -> updateRatingSummary(avgStars, avgRating, avgReviews, avgRatingLayout, value));
            populateRouteDetails(route);
            ratingRepository.observeUser((value, error) -> loadUserRating(route, value));
        } else {
            finish();
        }

        loadAd(premiumUser);
    }

    private void loadAd(boolean premiumUser) {
        // The ad SDK is initialized even for premium users; only the request and the visibility
        // depend on the flag.
        MobileAds.initialize(this, status -> onAdsInitialized(status));
        AdView mAdView = findViewById(R.id.routeDetailsExp);
        if (!premiumUser) {
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
            mAdView.setVisibility(View.VISIBLE);
        } else {
            mAdView.setVisibility(View.GONE);
        }


    }

    /**
     * The rating is stored only for a signed-in user. Otherwise the stars are reset to 0 and a
     * login dialog opens with request code 1, which onActivityResult turns into the login screen.
     */
    private void submitRating(long rating, String fileName) {
        FirebaseAuth auth = FirebaseAuth.getInstance();
        String userId = null;
        if (auth.getCurrentUser() != null)
            userId = auth.getCurrentUser().getUid();
        // A user id of a single space counts as not signed in, the same as null.
        if (userId == null || userId.equals(" ")) {
            RatingBar userStars = findViewById(R.id.user_stars);
            userStars.setRating(0);
            customDialog(getString(R.string.login), getString(R.string.view_trail_status), 1);
            return;
        }
        Log.w("onValueSelected", "Rating@@ login ok ");
        ratingRepository.saveRating(rating, fileName, userId);
    }

    private void setupOverlays() {

        // The user agent is set before any overlay is built, so it applies to all tile requests
        // made after this point.
        Configuration.getInstance().setUserAgentValue("altitude.alarm.example.apps");

        DisplayMetrics dm = getResources().getDisplayMetrics();
        ScaleBarOverlay centeredOverlay = new ScaleBarOverlay(mapView);
        centeredOverlay.setCentred(true);
        centeredOverlay.setAlignBottom(true);
        // The offset is half the screen width. For example, a 1080 px wide display gives an offset
        // of 540 px.
        centeredOverlay.setScaleBarOffset(dm.widthPixels / 2, 0);
        mapView.getOverlays().add(centeredOverlay);
        startMarker = new Marker(mapView);
        startMarker.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_flag_green));
        startMarker.setInfoWindow(null);
        startMarker.setAnchor(0.5f, 0.5f);
        endMarker = new Marker(mapView);
        endMarker.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_flag_red));
        endMarker.setInfoWindow(null);
        endMarker.setAnchor(0.5f, 0.5f);
        // Clearing here removes the centered overlay added just above and the TouchOverlay from
        // setupMap. Only the rotation and context overlays added after this line remain.
        mapView.getOverlayManager().clear();
        RotationGestureOverlay rotationGestureOverlay = new RotationGestureOverlay(mapView);
        rotationGestureOverlay.setEnabled(true);
        mapView.setMultiTouchControls(true);
        mapView.getOverlays().add(rotationGestureOverlay);

        CopyrightOverlay copyrightOverlay = new CopyrightOverlay(this);
        copyrightOverlay.setTextSize(6);
        mapView.getOverlays().add(copyrightOverlay);
    }

    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Must run before drawRouteOnMap, because it creates mapView and the start and end markers
     * that drawing uses. populateRouteDetails starts the download first and calls this last, so a
     * very fast download would find the markers still null.
     */
    private void setupMap() {
        mapView = findViewById(R.id.map_exp);
        mapView.getOverlayManager().getTilesOverlay().setColorFilter(null);
        mapView.getZoomController().setVisibility(CustomZoomButtonsController.Visibility.SHOW_AND_FADEOUT);
        mapView.setMultiTouchControls(true);
        final Overlay touchOverlay = new Overlay() { };
        mapView.getOverlays().add(touchOverlay);
        mapView.getOverlayManager().getTilesOverlay().setLoadingBackgroundColor(android.R.color.transparent);
        mapView.getOverlayManager().getTilesOverlay().setLoadingLineColor(Color.TRANSPARENT);
        mapView.setMaxZoomLevel(21.0);
        mapView.setMinZoomLevel(2.0);
        mapView.setTileSource(TileSourceFactory.DEFAULT_TILE_SOURCE);
        setupOverlays();
        mapView.setHorizontalMapRepetitionEnabled(false);
        mapView.setVerticalMapRepetitionEnabled(false);
        mapView.setTilesScaledToDpi(true);
        mapView.invalidate();
        // The position marker is created here but only added to the map when a chart value is
        // selected.
        currentMarker = new Marker(mapView);
        currentMarker.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_navicon_no_direction_exp));
        currentMarker.setInfoWindow(null);
        currentMarker.setAnchor(0.5f, 0.5f);

    }

    /**
     * Runs on the download success callback. The bytes are decompressed, then parsed as a trail.
     */
    private void parseRouteBytes(byte[] routeBytes) {
        try {
            ProgressBar progressBar = findViewById(R.id.pb_expanded);
            byte[] decompressedStream = TrailUtils.decompress(routeBytes);
            trailData = TripRepository.readRecord(new ByteArrayInputStream(decompressedStream), getFilesDir().getPath() + "trip.json", null);
            if (trailData != null) {
                // Chart and map are drawn only with more than 2 elevation samples and only while
                // the screen is still active. Otherwise the progress bar stays visible.
                if (trailData.scalars != null
                        && trailData.scalars.size() > 2 && !routeEnded) {

                    drawElevationChart(trailData.scalars);
                    routePoints = trailData.geoPoints;
                    drawRouteOnMap(trailData.geoPoints, trailData.scalars, trailData.title, 211.0f);
                    progressBar.setVisibility(View.GONE);
                }
            } else {
                MapView map = findViewById(R.id.map_exp);
                map.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                RelativeLayout rl = findViewById(R.id.legened_lin_exp);
                rl.setVisibility(View.GONE);
            }
        } catch (IOException e) {
            showLoadError(e);
        }
    }

    /** A failed download or an unreadable file ends the progress and tells the user. */
    private void showLoadError(Exception e) {
        findViewById(R.id.pb_expanded).setVisibility(View.GONE);
        showToast(getString(R.string.distance_fail));
    }

    private static void onAdsInitialized(InitializationStatus status) {
    }

    private void onRatingChanged(GeocacheLog route, RatingBar ratingBar, float rating, boolean fromUser) {
        if (route != null && fromUser) {
            // The float rating is truncated to a whole number of stars. For example, 3.5 is stored
            // as 3.
            submitRating((long) rating, route.getFileName());
            Log.w("onValueSelected", "Rating@@ setOnRatingBarChangeListener " + rating);
        }
    }

    private void updateRatingSummary(
            RatingBar avgRatingBar,
            TextView avgRatingText,
            TextView avgReviewsText,
            RelativeLayout ratingLayout,
            QuerySnapshot value) {

        // Each document's "value" field is read as a Long. Documents without that field add
        // nothing to the sum but still count in the size. Without any rating the summary stays
        // hidden (the average would be 0/0 = NaN).
        if (value == null || value.size() == 0) return;
        double ratingSum = 0;
        for (DocumentSnapshot doc : value.getDocuments()) {
            if (!doc.contains("value")) continue;
            ratingSum += (Long) doc.get("value");
        }
        // For example, three ratings of 5, 4 and 3 give 12/3 = 4.0.
        double avg = ratingSum / value.size();
        avgRatingBar.setRating((float) avg);
        avgRatingText.setText(String.format("%.1f", avg));
        avgReviewsText.setText(String.format("%d %s", value.size(), getString(R.string.reviews)));
        ratingLayout.setVisibility(View.VISIBLE);
    }

    private void loadUserRating(GeocacheLog route, QuerySnapshot value) {
        if (ratingRepository == null || ratingRepository.userRatings == null) return;
        long userRating = ratingRepository.getUserRating(route.getFileName());
        // A result of -1 means this user has not rated the route, so the stars keep their current
        // state.
        if (userRating != -1) {
            RatingBar userStars = findViewById(R.id.user_stars);
            userStars.setRating(userRating);
        }
    }

    private void saveTrail(View view) {
        if (trailData != null) {
            // Non-premium users only get a toast and the placeholder. Saving and the confirmation
            // dialog (request code 38) are reached only with the premium flag.
            if (!premiumUser) {
                showToast(getString(R.string.daily_limit_reached));
                onLimitReachedPlaceholder();
                return;
            }
            TripRepository.recordToJson(trailData, true);
            customDialog(getString(R.string.trail_saved), getString(R.string.trail_saved_info), 38);
        }
    }


    private void openMapView(GeocacheLog route, View view) {
        if (trailData != null) {
            // This writes "has_pro" as false every time the 3D view is opened.
            PrefsUtils.putPrefBoolean(this, "has_pro", false);
            if (1 == 0) {
                showToast(getString(R.string.license_missing));

                onLimitReachedPlaceholder();
                return;
            }

            Intent myIntent = new Intent(getApplicationContext(), MapBoxViewAct.class);
            // The route carries the points from the last parse and the map's current bounding box
            // into the next screen.
            route.setPoints(routePoints);
            route.setBoundingBox(mapView.getBoundingBox());

            myIntent.putExtra("route", route);
            startActivity(myIntent);
        }

    }

    /** The trail's condition reports (TrailCondition reads the route from RouteDataPassManager). */
    private void openConditions(GeocacheLog route) {
        RouteDataPassManager.Companion.getInstance().setRoute(route);
        Intent intent = new Intent(this, TrailCondition.class);
        intent.putExtra("route_full_name", route.getFileName());
        intent.putExtra("premium", premiumUser);
        startActivity(intent);
    }

    private void drawElevationChart(List<Float> elevations_) {
        LineChart mChart = findViewById(R.id.chart_trails_exp);
        // The null check runs after findViewById, so a null list leaves the chart untouched.
        if (elevations_ == null) return;
        List<Float> elevations = ResourceHelper.smooth(elevations_);
        Description description = new Description();
        description.setTextColor(ContextCompat.getColor(this, R.color.BlackGraphDesc));
        description.setText(getString(R.string.gain_time));
        mChart.setDescription(description);
        mChart.getXAxis().setDrawGridLines(false);
        mChart.setDrawGridBackground(false);
        mChart.getXAxis().setDrawAxisLine(false);
        mChart.getAxisRight().setEnabled(false);
        YAxis yLeft = mChart.getAxisLeft();
        yLeft.setDrawGridLines(true);
        yLeft.setTextColor(ContextCompat.getColor(this, R.color.Black));
        mChart.getXAxis().setTextColor(ContextCompat.getColor(this, R.color.Black));
        mChart.getLegend().setTextColor(ContextCompat.getColor(this, R.color.Black));
        mChart.getAxisLeft().setDrawGridLines(false);
        mChart.getXAxis().setDrawGridLines(false);
        mChart.getAxisLeft().setDrawAxisLine(false);
        mChart.getAxisRight().setDrawAxisLine(false);
        mChart.setScaleEnabled(false);
        String stringMetric;
        Float div;
        // Heights are divided by 0.3048 to show feet. For example, 100 m becomes about 328 ft.
        if (!PrefsUtils.getPrefString(this, "key_units", "1").equals("1")) {
            stringMetric = "feet";
            div = 0.3048f;
        } else {
            div = 1.0f;
            stringMetric = "meter";
        }
        // Fewer than 10 smoothed samples hide the chart entirely.
        if (elevations.size() < 10) {
            mChart.setVisibility(View.GONE);
            return;
        } else {
            mChart.setVisibility(View.VISIBLE);
        }
        List<Entry> values = new ArrayList<>();
        int index = 0;
        for (Float d : elevations) {
            // Each sample advances the x value by 2/60. This treats samples as 2 seconds apart and
            // plots x in minutes, so sample 30 lands at x = 1.0.
            Entry item = new Entry(index / 60f, d / div);
            values.add(item);
            index += 2;
        }
        elevationDataSet = new LineDataSet(values, (getResources().getString(R.string.alt) + "[" + stringMetric + "] - " + getResources().getString(R.string.time_time) + "[Minutes]"));
        elevationDataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        elevationDataSet.setCubicIntensity(0.2f);
        Drawable backgroundDrawable = ContextCompat.getDrawable(this, R.drawable.graph_background);
        elevationDataSet.setFillDrawable(backgroundDrawable);
        elevationDataSet.setDrawFilled(true);
        elevationDataSet.setFillAlpha(70);
        elevationDataSet.setColor(ContextCompat.getColor(this, R.color.graph_line));
        elevationDataSet.setDrawCircles(false);
        elevationDataSet.setDrawValues(false);
        LineData lineData = new LineData(elevationDataSet);
        mChart.setData(lineData);
        mChart.invalidate();
        mChart.refreshDrawableState();
        mChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {

            @Override
            public void onNothingSelected() {
            }

            @Override
            public void onValueSelected(Entry e, Highlight h) {
                e.getX();
                e.getY();
                Log.w("onValueSelected", "index " + elevationDataSet.getEntryIndex(e));
                if (mapView == null || routePoints == null) return;
                currentMarker.remove(mapView);
                // The entry index is used directly as an index into routePoints. This depends on
                // the smoothed elevations staying aligned one-to-one with the route points.
                currentMarker.setPosition(routePoints.get(elevationDataSet.getEntryIndex(e)));
                mapView.getOverlays().add(currentMarker);
                mapView.invalidate();
            }
        });


    }

    private void populateRouteDetails(GeocacheLog route) {
        downloadRoute(route.getFileName());
        TextView routeNameTextView = findViewById(R.id.route_name);
        TextView routeAwayText = findViewById(R.id.distance_from_route);
        TextView routeDistanceText = findViewById(R.id.route_distance_value);
        TextView tripTimeText = findViewById(R.id.route_trip_time);
        TextView durationText = findViewById(R.id.route_duration);
        TextView nearbyRouteIcon = findViewById(R.id.nearby_route);
        MaterialButton activityImg = findViewById(R.id.trail_image);
        TextView descriptionText = findViewById(R.id.g_trip_desc);
        ImageView routeImg = findViewById(R.id.route_image);
        TextView elevationGain = findViewById(R.id.elevation_gain);

        TextView saveToHistoryButton = findViewById(R.id.route_save_to_history_exp);
        saveToHistoryButton.setOnClickListener(view -> saveTrail(view));

        TextView view3D = findViewById(R.id.view_3d);
        view3D.setOnClickListener(view -> openMapView(route, view));

        findViewById(R.id.route_conditions).setOnClickListener(view -> openConditions(route));

        FirebaseStorage storage = FirebaseStorage.getInstance();
        // The image is stored as the file name up to the first ".json" with ".jpg", as the upload
        // names it. For example, "trail.json" becomes "trail.jpg".
        ServerApi.loadImage(this, routeImg, route.getFileName().split(".json")[0] + ".jpg", storage);
        routeNameTextView.setText(route.getName());
        TrailUtils.UnitFormatter unitFormatter = new TrailUtils.UnitFormatter(route.totalDistance);
        routeAwayText.setText(String.format("%s %s", unitFormatter.formatDistance(route.getDuration(), "", true), getString(R.string.route_away)));
        if (route.getSpeed() != -1f) {
            routeDistanceText.setText(unitFormatter.formatLongDistance(route.getSpeed(), "", true));
            routeDistanceText.setVisibility(View.VISIBLE);
        } else {
            routeDistanceText.setVisibility(View.GONE);
        }
        if (route.summary != null) {
            tripTimeText.setText(route.summary);
            tripTimeText.setVisibility(View.VISIBLE);
        } else {
            tripTimeText.setVisibility(View.GONE);
        }

        // The nearby badge shows only for a known distance below 55, in the units the route
        // stores.
        if (route.getDuration() == -1 || route.getDuration() >= 55) {
            nearbyRouteIcon.setVisibility(View.GONE);
        } else {
            nearbyRouteIcon.setVisibility(View.VISIBLE);
        }
        // With duration -1 the text view keeps its layout default visibility.
        if (route.distance != -1) {
            durationText.setText(TrailUtils.formatDuration(route.distance));
            durationText.setVisibility(View.VISIBLE);
        }

        int activityType = route.iconIndex;
        // Activity types 0 to 11 get their own icon. Any other value falls back to the walking
        // icon, without changing visibility.
        if (activityType >= 0 && activityType < 12) {
            activityImg.setIcon(ContextCompat.getDrawable(this, TrailUtils.getMarkerIconRes(activityType)));
            activityImg.setVisibility(View.VISIBLE);
        } else {
            activityImg.setIconResource(R.drawable.ic_baseline_directions_walk_24);
        }
        if (route.notes != null && !route.notes.equals("")) {
            descriptionText.setVisibility(View.VISIBLE);
            descriptionText.setText(route.notes);
        } else {
            descriptionText.setVisibility(View.GONE);
        }

        elevationGain.setText(unitFormatter.formatShortDistance(route.getLength(), "", true));

        setupMap();
    }

    public void downloadRoute(String fileName) {
        FirebaseStorage firebaseStorage = FirebaseStorage.getInstance();
        StorageReference storageReference = firebaseStorage.getReference().child("routes_comp/" + fileName);

        // The download is capped at 2 * 1024 * 1024 = 2 MiB. Larger files go to the failure
        // listener.
        storageReference.getBytes(2 * 1024 * 1024).addOnSuccessListener(bytes -> parseRouteBytes(bytes)).addOnFailureListener(e -> showLoadError(e));

    }

    public void drawRouteOnMap(List<GeoPoint> points, List<Float> elevations, String name, float lineWidth) {
        MapView map = findViewById(R.id.map_exp);
        map.setVisibility(View.VISIBLE);
        // The first and last built points become the start and end flags, so an empty result would
        // throw here.
        TrackData result = MapRouteUtils.buildRoute(2, points, elevations);
        startMarker.setPosition(result.points.get(0));
        endMarker.setPosition(result.points.get(result.points.size() - 1));
        routeOverlay = new RouteDrawer(map, result.points, result.elevations, name, startMarker, endMarker, this, null);
        routeOverlay.draw(lineWidth, true);
        BoundingBox bounds = routeOverlay.getBounds();
        MapRouteUtils.zoomToFit(map, new GeoPoint(bounds.getLatNorth(), bounds.getLonWest()), new GeoPoint(bounds.getLatSouth(), bounds.getLonEast()), this);
        map.invalidate();
    }

    public void onLimitReachedPlaceholder() {

    }

    public void customDialog(String title, String content, int act_id_code) {
        Intent myIntent;

        myIntent = new Intent(getApplicationContext(), dialog_activity.class);

        myIntent.putExtra("title", title);
        myIntent.putExtra("content", content);
        myIntent.putExtra("act_code", act_id_code);
        // act_id_code doubles as the request code, so onActivityResult sees 1 for the login
        // prompt.
        startActivityForResult(myIntent, act_id_code);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:

                // The dialog returns result code 1 when the user chooses to log in. That opens the
                // login screen with request code 2.
                if (resultCode == 1) {
                    Intent myIntent;

                    myIntent = new Intent(getApplicationContext(), account_page.class);
                    startActivityForResult(myIntent, 2);
                }
                break;
            case 2:
                if (resultCode != RESULT_OK)
                    customDialog(getString(R.string.login), getString(R.string.login_failed), 38);
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Any menu item, including the Up arrow, closes this screen.
        finish();
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mapView != null) {
            mapView.getOverlayManager().clear();
        }
        routeOverlay = null;
        routeEnded = true;
    }


    @Override
    protected void onRestart() {
        super.onRestart();
        // A return to this screen puts back the overlays that onStop cleared and draws the route
        // again from a new download.
        routeEnded = false;
        setupOverlays();
        downloadRoute(((GeocacheLog) getIntent().getSerializableExtra("Route")).getFileName());
    }

    @Override
    protected void onStop() {
        // Stopping clears the overlays and ignores any download result until onRestart.
        super.onStop();
        if (mapView != null) {
            mapView.getOverlayManager().clear();
        }
        routeOverlay = null;
        routeEnded = true;
    }
}
