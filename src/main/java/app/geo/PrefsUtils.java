package app.geo;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

public class PrefsUtils {

    /**
     * Returns false rather than defValue if no preferences object is available.
     */
    public static boolean getPrefBoolean(Context context, String key, boolean defValue) {

        boolean result = false;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if(prefs != null)
            result = prefs.getBoolean(key, defValue);

        return result;
    }

    public static void putPrefBoolean(Context context, String key, boolean value) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if(prefs != null)
            prefs.edit().putBoolean(key, value).apply();
    }

    /**
     * Sets or clears the flagValue bits within an int preference. Example: old value 0b0101 with
     * flag 0b0010 set gives 0b0111, and cleared again gives 0b0101.
     */
    public static void updatePrefFlags(Context context, String key, int flagValue, boolean value) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if(prefs != null) {

            int oldSeting = prefs.getInt(key, 0);
            int newSeting;

            if(value)
                newSeting = (oldSeting | flagValue);
            else
                newSeting = (oldSeting & ~flagValue);

            prefs.edit().putInt(key, newSeting).apply();
        }

    }

    public static void putPrefInt(Context context, String key, int value) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if(prefs != null)
            prefs.edit().putInt(key, value).apply();
    }

    public static void putPrefDouble(Context context, String key, double value) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Doubles are stored as raw long bits, so they must be read with getPrefDouble and not
        // with getLong.
        if(prefs != null)
            prefs.edit().putLong(key, Double.doubleToRawLongBits(value)).apply();
    }

    public static void putPrefString(Context context, String key, String str) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if(prefs != null)
            prefs.edit().putString(key, str).apply();
    }

    /**
     * Returns -1 rather than defValue when no preferences object is available.
     */
    public static int getPrefInt(Context context, String key, int defValue) {

        int result = -1;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if(prefs != null)
            result = prefs.getInt(key, defValue);

        return result;
    }

    public static double getPrefDouble(Context context, String key, double defValue) {

        double result = 0;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if(prefs != null) {

            Log.w("TAG", "longBitsToDouble" + Double.longBitsToDouble(prefs.getLong(key, Double.doubleToLongBits(defValue)) ));
            // The default is encoded the same way, so a missing key returns defValue exactly.
            result = Double.longBitsToDouble(prefs.getLong(key, Double.doubleToLongBits( defValue)) );
        }

        return result;
    }

    public static String getPrefString(Context context, String key, String defValue) {

        String result = "";

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if(prefs != null)
            result = prefs.getString(key, defValue);

        return result;
    }

}
