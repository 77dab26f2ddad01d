// Stand-in for MapLibre's legacy SDK class Mapbox: keeps the application context.
package com.mapbox.mapboxsdk;

import android.content.Context;

public final class Mapbox {
  private static Mapbox instance;
  private final Context appContext;
  private final String apiKey;

  private Mapbox(Context appContext, String apiKey) {
    this.appContext = appContext;
    this.apiKey = apiKey;
  }

  public static synchronized Mapbox getInstance(Context context) {
    return getInstance(context, null);
  }

  public static synchronized Mapbox getInstance(Context context, String apiKey) {
    if (instance == null) {
      Context app = context.getApplicationContext();
      instance = new Mapbox(app != null ? app : context, apiKey);
    }
    return instance;
  }

  public static Context getApplicationContext() {
    return instance == null ? null : instance.appContext;
  }

  public static String getApiKey() {
    return instance == null ? null : instance.apiKey;
  }
}
