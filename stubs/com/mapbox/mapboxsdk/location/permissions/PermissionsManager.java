// Stand-in for MapLibre's legacy SDK class PermissionsManager: whether location permissions are granted.
package com.mapbox.mapboxsdk.location.permissions;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

public class PermissionsManager {
  public static boolean areLocationPermissionsGranted(Context context) {
    return granted(context, Manifest.permission.ACCESS_FINE_LOCATION)
        || granted(context, Manifest.permission.ACCESS_COARSE_LOCATION);
  }

  private static boolean granted(Context context, String permission) {
    return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
  }
}
