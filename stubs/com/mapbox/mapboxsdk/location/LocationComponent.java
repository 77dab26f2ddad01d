// Stand-in for MapLibre's legacy SDK class LocationComponent: keeps the camera mode and the last location, and moves the camera when tracking.
package com.mapbox.mapboxsdk.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.location.engine.LocationEngineRequest;
import com.mapbox.mapboxsdk.location.modes.CameraMode;
import com.mapbox.mapboxsdk.location.permissions.PermissionsManager;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import java.util.ArrayList;
import java.util.List;

public final class LocationComponent {
  private final MapboxMap mapboxMap;
  private LocationComponentActivationOptions activationOptions;
  private int cameraMode = CameraMode.NONE;
  private Location lastLocation;
  private final List<OnCameraTrackingChangedListener> trackingListeners = new ArrayList<>();
  private final List<CompassListener> compassListeners = new ArrayList<>();
  /**
   * Keeps listeners but never calls them, while the SDK's engine feeds them sensor headings.
   */
  private final CompassEngine compassEngine = new CompassEngine() {
    @Override
    public void addCompassListener(CompassListener compassListener) {
      compassListeners.add(compassListener);
    }
  };

  /** The map makes its one LocationComponent (MapboxMap.getLocationComponent). */
  public LocationComponent(MapboxMap mapboxMap) {
    this.mapboxMap = mapboxMap;
  }

  public void activateLocationComponent(LocationComponentActivationOptions activationOptions) {
    this.activationOptions = activationOptions;
  }

  /**
   * Does nothing here, while the SDK restyles the location puck with these options.
   */
  public void applyStyle(LocationComponentOptions options) {
  }

  /**
   * Turning the component off does nothing here, so GPS updates go on, while the SDK stops them.
   */
  public void setLocationComponentEnabled(boolean isEnabled) {
    if (isEnabled && engineListener == null && activationOptions != null
        && activationOptions.useDefaultLocationEngine()) {
      startDefaultEngine(activationOptions.context());
    }
  }

  /** Like the SDK's default engine, takes the fixes of the system's GPS provider. */
  private LocationListener engineListener;

  @SuppressLint("MissingPermission")
  private void startDefaultEngine(Context context) {
    LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    if (manager == null || !PermissionsManager.areLocationPermissionsGranted(context)) {
      return;
    }
    engineListener = this::forceLocationUpdate;
    LocationEngineRequest request = activationOptions.locationEngineRequest();
    long interval = request == null ? 1000 : request.getInterval();
    manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, interval, 0, engineListener, Looper.getMainLooper());
    forceLocationUpdate(manager.getLastKnownLocation(LocationManager.GPS_PROVIDER));
  }

  /** Sets the camera mode; a tracking mode moves the camera to the last location at once. */
  public void setCameraMode(int cameraMode) {
    boolean changed = this.cameraMode != cameraMode;
    this.cameraMode = cameraMode;
    if (changed) {
      for (OnCameraTrackingChangedListener listener : new ArrayList<>(trackingListeners)) {
        listener.onCameraTrackingChanged(cameraMode);
      }
    }
    follow();
  }

  public void setRenderMode(int renderMode) {
  }

  /** Keeps the location as the last known one (null is ignored); in a tracking mode the camera follows it. */
  public void forceLocationUpdate(Location location) {
    if (location == null) {
      return;
    }
    lastLocation = location;
    follow();
  }

  public Location getLastKnownLocation() {
    return lastLocation;
  }

  /** Zooms the camera at once while a tracking mode is on; otherwise does nothing, as in the SDK. */
  public void zoomWhileTracking(double zoomLevel, long animationDuration) {
    if (isTracking()) {
      mapboxMap.moveCamera(CameraUpdateFactory.zoomTo(zoomLevel));
    }
  }

  public void cancelZoomWhileTrackingAnimation() {
  }

  public void addOnCameraTrackingChangedListener(OnCameraTrackingChangedListener listener) {
    trackingListeners.add(listener);
  }

  public CompassEngine getCompassEngine() {
    return compassEngine;
  }

  private boolean isTracking() {
    return cameraMode == CameraMode.TRACKING || cameraMode == CameraMode.TRACKING_COMPASS
        || cameraMode == CameraMode.TRACKING_GPS || cameraMode == CameraMode.TRACKING_GPS_NORTH;
  }

  private void follow() {
    if (lastLocation == null || !isTracking()) {
      return;
    }
    CameraPosition.Builder camera = new CameraPosition.Builder()
        .target(new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()));
    if (cameraMode == CameraMode.TRACKING_GPS && lastLocation.hasBearing()) {
      camera.bearing(lastLocation.getBearing());
    } else if (cameraMode == CameraMode.TRACKING_GPS_NORTH) {
      camera.bearing(0);
    }
    mapboxMap.moveCamera(CameraUpdateFactory.newCameraPosition(camera.build()));
  }
}
