package app.geo;

import altitude.alarm.erol.apps.R;

import trip.GeocacheLog;

import data.TimestampValue;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import androidx.exifinterface.media.ExifInterface;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import org.osmdroid.util.GeoPoint;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class TrailUtils {

    public static float getHue(int colorRGB){
        // The alpha bits are masked off before parsing, so the hue depends only on the RGB
        // channels.
        String hex = String.format("#%06X", (0xFFFFFF & colorRGB));
        float[] hsl = new float[3];
        ColorUtils.colorToHSL(Color.parseColor(hex), hsl);
        // This is the hue in degrees, in the range [0, 360).
        return hsl[0];
    }

    public static void loadRotatedImage(ImageView imageView, byte[] jpegdata, String file) {
        // The bytes are decoded once for the bitmap and then read again separately to get the EXIF
        // orientation.
        Bitmap src = BitmapFactory.decodeByteArray(jpegdata, 0, jpegdata.length);
        InputStream in = new ByteArrayInputStream(jpegdata);
        try {
            ExifInterface exif = new ExifInterface(in);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

            Bitmap out = rotateBitmap(orientation, src);
            imageView.setImageBitmap(out);
            imageView.setVisibility(ImageView.VISIBLE);

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void showRotatedBitmap(ImageView imageView, int orientation, Bitmap src) {
        Bitmap out = rotateBitmap(orientation, src);
        imageView.setImageBitmap(out);
        imageView.setVisibility(ImageView.VISIBLE);
    }

    public static Bitmap rotateBitmap(int orientation, Bitmap src) {
        Matrix matrix = new Matrix();
        int rotate = -1;
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                rotate = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                rotate = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                rotate = 270;
                break;
        }

        // Only 90, 180 and 270 degree orientations are handled; mirrored or unknown orientations
        // return the source bitmap as-is.
        if (rotate == -1) return src;

        matrix.postRotate(rotate);
        // Rotate the bitmap
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
    }

    /**
     * The orientation tag is written to the file at the source's path, and the source's bytes are
     * returned even when that write fails.
     */
    public static byte[] writeOrientation(int orientation, ImageSource imageSource) {
        String path = imageSource.getImagePath();
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(path);
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
            exif.saveAttributes();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return imageSource.readImageBytes();
    }

    public static void shareTrail(String trailName, Context context){
        String link = "https://trails.example/trails/"+trailName;
        // A percent sign becomes "%25" and each space "%2B", which decode below to a literal "%"
        // and "+", so "My Trail" ends up as ".../My+Trail".
        link = link.replace("%", "%25").replace(" ", "%2B");

        link = URLDecoder.decode(link, StandardCharsets.UTF_8);

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, link);
        sendIntent.setType("text/plain");

        Intent shareIntent = Intent.createChooser(sendIntent, "Send to friend");
        context.startActivity(shareIntent);
    }

    public static class UnitFormatter {

        public String shortUnitLabel = "m";
        public float shortUnitFactor = 1.0f;

        public String longUnitLabel = "km";
        public float longUnitFactor = 1.0f;


        final NumberFormat numberFormat = NumberFormat.getInstance();
        private boolean metric = true;

        public UnitFormatter(double unitScale){

            // All NumberFormat output from this formatter shows at most one fractional digit and
            // uses the default locale's separators.
            numberFormat.setMaximumFractionDigits(1);

            // Any value other than exactly 1 selects imperial units; only 1 keeps metric.
            if(unitScale != 1) {
                shortUnitLabel = "ft";
                shortUnitFactor = 0.3048f;
                longUnitLabel = "mi";
                longUnitFactor = 0.621371f;
                metric = false;
            }
        }

        /** Metric units, or imperial ones, as the (double) form with 1 or another value. */
        public UnitFormatter(boolean metric) {
            this(metric ? 1 : 0);
        }

        public UnitFormatter(Context context) {

            // The preference value "1" means metric, and a missing preference also defaults to
            // "1".
            boolean pref_metric = PrefsUtils.getPrefString(context, "key_units", "1").equals("1");

            numberFormat.setMaximumFractionDigits(1);

            if (!pref_metric) {


                shortUnitLabel = context.getString(R.string.lb_feet);
                shortUnitFactor = 0.3048f;
                longUnitLabel = context.getString(R.string.lb_miles);
                longUnitFactor = 0.621371f;
                metric = false;

            } else {
                shortUnitLabel = context.getString(R.string.lb_meters);
                shortUnitFactor = 1.0f;
                longUnitLabel = context.getString(R.string.lb_kilometers);
                longUnitFactor = 1.0f;
                metric = true;
            }
        }

        public String getSpeedLabel(Context context){
            if(metric) return context.getString(R.string.lb_kmperhour);
            else return context.getString(R.string.lb_mph);
        }

        public String getDistanceUnit(float meters){
            if(metric) {
                if (meters < 1000)
                    return shortUnitLabel;
                else
                    return longUnitLabel;
            }else{
                // The label switches where formatDistance switches to miles, above 303 m.
                if (meters <= 303){
                    return shortUnitLabel;
                }else{
                    return longUnitLabel;
                }
            }
        }

        /** A whole value that is already in the long unit (a slider's km or miles), with that unit's label. */
        public String format(int value, String separator, boolean includeUnit) {
            return value + separator + (includeUnit ? longUnitLabel : "");
        }

        public String formatWholeDistance(float meters, String separator, boolean includeUnit){

            // The value is truncated rather than rounded, so 2500 m in metric mode yields "2".
            int range = (int) (meters / 1000f * longUnitFactor);
            String unit = "";
            if(includeUnit)
                unit = longUnitLabel;

            return range + separator + unit;
        }

        public String formatNumber(float number, String separator, boolean includeUnit) {
            // The result is scaled by longUnitFactor only; no meter-to-kilometer division happens
            // here, and separator and includeUnit are ignored.
            double asKilometers = number*longUnitFactor;
            return numberFormat.format(asKilometers);
        }

        public String formatSpeed(float meterpersecond, String separator, boolean includeUnit) {
            // Multiplying by 3.6 converts m/s to km/h, and longUnitFactor then turns that into mph
            // in imperial mode; for example 10 m/s gives 36 km/h, or about 22.4 mph. Separator and
            // includeUnit are ignored.
            double speed = meterpersecond*longUnitFactor*3.6;
            return numberFormat.format(speed);
        }

        public String formatDistance(float meters, String separator, boolean includeUnit){
            // Imperial distances above 303 m take the long form: they are divided by 1000 and
            // scaled by longUnitFactor, so 500 m becomes 0.5 * 0.621371, which is about 0.3 mi.
            if((metric && meters > 1000) || (!metric && meters > 303)) {
                float kilometers = meters / 1000f;
                return formatLongDistance(kilometers, separator, includeUnit);
            }
            return formatShortDistance(meters, separator, includeUnit);
        }

        public String formatLongDistance(float precise, String separator, boolean includeUnit) {

            String unit = "";
            if(includeUnit)
                unit = longUnitLabel;

            return numberFormat.format(precise*longUnitFactor) + separator + unit;
        }

        public String formatShortDistance(float precise, String separator, boolean includeUnit){
            // Short distances are divided by shortUnitFactor and truncated toward zero, so in
            // imperial mode 100 m / 0.3048 is 328.08, which gives 328 ft.
            int range = (int) (precise / shortUnitFactor);
            String unit = "";

            if (includeUnit)
                unit = shortUnitLabel;

            return range + separator + unit;
        }
    }

    private static void ignoreDialogClick(DialogInterface _dialog, int which){
    }

    public static void replaceFragment(Fragment fragment, FragmentManager fragmentManager, boolean animated) {

        // Committing after the state has been saved would throw, so in that case the replacement
        // is silently skipped.
        if (!fragmentManager.isStateSaved()) {
            FragmentTransaction ft = fragmentManager.beginTransaction();

            if (animated)
                ft.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
            else
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);

            ft.replace(R.id.content_frame, fragment).commit();
        }
    }

    public static String localizeForTts(TextToSpeech tts, int resourceID, Context context, Configuration config) {

        String text;

        // Text is loaded in the default locale when TTS supports it; otherwise English text is
        // used, so the spoken string and the TTS language stay consistent.
        if(tts.isLanguageAvailable(Locale.getDefault()) != TextToSpeech.LANG_NOT_SUPPORTED)
            text = getStringForLocale(Locale.getDefault(), resourceID, context, config);
        else
            text = getStringForLocale(new Locale("EN"), resourceID, context, config);

        // The same availability check is repeated here, so the voice language is English exactly
        // when the text was taken from English.
        tts.setLanguage(getLocale(tts.isLanguageAvailable(Locale.getDefault()) != TextToSpeech.LANG_NOT_SUPPORTED));

        return text;
    }

    public static Bitmap decodeBitmap(InputStream inputStream) {
        if(inputStream == null)
            return null;
        return BitmapFactory.decodeStream(inputStream);
    }


    public static ArrayList<GeocacheLog.LogEntry> toLogEntries(List<Map<String, Object>> logmaps) {
        if(logmaps == null)
            return null;

        ArrayList<GeocacheLog.LogEntry> entries = new ArrayList<>();

        for(Map<String, Object> m : logmaps) {

                // Missing keys give null author and comment; a value of the wrong type here throws
                // ClassCastException.
                String author = (String) m.get("Author");

                int condition = 0;
                // The condition may arrive as Long or Double depending on the source; any other
                // type, or a missing value, leaves it at 0.
                if(m.containsKey("Condition") && m.get("Condition") instanceof Long){
                     condition = ((Long) m.get("Condition")).intValue();
                }

                if(m.containsKey("Condition") && m.get("Condition") instanceof Double){
                    condition = ((Double) m.get("Condition")).intValue();
                }

                String text = (String) m.get("Comment");

                TimestampValue stamp = null;

            Date date = null;

                // The timestamp is either a TimestampValue or an ISO-style string; anything else
                // causes a ClassCastException on the cast below.
                if(m.get("TimeStamp") instanceof TimestampValue) {

                    stamp = (TimestampValue) m.get("TimeStamp");
                    if (stamp != null) {
                        date = stamp.getDate();
                    }
                }else{

                    // The pattern parses a literal 'Z' but has no time zone set, so the parsed
                    // time is interpreted in the device's default zone.
                    DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

                    String stampString = (String) m.get("TimeStamp");
                    if (stampString != null) {
                        try {
                            date = df.parse(stampString);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }

                }

                // The second constructor argument is always "NOT_SET" for entries built here.
                entries.add(new GeocacheLog.LogEntry(author, "NOT_SET", condition, date, text));
        }

        return entries;
    }

    public static byte[] compress(byte[] data) throws IOException {
        // The initial buffer size is only a capacity hint based on the length of the array's text
        // form; the compressed output can still grow beyond it.
        ByteArrayOutputStream bas = new ByteArrayOutputStream(Arrays.toString(data).length());
        GZIPOutputStream gzip = new GZIPOutputStream(bas);
        gzip.write(data);
        // The stream must be closed before reading the bytes, because close writes the final gzip
        // trailer.
        gzip.close();
        byte[] bytes = bas.toByteArray();
        bas.close();
        return bytes;
    }

    public static byte[] decompress(byte[] data) throws IOException {
        ByteArrayInputStream bas = new ByteArrayInputStream(data);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The 32-byte buffers keep reads small; they affect throughput only, not the result.
        GZIPInputStream gunzip = new GZIPInputStream(bas, 32);

        int size;
        byte[] buffer = new byte[32];

        // Decompression reads until end of stream; malformed gzip data surfaces as an IOException.
        while((size = gunzip.read(buffer)) != -1){
            out.write(buffer, 0, size);
        }

        gunzip.close();
        bas.close();

        return out.toByteArray();
    }

    public static void showInfoDialog(Context context, int title, int icon, int message) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context, R.style.AppDialogTheme);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setIcon(icon);
        builder.setPositiveButton(R.string.ok, TrailUtils::ignoreDialogClick);
        builder.show();
    }


    public static Bitmap loadBitmapResource(Context context){
        Bitmap bm;
        try {
            Drawable dr = ContextCompat.getDrawable(context, R.drawable.marker_work);
            if (dr != null) {
                // A drawable with no intrinsic size reports -1, which makes createBitmap throw;
                // only OutOfMemoryError is caught here.
                bm = Bitmap.createBitmap(dr.getIntrinsicWidth(), dr.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bm);
                dr.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                dr.draw(canvas);
            } else bm = null;
        }catch(OutOfMemoryError ex){
            bm = null;
        }
        return bm;
    }

    public static Bitmap drawableToBitmap(Drawable dr){
        Bitmap bm;
        try {
            if (dr != null) {
                bm = Bitmap.createBitmap(dr.getIntrinsicWidth(), dr.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bm);
                dr.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                dr.draw(canvas);
            } else bm = null;
        }catch(OutOfMemoryError ex){
            bm = null;
        }
        return bm;
    }

    // Maps a POI category to its marker drawable resource
    public static int getMarkerIconRes(int category) {
        int resource;
        // Categories 9 and anything above 11 fall through to the default marker.
        switch (category) {
            case 0:
                resource = R.drawable.marker_hiking;
                break;
            case 1:
                resource = R.drawable.marker_running;
                break;
            case 2:
                resource = R.drawable.marker_cycling;
                break;
            case 3:
                resource = R.drawable.marker_climbing;
                break;
            case 4:
                resource = R.drawable.marker_aviation;
                break;
            case 5:
                resource = R.drawable.marker_winter;
                break;
            case 6:
                resource = R.drawable.marker_sailing;
                break;
            case 7:
                resource = R.drawable.marker_driving;
                break;
            case 8:
                resource = R.drawable.marker_motorcycling;
                break;
            case 10:
                resource = R.drawable.marker_dog;
                break;
            case 11:
                resource = R.drawable.marker_trekking;
                break;
            default:
                resource = R.drawable.marker_default;
                break;
        }
        return resource;
    }

    // Maps a POI category to its icon drawable resource
    public static int getCategoryIconRes(int category) {
        int resId;
        // Categories 9 and anything above 11 fall through to the default icon.
        switch (category){
            case 0:
                resId = R.drawable.trail_cat_hiking;
                break;
            case 1:
                resId = R.drawable.trail_cat_running;
                break;
            case 2:
                resId = R.drawable.trail_cat_cycling;
                break;
            case 3:
                resId = R.drawable.trail_cat_climbing;
                break;
            case 4:
                resId = R.drawable.trail_cat_aviation;
                break;
            case 5:
                resId = R.drawable.trail_cat_winter;
                break;
            case 6:
                resId = R.drawable.trail_cat_sailing;
                break;
            case 7:
                resId = R.drawable.trail_cat_driving;
                break;
            case 8:
                resId = R.drawable.trail_cat_motorcycling;
                break;
            case 10:
                resId = R.drawable.trail_cat_dog;
                break;
            case 11:
                resId = R.drawable.trail_cat_trekking;
                break;
            default:
                resId = R.drawable.trail_cat_default;
                break;
        }
        return resId;
    }

    public static Address getAddressAt(double lat, double lon, Context context){

        Locale locale = Locale.getDefault();
        Geocoder geocoder = new Geocoder(context, locale);

        try {
            List<Address> addresses = geocoder.getFromLocation(lat, lon, 1);
            // An empty result and a null list both end up returning null, and IO failures also
            // return null.
            if(addresses != null && addresses.size() < 1)
                return null;
            if (addresses != null) {
                Address address = addresses.get(0);
                return address;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getCountryName2(double lat, double lon, Context context) {
        // English is used so that country names stay the same whatever the device locale is.
        Locale locale = new Locale("en");
        Geocoder geocoder = new Geocoder(context, locale);

        try {
            List<Address> addresses = geocoder.getFromLocation(lat, lon, 1);
            // An empty string is returned for no match, a null list or an IO error.
            if(addresses != null && addresses.size() < 1)
                return "";
            if (addresses != null) {
                Address address = addresses.get(0);
                return address.getCountryName();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getCountryCode2(double lat, double lon, Context context) {
        Locale locale = new Locale("en");
        Geocoder geocoder = new Geocoder(context, locale);

        try {
            List<Address> addresses = geocoder.getFromLocation(lat, lon, 1);
            if(addresses != null && addresses.size() < 1)
                return "";
            if (addresses != null) {
                Address address = addresses.get(0);
                return address.getCountryCode();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static Address getAddressForName(String location, Context context){

        Locale locale = new Locale("en");
        Geocoder geocoder = new Geocoder(context, locale);

        try {
            List<Address> addresses = geocoder.getFromLocationName(location, 1);
            if(addresses != null && addresses.size() < 1)
                return null;
            if (addresses != null) {
                Address address = addresses.get(0);
                return address;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String formatTimestamp(long timeStamp, String mask){
         // SimpleDateFormat is not thread-safe, so a new instance is created on every call.
         DateFormat sdf = new SimpleDateFormat(mask);
         Date netDate = new Date(timeStamp);
         return sdf.format(netDate);
    }

    public static String formatCurrentDate(String mask){
        DateFormat sdf = new SimpleDateFormat(mask);
        return sdf.format(new Date());
    }

    public static String formatDate(Date date, String mask){
        DateFormat sdf = new SimpleDateFormat(mask);
        return sdf.format(date);
    }

    public static String formatDuration(double _secs) {

        int secs = (int) _secs;

        int dur_h = secs / 3600;
        // Minutes come from the unrounded seconds, so fractional input still truncates
        // consistently; for example 3725 s gives 1 h, 62 - 60 = 2 min, and 5 s, shown as "1:2:5".
        int dur_m = (int) (_secs / 60) - (dur_h * 60);
        int dur_s = secs - (dur_m * 60) - (dur_h * 3600);

        // Fields are not zero-padded, so 3725 s renders as "1:2:5" rather than "01:02:05".
        return dur_h + ":" + dur_m + ":" + dur_s;
    }

    public static GeoPoint getCountryCenter(int position) {
        // Each entry is "lat_lon" in decimal degrees, split on the underscore; the index is the
        // caller's position in its own list, so reordering or inserting entries shifts every later
        // position.
        String[] centers = {"33_65","41_20","28_3","-14.3333_-170","42.5_1.6","-12.5_18.5","18.25_-63.1667","-90_0","17.05_-61.8","-34_-64","40_45","12.5_-69.9667","-27_133","47.3333_13.3333","40.5_47.5","24.25_-76","26_50.55","24_90","13.1667_-59.5333","53_28","50.8333_4","17.25_-88.75","9.5_2.25","32.3333_-64.75","27.5_90.5","-17_-65","12.164_-68.246","44_18","-22_24","-54.4333_3.4","-10_-55","-6_71.5","4.5_114.6667","43_25","13_-2","-3.5_30","16_-24","13_105","6_12","60_-95","19.5_-80.5","7_21","15_19","-30_-71","35_105","-10.5_105.6667","-12.5_96.8333","4_-72","-12.1667_44.25","0_25","-1_15","-21.2333_-159.7667","10_-84","45.1667_15.5","21.5_-80","12.154_-68.934","35_33","49.75_15.5","8_-5","56_10","11.5_43","15.4167_-61.3333","19_-70.6667","-2_-77.5","27_30","13.8333_-88.9167","2_10","15_39","59_26","-26.5_31.5","8_38","-51.75_-59","62_-7","-18_175","64_26","46_2","4_-53","-15_-140","-43_67","-1_11.75","13.4667_-16.5667","42_43.5","51_9","8_-2","36.1833_-5.3667","39_22","72_-40","12.1167_-61.6667","16.25_-61.5833","13.4667_144.7833","15.5_-90.25","49.5_-2.56","11_-10","12_-15","5_-59","19_-72.4167","-53.1_72.5167","41.9_12.45","15_-86.5","22.25_114.1667","47_20","65_-18","20_77","-5_120","32_53","33_44","53_-8","54.23_-4.55","31.5_34.75","42.8333_12.8333","18.25_-77.5","36_138","49.21_-2.13","31_36","48_68","1_38","1.4167_173","40_127","37_127.5","29.3375_47.6581","41_75","18_105","57_25","33.8333_35.8333","-29.5_28.5","6.5_-9.5","25_17","47.1667_9.5333","56_24","49.75_6.1667","22.1667_113.55","-20_47","-13.5_34","2.5_112.5","3.25_73","17_-4","35.8333_14.5833","9_168","14.6667_-61","20_-12","-20.2833_57.55","-12.8333_45.1667","23_-102","6.9167_158.25","47_29","43.7333_7.4","46_105","42_19","16.75_-62.2","32_-5","-18.25_35","22_98","-22_17","-0.5333_166.9167","28_84","52.5_5.75","-21.5_165.5","-41_174","13_-85","16_8","10_8","-19.0333_-169.8667","-29.0333_167.95","15.2_145.75","62_10","21_57","30_70","7.5_134.5","32_35.25","9_-80","-6_147","-23_-58","-10_-76","13_122","-24.7_-127.4","52_20","39.5_-8","18.25_-66.5","25.5_51.25","41.8333_22","46_25","60_100","-2_30","-21.1_55.6","17.899_-62.828","-15.9333_-5.7","17.3333_-62.75","13.8833_-61.1333","18.04_-63.056","46.8333_-56.3333","13.25_-61.2","-13.5833_-172.3333","43.7667_12.4167","1_7","25_45","14_-14","44_21","-4.5833_55.6667","8.5_-11.5","1.3667_103.8","18.04_-63.056","48.6667_19.5","46_15","-8_159","10_49","-29_24","-54.5_-37","8_30","40_-4","7_81","15_30","4_-56","78_20","62_15","47_8","35_38","23.5_121","39_71","-6_35","15_100","-8.55_125.5167","8_1.1667","-9_-172","-20_-175","11_-61","34_9","39_35","40_60","21.75_-71.5833","-8_178","1_32","49_32","24_54","54_-2","19.2833_166.6","38_-97","-33_-56","41_64","-16_167","8_-66","16_106","18.5_-64.5","18.3333_-64.8333","-13.3_-176.2","24.5_-13","15_48","-15_30","-20_30","60.243_19.99"};

        GeoPoint point = null;

        // Bounds are checked against a fixed 249 rather than centers.length, so adding or removing
        // an entry requires updating this limit as well.
        if(position < 0 || position >= 249)
            return null;

        String[] split = centers[position].split("_");
        double lat = Double.parseDouble(split[0]);
        double lon = Double.parseDouble(split[1]);
        point = new GeoPoint(lat, lon);

        return point;
    }

    public static String formatDurationShort(double _secs, Context context) {

        int secs = (int) _secs;

        int dur_h = secs / 3600;
        int dur_m = (int) (_secs / 60) -(dur_h*60);

        String duration;
        // Under one hour only minutes are shown with a localized label; from one hour up the
        // output is "h:m h", for example "1:2 h".
        if(dur_h == 0)
            duration = dur_m + " " + context.getString(R.string.lb_minutes);
        else
            duration = dur_h + ":" + dur_m + " h";

        return duration;
    }

    public static Locale getLocale(boolean available){
        Locale locale;

        if(available) {
            locale = Locale.getDefault();
        }else {
            locale = Locale.ENGLISH;
        }
        return locale;
    }

    public static String getStringForLocale(Locale locale, int id, Context context, Configuration config){
        // This call mutates the Configuration passed in, so the caller's config object keeps the
        // new locale afterwards.
        config.setLocale(locale);
        return context.createConfigurationContext(config).getString(id);
    }

    public static String formatMinutesSeconds(double _secs) {
        int secs = (int) _secs;
        int dur_h = secs / 3600;
        int dur_m = (int) (_secs / 60) - (dur_h * 60);
        int dur_s = secs - (dur_m * 60) - (dur_h * 3600);
        // Hours are computed only so they can be subtracted; the result shows minutes within the
        // hour, so 3725 s gives "2:5".
        return dur_m + ":" + dur_s;
    }

    public static Map<String, Object> createLogMap(String author, String comment, Date date, int condition) {
        TimestampValue timestamp = new TimestampValue(date);
        Map<String, Object> map = new HashMap<>();
        map.put("Author", author);
        map.put("Comment", comment);
        map.put("TimeStamp", timestamp);
        map.put("Condition", condition);
        return map;
    }

    public static void loadAd(Context context, AdView adView, boolean hideAds){

        // SDK initialization is started on every call, even when ads are hidden; its completion
        // callback is ignored.
        MobileAds.initialize(context, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

            }
        });

        // When ads are hidden, the view is set to GONE so it takes up no layout space.
        if(!hideAds) {

            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);

            adView.setVisibility(View.VISIBLE);

        }else{
            adView.setVisibility(View.GONE);
        }

    }

}
