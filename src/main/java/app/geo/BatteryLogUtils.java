package app.geo;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.BatteryManager;
import android.util.Log;

import altitude.alarm.erol.apps.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class BatteryLogUtils {

    /**
     * Stores the current charge percentage and a timestamp so getConsumptionRate can later measure
     * the drop since this call.
     */
    public static double recordBatteryState(Context context)
    {
        BatteryManager bm = (BatteryManager)context.getSystemService(Context.BATTERY_SERVICE);
        double batLevel = bm.getLongProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        PrefsUtils.putPrefDouble(context, "BAT_PERC", batLevel );
        // The pattern here must match the parse pattern in getConsumptionRate, or the stored start
        // time cannot be read back.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        PrefsUtils.putPrefString(context, "BAT_START_TIME", time);

        return batLevel;
    }

    public static void clearFile(String fileName, Context context) {

        try
        {
            // Opening without MODE_APPEND truncates the file, so writing zero bytes leaves it
            // empty. An IOException is only printed.
            FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            String text = "";
            fos.write(text.getBytes());
            fos.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    public static void showMessageDialog(String text, Context context) {

        MaterialAlertDialogBuilder dBld = new MaterialAlertDialogBuilder(context, R.style.AppDialogTheme);
        dBld.setTitle("log")
                .setMessage(text)
                .setIcon(R.drawable.detailed_info)
                .setPositiveButton(R.string.ok, (dialog, which) -> onLogDialogClick(dialog, which));

        Dialog d = dBld.create();
        d.show();
    }

    private static void onLogDialogClick(DialogInterface dialog, int which) {

    }


    /**
     * Reads the whole file from the app's files directory into one string. Each line gets a
     * trailing newline. A missing or unreadable file is printed to the log and no dialog is shown.
     */
    public static void showFileDialog(String fileName, Context context) {

        File file = new File(context.getFilesDir(), fileName);
        try {
            FileInputStream fs = new FileInputStream(file);
            BufferedReader reader = new BufferedReader(new InputStreamReader(fs));
            StringBuilder builder = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line).append("\n");
            }
            reader.close();
            fs.close();

            String text = builder.toString();

            MaterialAlertDialogBuilder dBld = new MaterialAlertDialogBuilder(context, R.style.AppDialogTheme);
            dBld.setTitle("log " + fileName)
                    .setMessage(text)
                    .setIcon(R.drawable.detailed_info)
                    .setPositiveButton(R.string.ok, (dialog, which) -> onFileDialogClick(dialog, which));

            Dialog d = dBld.create();
            d.show();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static void onFileDialogClick(DialogInterface dialog, int which) {

    }


    /**
     * Returns percent used per minute since recordBatteryState. Returns an empty string when no
     * start time was ever stored.
     */
    public static String getConsumptionRate(Context context) throws ParseException {

        BatteryManager bm = (BatteryManager)context.getSystemService(Context.BATTERY_SERVICE);
        long batteryLevel = bm.getLongProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        double recordedLevel = PrefsUtils.getPrefDouble(context, "BAT_PERC", 0);
        // Positive while discharging. It is negative if the device charged since the recording.
        double diffPerc = recordedLevel - batteryLevel;

        String startTime = PrefsUtils.getPrefString(context, "BAT_START_TIME", "0");
        if(startTime.equals("0"))
            return "";
        Date d1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(startTime);
        Date d2 = Calendar.getInstance().getTime();

        // calculate time difference
        long tDiff = 0;
        if(d1 != null)
            tDiff = d2.getTime() - d1.getTime();

        double sec = tDiff / 1000.0;
        // Whole minutes, truncated. Under one minute this is 0, so the division below yields
        // Infinity or NaN (0/0), not an exception. Example: a 12% drop over 150000 ms gives 2
        // minutes and 6.0.
        long ticks = (long) (tDiff / 60000.0);

        double c = diffPerc / ticks;

        Log.e("getConsumptionRate ", " " + sec + " curr " + d1 + " c " + c + " diffPerc " + diffPerc);
        return c + "%/M" + " [" + diffPerc + "%]";
    }

    public static void writeLogFile(String logFile, String data, Context context) {

        // Logging is a no-op unless the "dev_enable_logs" preference is set.
        if(!PrefsUtils.getPrefBoolean(context, "dev_enable_logs", false))
            return;

        try
        {
            String currentTime = new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(new Date());

            // MODE_APPEND adds to the file, so entries build up until clearFile is called.
            FileOutputStream fos = context.openFileOutput(logFile, Context.MODE_PRIVATE | Context.MODE_APPEND);
            PrintWriter pw = new PrintWriter(new OutputStreamWriter(fos));

            pw.println("[" + currentTime + "] \n" + data);
            pw.close();
            fos.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }
}
