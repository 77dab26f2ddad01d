// Stand-in for MapLibre's legacy SDK class Mapbox: keeps the application context.
package com.mapbox.mapboxsdk;

import android.content.Context;

public final class Mapbox {
  private static Mapbox instance;
  private final Context appContext;

  private Mapbox(Context appContext) {
    this.appContext = appContext;
  }

  public static synchronized Mapbox getInstance(Context context) {
    if (instance == null) {
      Context app = context.getApplicationContext();
      instance = new Mapbox(app != null ? app : context);
    }
    return instance;
  }

  public static Context getApplicationContext() {
    return instance == null ? null : instance.appContext;
  }
}
