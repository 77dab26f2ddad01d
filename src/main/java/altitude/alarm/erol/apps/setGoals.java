package altitude.alarm.erol.apps;

import app.geo.PrefsUtils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.shawnlin.numberpicker.NumberPicker;

import java.text.MessageFormat;

/**
 * Lets the user pick a weekly distance goal; enables the weekly alarm (via AlarmReceiver) in onCreate().
 */
public class setGoals extends AppCompatActivity implements View.OnClickListener {
    /**
     * Holds the current picker value. It is written to "weekly_goal_km" only when the positive
     * button is pressed.
     */
    private int goalKm = 0;

    public void bindViews() {
        ((Button) findViewById(R.id.positive_button)).setOnClickListener(this);
        ((Button) findViewById(R.id.negative_button)).setOnClickListener(this);

        ((TextView) findViewById(R.id.goals_ro_distance)).setText(MessageFormat.format("{0} [KM]", getString(R.string.goal_explained)));
        setupPicker();
    }

    @Override
    public void onClick(View v) {

        Intent intent = new Intent();

        switch (v.getId()) {
            case R.id.positive_button: // save the chosen goal
                // The goal is saved only on this path. The negative path finishes without saving
                // and without setting a result, so the caller sees the default result.
                PrefsUtils.putPrefInt(this, "weekly_goal_km", goalKm);

                setResult(Activity.RESULT_OK, intent);
                finish();
                break;
            case R.id.negative_button: // go back, discarding every change
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_goals);

        bindViews();

        //if alarm is not running yet
        enableWeeklyAlarm();
    }

    private void enableWeeklyAlarm() {
        // -1 means the alarm has never been scheduled. Storing 1 afterwards ensures the alarm is
        // scheduled at most once across all launches of this screen.
        if (PrefsUtils.getPrefInt(this, "weekly_alarm", -1) == -1) {
            AlarmReceiver.scheduleWeeklySummaryAlarm(this);

            PrefsUtils.putPrefInt(this, "weekly_alarm", 1);
            Log.i("setGoals", "[ALT@@][set_goals] enableAlarm");
        }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        Log.i("setGoals", "[ALT@@][set_goals] onDestroy");
    }

    public void setupPicker(){

        // -1 marks an unset goal, so the picker keeps its own default value. Values of 0 and above
        // are restored.
        int prefKm = PrefsUtils.getPrefInt(this, "weekly_goal_km", -1);

        NumberPicker picker = findViewById(R.id.picker_number);

        if (prefKm>-1) {
            picker.setValue(prefKm);
        }
        // goalKm is read back from the picker so that saving without touching it stores the value
        // that is shown.
        goalKm = picker.getValue();

        picker.setOnValueChangedListener((picker1, oldValue, newValue) -> goalKm = newValue);
    }
}
