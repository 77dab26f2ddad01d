package altitude.alarm.erol.apps;

import app.geo.BatteryLogUtils;
import app.geo.PrefsUtils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreference;

import com.rarepebble.colorpicker.ColorPreference;

import androidx.appcompat.app.AlertDialog;

import java.text.MessageFormat;
import java.text.ParseException;

/**
 * Settings screen; what it shows depends on the static barMode and the per-instance premium flag
 * passed in by the hosting activity.
 */
public class MySettingsFragment extends PreferenceFragmentCompat {


    /**
     * Static, so taps on the version entry add up across fragment instances for the life of the
     * process and are never reset here.
     */
    private static int developerTapCount = 0;

    public MySettingsFragment(String hasBar, Boolean premium) {
        barMode = hasBar;
        this.premium = premium;
    }

    /**
     * No-argument constructor leaves premium at true and barMode at whatever a previous instance
     * stored, since barMode is static.
     */
    public MySettingsFragment() {
        super();
        Log.w("TAG", "[ALT@@][MySettingsFragment]  EMPTY");
    }

    /**
     * Static and shared by all instances; the two-argument constructor overwrites it. Compared
     * against "false" and "falseB" when preferences are built.
     */
    public static String barMode = "";
    /**
     * A preference value change listener that updates the preference's summary
     * to reflect its new value.
     */
    private static final Preference.OnPreferenceChangeListener summaryUpdater = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object value) {
            // Throws NullPointerException if a null value is passed in.
            String stringValue = value.toString();


            if (preference instanceof ListPreference) {
                // For list preferences, look up the correct display value in
                // the preference's 'entries' list.
                ListPreference listPreference = (ListPreference) preference;
                // A negative index means the value is not among the list's values, and the summary
                // is then cleared to null.
                int index = listPreference.findIndexOfValue(stringValue);

                // Set the summary to reflect the new value.
                preference.setSummary(
                        index >= 0
                                ? listPreference.getEntries()[index]
                                : null);

            }
            else if (preference instanceof EditTextPreference) {
                // Only this one key gets its summary updated; other text preferences keep the
                // summary they had.
                if (preference.getKey().equals("key_gallery_name")) {
                    // Update the summary with the new name.
                    preference.setSummary(stringValue);
                }
            }
            else {
                // For all other preferences, set the summary to the value's
                // simple string representation.
                preference.setSummary(stringValue);
            }


            // Returning true lets the new value be saved.
            return true;
        }
    };

    /**
     * Binds a preference's summary to its value. More specifically, when the
     * preference's value is changed, its summary (line of text below the
     * preference title) is updated to reflect the value. The summary is also
     * immediately updated upon calling this method. The exact display format is
     * dependent on the type of preference.
     *
     * @see #summaryUpdater
     */
    private static void bindStringPreference(Preference preference) {
        // Set the listener to watch for value changes.
        preference.setOnPreferenceChangeListener(summaryUpdater);

        // Trigger the listener immediately with the preference's
        // current value.
        String prefval = androidx.preference.PreferenceManager
                .getDefaultSharedPreferences(preference.getContext())
                .getString(preference.getKey(), "");
        // Calls the listener by hand so the summary is right before any change; an unset key is
        // passed as the empty string.
        summaryUpdater.onPreferenceChange(preference, prefval);
    }

    private boolean premium = true;

    /**
     * Same as bindStringPreference, but reads a boolean that defaults to true when unset; the
     * "else" branch of the listener then shows "true" or "false".
     */
    private static void bindBooleanPreference(Preference preference) {

        // Set the listener to watch for value changes.
        preference.setOnPreferenceChangeListener(summaryUpdater);

        boolean prefval = androidx.preference.PreferenceManager
                .getDefaultSharedPreferences(preference.getContext())
                .getBoolean(preference.getKey(), true);
        summaryUpdater.onPreferenceChange(preference, prefval);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // The preference XML must be loaded before any findPreference call below, or every lookup
        // returns null.
        setPreferencesFromResource(R.xml.my_settings, rootKey);

        bindStringPreference(findPreference(getString(R.string.KEY_MAX_NEAREST_AIRSPACE)));
        bindStringPreference(findPreference(getString(R.string.KEY_MAX_NEAREST_OBSTACLE)));
        bindStringPreference(findPreference(getString(R.string.KEY_MAX_NEAREST_AIRPORT)));
        bindStringPreference(findPreference(getString(R.string.KEY_BAR_AIRSPACE_MULTIPLIER)));
        bindStringPreference(findPreference(getString(R.string.KEY_HEIGHT_ACCURATE_MESSSAGE)));
        bindStringPreference(findPreference(getString(R.string.KEY_AIRSPACE_TOP_IMMEDIATE_ACTION)));
        bindStringPreference(findPreference(getString(R.string.KEY_BAR_AIRSPACE_MODE)));
        bindStringPreference(findPreference(getString(R.string.KEY_AIRSPACE_BOTTOM_SOON_ACTION)));
        bindBooleanPreference(findPreference(getString(R.string.KEY_AIRSPACE_SKYDIVE_ENABLED)));
        bindStringPreference(findPreference(getString(R.string.KEY_AIRSPACE_SKYDIVE_MESSAGE)));

        // May be null; the "false" branch below uses it without a check, unlike the other
        // branches.
        PreferenceCategory gpsBaroCategory = findPreference("key_gps_baro");

        // Initialize the EditTextPreference references
        EditTextPreference manualAltitude = findPreference(getString(R.string.KEY_BAR_AIRSPACE_MULTIPLIER));
        EditTextPreference seaLevel = findPreference(getString(R.string.KEY_HEIGHT_ACCURATE_MESSSAGE));


        // Check if developer mode is enabled
        boolean isDeveloperMode = PrefsUtils.getPrefBoolean(getContext(), "enable_developer", false);
        // The developer category stays hidden until five taps on the version entry store
        // enable_developer, and it only shows on the next rebuild of this screen.
        if (!isDeveloperMode) {
            // Hide the Developer category if developer mode is disabled
            PreferenceCategory developerCategory = findPreference("developer");
            if (developerCategory != null) {
                developerCategory.setVisible(false);
            }
        }

        final ListPreference barListPref = findPreference(getString(R.string.KEY_BAR_AIRSPACE_MODE));

        final ListPreference iconsListPref = findPreference("key_icon");

        // The premium flag drives both the enabled state and a blank summary for the icon and
        // voice entries.
        if (iconsListPref != null) {
            iconsListPref.setEnabled(premium);
            if (premium)
                iconsListPref.setSummary(" ");
        }

        final SwitchPreference altVoice = findPreference("NavTurnVoice");

        if (altVoice != null) {
            altVoice.setEnabled(premium);
            if (premium)
                altVoice.setSummary(" ");
        }

        // "false" disables the barometer entries and removes the multiplier and message fields;
        // "falseB" removes the fields only. Any other value keeps them all.
        if (barMode.equals("false")) {

            findPreference(getString(R.string.KEY_BAR_AIRSPACE_MULTIPLIER)).setEnabled(false);
            findPreference(getString(R.string.KEY_HEIGHT_ACCURATE_MESSSAGE)).setEnabled(false);
            findPreference(getString(R.string.KEY_BAR_AIRSPACE_MODE)).setEnabled(false);
            gpsBaroCategory.removePreference(manualAltitude);
            gpsBaroCategory.removePreference(seaLevel);

        } else if (barMode.equals("falseB")) {
            if (gpsBaroCategory != null) {
                gpsBaroCategory.removePreference(manualAltitude);
                gpsBaroCategory.removePreference(seaLevel);

            }
        }
        // Replaces the summaryUpdater set by bindStringPreference earlier for the same key, so
        // this listener alone now handles changes to the mode.
        barListPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // The value "0" shows the barometer preferences, any other value hides them
                if (newValue.equals(0) || newValue.equals("0")) {
                    if (gpsBaroCategory != null) {
                        // Adding back fields that are already present, or removing fields that are
                        // absent, is done by the category itself; this code does not check which
                        // state applies.
                        gpsBaroCategory.addPreference(manualAltitude);
                        gpsBaroCategory.addPreference(seaLevel);
                        findPreference(getString(R.string.KEY_BAR_AIRSPACE_MODE)).setSummary(R.string.mode_choice);
                    }
                } else {
                    if (gpsBaroCategory != null) {
                        gpsBaroCategory.removePreference(manualAltitude);
                        gpsBaroCategory.removePreference(seaLevel);
                        // For non-"0" values the summary is fixed to "GPS" instead of the chosen
                        // entry's label.
                        findPreference(getString(R.string.KEY_BAR_AIRSPACE_MODE)).setSummary("GPS");
                    }
                }

                return true;
            }
        });

        // The mail, privacy, terms, license, manual and rate entries are expected to exist in the
        // XML; a missing one throws NullPointerException here.
        findPreference(getString(R.string.KEY_MAIL)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                MySettingsFragment.sendFeedbackEmail(MySettingsFragment.this.getActivity());
                return true;
            }
        });

        Preference policy = findPreference("key_nav_privacy");
        policy.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference arg0) {
                MySettingsFragment.this.openPrivacyPolicy();
                return true;
            }

        });

        Preference terms = findPreference("key_terms");
        terms.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference arg0) {
                MySettingsFragment.this.openTermsPage();
                return true;
            }

        });

        Preference license = findPreference("key_license");
        license.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference arg0) {
                MySettingsFragment.this.showLicenseDialog();
                return true;
            }

        });

        Preference userManual = findPreference("key_user_manual");
        userManual.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference arg0) {
                MySettingsFragment.this.openUserManualPage();
                return true;
            }

        });

        // The log and developer entries are null-checked because they may be absent from the XML.
        Preference clearLogs = findPreference("clear_logs");
        if (clearLogs != null) {
            clearLogs.setOnPreferenceClickListener(this::onClearLogsClick);
        }

        Preference openGpsLog = findPreference("open_gps_log");
        if (openGpsLog != null) {
            openGpsLog.setOnPreferenceClickListener(this::onOpenGpsLogClick);
        }

        Preference openTimeLog = findPreference("open_time_log");
        if (openTimeLog != null) {
            openTimeLog.setOnPreferenceClickListener(this::onOpenTimeLogClick);
        }

        Preference showPercPerMin = findPreference("show_perc_per_min");
        if (showPercPerMin != null) {
            showPercPerMin.setOnPreferenceClickListener(this::onShowPercPerMinClick);
        }

        Preference versionDev = findPreference("version_dev");
        if (versionDev != null) {
            versionDev.setOnPreferenceClickListener(this::onVersionDevClick);
        }

        Preference rating = findPreference("key_rate");
        rating.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference arg0) {
                MySettingsFragment.this.openPlayStore(MySettingsFragment.this.getActivity());
                return true;
            }

        });


    }

    private boolean onClearLogsClick(Preference preference) {
        BatteryLogUtils.clearFile("gpsrate.txt", requireContext());
        BatteryLogUtils.clearFile("timechanged.txt", requireContext());
        return true;
    }

    private boolean onOpenGpsLogClick(Preference preference) {
        BatteryLogUtils.showFileDialog("gpsrate.txt", requireContext());
        return true;
    }

    private boolean onOpenTimeLogClick(Preference preference) {
        BatteryLogUtils.showFileDialog("timechanged.txt", requireContext());
        return true;
    }

    private boolean onShowPercPerMinClick(Preference preference) {
        try {
            BatteryLogUtils.showMessageDialog(BatteryLogUtils.getConsumptionRate(requireContext()), requireContext());
        } catch (ParseException e) {
            // A parse failure of the consumption rate is rethrown unchecked and ends the app.
            throw new RuntimeException(e);
        }
        return true;
    }

    private boolean onVersionDevClick(Preference preference) {
        developerTapCount++;
        // Only exactly the fifth tap writes the flag; later taps leave it unchanged.
        if (developerTapCount == 5) {
            PrefsUtils.putPrefBoolean(requireContext(), "enable_developer", true);
        }
        return true;
    }

    /**
     * Empty handler; the dialog closes by itself when the button is pressed.
     */
    private static void dismissDialog(DialogInterface dialog, int which) {}


    private void showLicenseDialog() {
        AlertDialog.Builder adb = new AlertDialog.Builder(requireContext(), androidx.appcompat.R.style.Theme_AppCompat_Light_Dialog_Alert);
        adb.setTitle(R.string.license_dialog_title);

        // Four blocks separated by blank lines. MessageFormat treats single quotes in the pattern
        // as escapes, but this pattern has none.
        String template = "{0}\n\n{1}\n\n{2}\n\n{3}";

        String message = MessageFormat.format(
                template,
                getString(R.string.license_one),
                getString(R.string.vision_statement_two),
                getString(R.string.vision_statement_three),
                getString(R.string.license_dialog_text)
        );
        adb.setMessage(message);

        adb.setPositiveButton(R.string.close, MySettingsFragment::dismissDialog);

        adb.show();
    }

    private void openPlayStore(Context context) {
        String packageName = context.getPackageName();
        Uri uri = Uri.parse("market://details?id=" + packageName);
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            // Handle the case where the Play Store isn't installed
            Toast.makeText(context, "Couldn't find PlayStore on this device", Toast.LENGTH_SHORT).show();
        }
    }

    private void openPrivacyPolicy() {

        Uri weburi = Uri.parse("https://developer.example/privacy_policy");
        // Not guarded; throws ActivityNotFoundException when no app can open the link.
        // openTermsPage is the same.
        startActivity(new Intent(Intent.ACTION_VIEW, weburi));
    }

    private void openTermsPage() {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.terms_and_conditions_url))));
    }

    private void openUserManualPage() {
        String url = "https://support.example/support.html";
        Uri uri = Uri.parse(url);
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            // Ignored when there's no app to handle the intent
        }
    }

    public static void sendFeedbackEmail(Context ctx) {
        // Stays null when the package lookup fails, so the email body is then empty.
        String message = null;
        try {
            PackageManager packageManager = ctx.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(ctx.getPackageName(), 0);
            String version = packageInfo.versionName;
            message = "\n\n-----------------------------\nPlease don't remove this information\n Device OS: Android \n Device OS version: " +
                    Build.VERSION.RELEASE + "\n App Version: " + version + "\n Device Brand: " + Build.BRAND +
                    "\n Device Model: " + Build.MODEL + "\n Device Manufacturer: " + Build.MANUFACTURER;

        } catch (PackageManager.NameNotFoundException ignored) {
        }
        String to = "support@mail.example";

        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setData(Uri.parse("mailto:"));
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Query from android app");
        emailIntent.putExtra(Intent.EXTRA_TEXT, message);

        // The chooser lets the user pick a mail app; ACTION_SENDTO with "mailto:" limits it to
        // apps that handle email.
        ctx.startActivity(Intent.createChooser(emailIntent, ctx.getString(R.string.chooser)));
    }

    @Override
    public void onDisplayPreferenceDialog(Preference preference) {
        // The colour entry shows its own dialog, which the base fragment cannot open.
        if (preference instanceof ColorPreference) {
            ((ColorPreference) preference).showDialog(this, 0);
        } else {
            super.onDisplayPreferenceDialog(preference);
        }
    }
}
