package altitude.alarm.erol.apps;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.view.GravityCompat;

import app.binding.MainActivityBinding;
import app.maptrack.MapController;

import com.mapbox.mapboxsdk.location.permissions.PermissionsManager;

/**
 * The launcher activity: the main map screen, with its drawer, bottom app bar and the screens it opens.
 */
public class activity_main extends AppCompatActivity {
  public static final String logTag = "[activity_main]";
  private static final int REQUEST_LOCATION = 7;

  private static activity_main instance;

  public MainActivityBinding binding;
  public MapController mapController;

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
    binding.mapView.onCreate(savedInstanceState);
    mapController = new MapController(this, binding.mapView, binding.legendBinding, binding.headerBinding);
    if (!PermissionsManager.areLocationPermissionsGranted(this)) {
      ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.ACCESS_FINE_LOCATION,
          Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION);
    }
    mapController.getViewModel().getAlertMessage().observe(this, limit -> showPlanLimitDialog());

    binding.bottomAppBar.setNavigationOnClickListener(v -> binding.drawer.openDrawer(GravityCompat.START));
    binding.navigationView.setNavigationItemSelectedListener(item -> {
      binding.drawer.closeDrawer(GravityCompat.START);
      return false;
    });
    binding.fabLocate.setOnClickListener(v -> mapController.resetLocationCamera());
    binding.fabAdd.setOnClickListener(v -> mapController.zoomIn());
    binding.fabRefresh.setOnClickListener(v -> mapController.zoomOut());
    binding.mapButton.setOnClickListener(v -> {
      View picker = binding.headerBinding.composeView;
      picker.setVisibility(picker.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    });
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
    if (requestCode == REQUEST_LOCATION && grantResults.length > 0
        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
      mapController.loadMap();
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
    binding.mapView.onDestroy();
    if (instance == this) {
      instance = null;
    }
    super.onDestroy();
  }
}
