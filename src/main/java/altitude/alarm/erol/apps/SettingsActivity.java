package altitude.alarm.erol.apps;

import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

public class SettingsActivity extends AppCompatActivity {

    private final static String LOG_TAG = SettingsActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Used only when the intent has no extras. When extras exist but lack "hasBar", getString
        // returns null and the fragment's barMode.equals calls throw.
        String barMode = "false"; // Default value is "false"
        boolean premium = true;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            barMode = extras.getString("hasBar");
            premium = extras.getBoolean("premium",true);
        }

        Log.e(LOG_TAG, "settingst" + barMode);
        Log.w("TAG", "[ALT@@][MySettingsFragment]  NON-EMPTY BEFORE");

        // Adds the fragment before setContentView. The transaction is committed asynchronously, so
        // the holder view exists by the time it runs.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.settings_holder, new MySettingsFragment(barMode,premium))
                .commit();

        setContentView(R.layout.activity_settings);
    }
}
