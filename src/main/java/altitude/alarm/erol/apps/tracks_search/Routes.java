package altitude.alarm.erol.apps.tracks_search;

import ads.AdRequest;
import ads.MobileAds;

import altitude.alarm.erol.apps.R;
import altitude.alarm.erol.apps.promote_inapp;
import altitude.alarm.erol.apps.tracks_search.ConditionList.TrailCondition;
import altitude.alarm.erol.apps.tracks_search.ui.routes.FragmentRoutes;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.navigation.fragment.NavHostFragment;

import com.google.android.gms.ads.AdView;
import com.google.firebase.firestore.DocumentSnapshot;

import databinding.ActivityRoutesBinding;

import initialization.ChatEvent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import model.Route;

import navigation.NavController;

import navigationui.AppBarConfiguration;
import navigationui.NavigationUI;

/**
 * Route search host. The result code tells the caller what to do with the chosen route file name:
 * RESULT_OK for action 0, 39 for action 1 (premium only), and 45 for action 3.
 */
public class Routes extends AppCompatActivity implements FragmentRoutes.RouteSelectionListener {

    public double[] currentLocation;
    public int searchLimit = 5;
    public boolean adsEnabled = true;
    /**
     * This starts as true but is always overwritten in readIntentExtras, where a missing extra
     * means false.
     */
    public boolean premiumUser = true;
    public double unitPreference;

    public DocumentSnapshot firestoreDocument = null;

    public ArrayList<Route> routeList;
    public String countryCode = "US";
    NavController navController;

    private static void handleBillingEvent(ChatEvent status) {
    }

    private void setupNavigation() {
        ActivityRoutesBinding binding = ActivityRoutesBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        AppBarConfiguration appBarConfiguration = new AppBarConfiguration.Builder(R.id.navigation_list, R.id.navigation_map_search)
                .build();

        NavHostFragment navHostFragment = (NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        if (navHostFragment != null) {
            navController = navHostFragment.getNavController();
            NavigationUI.setupActionBarWithNavController(this, navController, appBarConfiguration);
            NavigationUI.setupWithNavController(binding.navigationView, navController);
        }
    }

    private void readIntentExtras() {
        premiumUser = getIntent().getBooleanExtra("premium", false);
        currentLocation = getIntent().getDoubleArrayExtra("current_loc");
        unitPreference = getIntent().getDoubleExtra("unit_pref", 1);
        // getStringExtra returns null when "g_code" is missing, which replaces the "US" default.
        countryCode = getIntent().getStringExtra("g_code");
        searchLimit = getIntent().getIntExtra("SEARCH_LIMIT", 5);
    }

    private void loadAd(boolean premiumUser) {
        MobileAds.initialize(this, status -> handleBillingEvent(status));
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

    @Override
    public void onRouteSelected(List<Map<String, Object>> documents, String routeName, int action) {
        switch (action) {
            case 0:
                Intent resultIntent = new Intent();
                resultIntent.putExtra("route_f_name", routeName);
                setResult(RESULT_OK, resultIntent);
                finish();
                break;
            case 1:
                // For non-premium users, action 1 opens the promotion screen and leaves this
                // activity open without setting a result.
                if (!premiumUser) {
                    openPromoScreen();
                } else {
                    resultIntent = new Intent();
                    resultIntent.putExtra("route_f_name", routeName);
                    setResult(39, resultIntent);
                    finish();
                }
                break;
            case 2:
                Intent myIntent = new Intent(getApplicationContext(), TrailCondition.class);
                // The list is passed as Serializable, so the documents and the values in their
                // maps must themselves be serializable.
                myIntent.putExtra("Updates", (Serializable) documents);
                myIntent.putExtra("route_full_name", routeName);
                myIntent.putExtra("premium", premiumUser);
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
        routeList = new ArrayList<>();
        // Extras are read before the layout and navigation are set up, so premiumUser is known
        // before loadAd looks up the ad view.
        setupNavigation();
        loadAd(premiumUser);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
