package altitude.alarm.erol.apps.tracks_search;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;

import altitude.alarm.erol.apps.R;
import altitude.alarm.erol.apps.promote_inapp;
import altitude.alarm.erol.apps.tracks_search.ui.routes.FragmentRoutes;
import altitude.alarm.erol.apps.tracks_search.ui.routes.FragmentSearchOnMap;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import app.binding.BottomNavBinding;

import com.google.android.gms.ads.AdView;
import com.google.firebase.firestore.DocumentSnapshot;

import com.google.android.gms.ads.initialization.InitializationStatus;

import java.util.ArrayList;

import org.osmdroid.util.GeoPoint;

import trip.GeocacheLog;

/**
 * Route search host. The result code tells the caller what to do with the chosen route file name:
 * RESULT_OK for action 0, 39 for action 1 (premium only), and 45 for action 3.
 */
public class RoutesSearch extends AppCompatActivity implements FragmentRoutes.RouteSelectionListener {

    /**
     * Stays null when the "current_loc" extra is missing.
     */
    public double[] location;
    public int maxDailyUses = 5;
    public boolean adsEnabled = true;
    /**
     * This starts as true but is always overwritten in readIntentExtras, where a missing extra
     * means false.
     */
    public boolean premium = true;
    public double distanceScale;
    /** Whether the advanced search shows its first-visit help; nothing sets it here. */
    public boolean firstTime;

    public DocumentSnapshot lastGeoDoc = null;

    public ArrayList<GeocacheLog> routeList;
    public String countryCode = "US";
    /** The tabs' fragments, kept while the other tab shows (their views are rebuilt). */
    private final Fragment[] tabs = new Fragment[2];

    private static void onAdsInitialized(InitializationStatus status) {
    }

    private void setupNavigation() {
        BottomNavBinding binding = BottomNavBinding.inflate(getLayoutInflater());
        setContentView(binding.getRootLayout());
        binding.bottomNavigation.setOnItemSelectedListener(item -> showTab(item.getItemId()));
        // Runs after setContentView so nav_host_fragment exists; the list tab shows first.
        showTab(R.id.navigation_list);
    }

    /** The bottom navigation's destinations: the trail list and the map search. */
    private boolean showTab(int itemId) {
        // Any item other than the list maps to the map tab.
        int index = itemId == R.id.navigation_list ? 0 : 1;
        if (tabs[index] == null) {
            // Each tab's fragment is created and added once; commitNow puts it in the manager
            // before the attach below runs.
            tabs[index] = index == 0 ? new FragmentRoutes() : new FragmentSearchOnMap();
            getSupportFragmentManager().beginTransaction().add(R.id.nav_host_fragment, tabs[index]).commitNow();
        }
        androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (tabs[1 - index] != null) {
            // Detaching removes the hidden tab's view but keeps the fragment and its state for the
            // next switch.
            transaction.detach(tabs[1 - index]);
        }
        transaction.attach(tabs[index]).commitNow();
        // Returning true marks the tapped item as selected.
        return true;
    }

    private void readIntentExtras() {
        premium = getIntent().getBooleanExtra("premium", false);
        location = getIntent().getDoubleArrayExtra("current_loc");
        // Defaults to 1 when the extra is missing.
        distanceScale = getIntent().getDoubleExtra("unit_pref", 1);
        // getStringExtra returns null when "g_code" is missing, which replaces the "US" default.
        countryCode = getIntent().getStringExtra("g_code");
        // Falls back to 5, the same as the field's starting value.
        maxDailyUses = getIntent().getIntExtra("SEARCH_LIMIT", 5);
    }

    /** The free searches that FragmentRoutes counts ("daily_use_cnt_tracks") start again each day. */
    private void resetDailyUses() {
        android.content.SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        // Locale.ROOT keeps the digits ASCII, so the stored day compares equal across locale
        // changes; the date follows the device time zone.
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.ROOT).format(new java.util.Date());
        // On first run the stored day is empty, so the counter is set to 0 straight away.
        if (!today.equals(prefs.getString("daily_use_day", ""))) {
            prefs.edit().putString("daily_use_day", today).putInt("daily_use_cnt_tracks", 0).apply();
        }
    }

    private void loadAd(boolean premiumUser) {
        MobileAds.initialize(this, status -> onAdsInitialized(status));
        AdView mAdView = findViewById(R.id.adViewTracks);
        if (!premiumUser) {
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
            mAdView.setVisibility(View.VISIBLE);
        } else {
            mAdView.setVisibility(View.GONE);
        }


    }

    public void openPromoScreen() {
        Intent myIntent;

        myIntent = new Intent(getApplicationContext(), promote_inapp.class);
        startActivity(myIntent);

    }

    /**
     * A trail row's action: the route file name comes as the query, the action as the count (0 show it on the main
     * map, 1 follow it on the paid plan, 2 its condition reports, 3 result 45), the condition reports as the list.
     */
    @Override
    public void onRoutesChanged(GeoPoint center, ArrayList<GeocacheLog.LogEntry> documents, String routeName, int action, GeocacheLog route) {
        // Action values other than 0 to 3 do nothing.
        switch (action) {
            case 0:
                Intent resultIntent = new Intent();
                resultIntent.putExtra("route_f_name", routeName);
                // The result has to be set before finish so the caller receives it.
                setResult(RESULT_OK, resultIntent);
                finish();
                break;
            case 1:
                // For non-premium users, action 1 opens the promotion screen and leaves this
                // activity open without setting a result.
                if (!premium) {
                    openPromoScreen();
                } else {
                    resultIntent = new Intent();
                    resultIntent.putExtra("route_f_name", routeName);
                    setResult(39, resultIntent);
                    finish();
                }
                break;
            case 2:
                // The trail-condition screen reads the route from RouteDataPassManager.
                RouteDataPassManager.Companion.getInstance().setRoute(route);
                Intent myIntent = new Intent(getApplicationContext(),
                        altitude.alarm.erol.apps.routeDetails.ConditionList.TrailCondition.class);
                // The list is passed as Serializable, so the documents and the values in their
                // maps must themselves be serializable.
                myIntent.putExtra("Updates", documents);
                myIntent.putExtra("route_full_name", routeName);
                myIntent.putExtra("premium", premium);
                startActivity(myIntent);
                break;
            case 3:
                resultIntent = new Intent();
                resultIntent.putExtra("route_f_name", routeName);
                setResult(45, resultIntent);
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        readIntentExtras();
        // Done before setupNavigation creates FragmentRoutes, so the list counts from today's
        // total.
        resetDailyUses();
        // Created before the fragments attach, so they see an empty list rather than null.
        routeList = new ArrayList<>();
        // Extras are read before the layout and navigation are set up, so premium is known
        // before loadAd looks up the ad view.
        setupNavigation();
        loadAd(premium);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
