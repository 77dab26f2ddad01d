// Stand-in for Firebase Remote Config (FirebaseRemoteConfig): there is no server, so the active values are the
// in-app defaults (from a map or a defaults XML resource); fetchAndActivate completes at once, activating nothing new.
package com.google.firebase.remoteconfig;

import android.app.Application;
import android.content.res.XmlResourceParser;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.HashMap;
import java.util.Map;
import org.xmlpull.v1.XmlPullParser;

public class FirebaseRemoteConfig {
  public static final double DEFAULT_VALUE_FOR_DOUBLE = 0.0;
  public static final boolean DEFAULT_VALUE_FOR_BOOLEAN = false;
  public static final String DEFAULT_VALUE_FOR_STRING = "";

  private static FirebaseRemoteConfig instance;

  private final Map<String, String> defaults = new HashMap<>();

  public static synchronized FirebaseRemoteConfig getInstance() {
    if (instance == null) {
      instance = new FirebaseRemoteConfig();
    }
    return instance;
  }

  public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
    return Tasks.forResult(null);
  }

  public synchronized Task<Void> setDefaultsAsync(Map<String, Object> values) {
    defaults.clear();
    for (Map.Entry<String, Object> e : values.entrySet()) {
      defaults.put(e.getKey(), String.valueOf(e.getValue()));
    }
    return Tasks.forResult(null);
  }

  /** Reads a defaults XML resource: <defaultsMap><entry><key>k</key><value>v</value></entry>...</defaultsMap>. */
  public Task<Void> setDefaultsAsync(int resourceId) {
    Map<String, Object> values = new HashMap<>();
    try (XmlResourceParser parser = application().getResources().getXml(resourceId)) {
      String tag = null;
      String key = null;
      String value = null;
      for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
        if (event == XmlPullParser.START_TAG) {
          tag = parser.getName();
        } else if (event == XmlPullParser.TEXT && tag != null) {
          if (tag.equals("key")) {
            key = parser.getText();
          } else if (tag.equals("value")) {
            value = parser.getText();
          }
        } else if (event == XmlPullParser.END_TAG) {
          if (parser.getName().equals("entry") && key != null) {
            values.put(key, value == null ? "" : value);
            key = null;
            value = null;
          }
          tag = null;
        }
      }
    } catch (Exception e) {
      return Tasks.forException(e);
    }
    return setDefaultsAsync(values);
  }

  /** No server: completes at once; true would mean newly fetched values were activated, so false. */
  public Task<Boolean> fetchAndActivate() {
    return Tasks.forResult(false);
  }

  public synchronized String getString(String key) {
    String v = defaults.get(key);
    return v != null ? v : DEFAULT_VALUE_FOR_STRING;
  }

  public synchronized boolean getBoolean(String key) {
    String v = defaults.get(key);
    // Only "true" and "1" are true here; Remote Config also accepts t, yes, y and on.
    return v != null ? v.trim().equalsIgnoreCase("true") || v.trim().equals("1") : DEFAULT_VALUE_FOR_BOOLEAN;
  }

  public synchronized double getDouble(String key) {
    try {
      String v = defaults.get(key);
      return v != null ? Double.parseDouble(v.trim()) : DEFAULT_VALUE_FOR_DOUBLE;
    } catch (NumberFormatException e) {
      return DEFAULT_VALUE_FOR_DOUBLE;
    }
  }

  /** The running app, which the real SDK gets from FirebaseApp's init provider. */
  private static Application application() throws Exception {
    return (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
  }
}
