package altitude.alarm.erol.apps.sensors;

import app.geo.PrefsUtils;
import app.geo.TrailUtils;

import altitude.alarm.erol.apps.R;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.catalog.AltitudeFormatter;
import app.catalog.OrientationTracker;

import calories.CalorieCalculator;

import com.google.android.gms.ads.AdView;

import java.text.NumberFormat;

public class SensorInfo extends AppCompatActivity implements SensorEventListener {

    private ImageView compassArrow;
    private ImageView compassDial;
    private float lastAngle;
    private OrientationTracker orientationTracker;
    private AltitudeFormatter altitudeFormatter;
    private TextView headingText;
    public Sensor pressureSensor;
    private Sensor stepSensor;
    private Sensor temperatureSensor;
    private Sensor lightSensor;
    private Sensor humiditySensor;
    public SensorManager sensorManager;
    LocalBroadcastManager broadcastManager;
    float avgSpeed;
    float hours;

    public final BroadcastReceiver mainReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            handleMainActivityMessage(intent);
        }
    };

    /**
     * -1 marks a baseline that is not yet known. Both values persist in prefs, so counts survive
     * restarts.
     */
    private int stepBaseline = -1;
    private int tripStepBaseline = -1;

    private int stepCount = 0;

    private void registerStepSensor(){
        // From API 29 the step listener is registered only once ACTIVITY_RECOGNITION is granted.
        // Below API 29 that permission does not exist, and the listener is registered at once.
        if (Build.VERSION.SDK_INT >= 29 && androidx.core.content.ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACTIVITY_RECOGNITION) == PackageManager.PERMISSION_DENIED) {

            // After 29 API is required
            if (Build.VERSION.SDK_INT >= 29) {
                // Request code 2 is matched in onRequestPermissionsResult, which registers the
                // step listener once access is granted.
                requestPermissions(new String[]{android.Manifest.permission.ACTIVITY_RECOGNITION}, 2);
            }
        } else {
            if (sensorManager != null) {
                // 1000000 is the sampling period in microseconds (one second). The last argument
                // is passed as the max report latency.
                sensorManager.registerListener(this,stepSensor,
                        1000000, SensorManager.SENSOR_DELAY_NORMAL);
                Log.w("SensorInfo", "[ALT@@][SensorInfo][HandleStepsSensor] GRANTED: ");
            }
        }
    }

    private void loadSteps(){
        stepBaseline = PrefsUtils.getPrefInt(this, "Steps", -1);
        tripStepBaseline = PrefsUtils.getPrefInt(this, "trip_steps", -1);
    }

    private void startCompass(){
        orientationTracker = new OrientationTracker(this, 0);
        OrientationTracker.OrientationListener listener = createOrientationListener();
        orientationTracker.setListener(listener);
        orientationTracker.start();
    }

    private void showTemperature(SensorEvent event){
        TextView txtv = findViewById(R.id.tv_temp);
        float currentTemperatureValue = event.values[0];
        txtv.setText(String.valueOf(currentTemperatureValue));

        //stop refresh gif
        setStatusIcon(R.id.iv_status_temp,0);
    }

    private void showPressure(SensorEvent event){
        NumberFormat formatter = NumberFormat.getInstance();
        formatter.setMaximumFractionDigits(2);
        String pressureText = formatter.format(event.values[0]);

        TextView txtv =  findViewById(R.id.tv_pressure);
        txtv.setText(pressureText);

        //stop refresh gif
        setStatusIcon(R.id.iv_status_pressure,0);
    }

    private void showHumidity(SensorEvent event){
        float currentHumidityValue = event.values[0];
        TextView txtv = findViewById(R.id.tv_humidity);
        txtv.setText(String.valueOf(currentHumidityValue));

        //stop refresh gif
        setStatusIcon(R.id.iv_status_humidity,0);
    }

    private void showLight(SensorEvent event){
        float currentLightLevelValue = event.values[0];
        TextView txtv = findViewById(R.id.tv_light);
        txtv.setText(String.valueOf(currentLightLevelValue));

        //stop refresh gif
        setStatusIcon(R.id.iv_status_light,0);
    }

    private void showSteps(SensorEvent event){
        // TYPE_STEP_COUNTER reports total steps since boot, so shown values are differences from
        // stored baselines.
        stepCount = (int) event.values[0];

        // The first reading after no baseline becomes the baseline and is saved, so the display
        // starts at 0.
        if (stepBaseline ==-1) {
            PrefsUtils.putPrefInt(this, "Steps", stepCount);
            stepBaseline=stepCount;
        }

        TextView txtv = findViewById(R.id.tv_step_count);
        // A negative difference, such as a counter reset by reboot while the baseline remains,
        // leaves the old text in place.
        int txtStepsToDisplay = stepCount- stepBaseline;

        if (txtStepsToDisplay >= 0) {
            String txtStepsTodisplayStr = String.valueOf(txtStepsToDisplay);
            txtv.setText(txtStepsTodisplayStr);
        }

        //stop refresh gif
        setStatusIcon(R.id.iv_status_step,0);

        // Trip steps show only when a trip baseline was stored under "trip_steps". This class
        // reads it and never writes it.
        if (tripStepBaseline >= 0) {
            Log.w("SensorInfo", "[ALT@@][SensorInfo][HandleStepsSensor] activityStepsAtReset: "+tripStepBaseline);
            int stepsAtTrip=stepCount-tripStepBaseline;
            TextView txtvStepCount = findViewById(R.id.tv_steps_count_act);
            txtvStepCount.setText(String.valueOf(stepsAtTrip));
        }else {
            Log.w("SensorInfo", "[ALT@@][SensorInfo][HandleStepsSensor] act not sttarted!");
        }
    }

    /**
     * The angle is negated to turn the dial against the heading. For example, lastAngle 10 and
     * currentAngle 30 animate from -10 to -30 degrees about the view center.
     */
    private void rotateDial(float currentAngle) {
        // The RotateAnimation is used for the rotation of the compass image
        // We use negated angles to create a mirror of the original compass movement
        RotateAnimation ra =
                new RotateAnimation(
                        -lastAngle,
                        -currentAngle,
                        Animation.RELATIVE_TO_SELF,
                        0.5f,
                        Animation.RELATIVE_TO_SELF,
                        0.5f);

        // Storing the angle here makes the next animation start where this one ends, so the dial
        // does not jump.
        lastAngle = currentAngle;
        // Set the duration for the rotation animation
        ra.setDuration(500);
        // Don't repeat the animation.
        ra.setRepeatCount(0);
        // Keep the final rotation after the animation ends.
        ra.setFillAfter(true);
        compassDial.startAnimation(ra);
    }

    private void showHeading(float angle){
        String angleText = altitudeFormatter.format(angle);
        headingText.setText(angleText);
    }

    private OrientationTracker.OrientationListener createOrientationListener() {
        return new OrientationTracker.OrientationListener() {
            @Override
            public void onAngleChanged(float angle) {
                // Orientation callbacks may arrive off the main thread, so view updates are posted
                // to the UI thread.
                runOnUiThread(
                        new Runnable() {
                            @Override
                            public void run() {
                                SensorInfo.this.rotateDial(angle);
                                showHeading(angle);
                            }
                        });
            }
        };
    }

    private void handleMainActivityMessage(Intent message) {
        Log.e("SensorInfo", "[ALT@@][handleMainActivityMessage]");

        String altitude = message.getStringExtra("mAltitude");
        if (altitude!=null) {
            Log.e("SensorInfo", "[ALT@@][handleMainActivityMessage] " + altitude);
            TextView txtv = findViewById(R.id.tv_altitude);
            txtv.setText(altitude);
            //stop refresh gif
            setStatusIcon(R.id.iv_status_altitude,0);
        }
    }

    private void initSensors(){
        // This runs only once per manager. unregisterSensors sets the manager to null, so a later
        // call would fetch sensors again.
        if (sensorManager ==null){

            Log.w("SensorInfo", "[ALT@@][real time] [initBarometer] init mSensorManager");

            sensorManager = (SensorManager)this.getSystemService(SENSOR_SERVICE);

            if (sensorManager !=null){
                pressureSensor = sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);
                temperatureSensor = sensorManager.getDefaultSensor(Sensor.TYPE_AMBIENT_TEMPERATURE);
                lightSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
                humiditySensor = sensorManager.getDefaultSensor(Sensor.TYPE_RELATIVE_HUMIDITY);
                stepSensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
            }
        }
    }

    private void registerSensors(){

        if (sensorManager !=null){

            // getDefaultSensor returns null when the device lacks a sensor type, so some of these
            // registrations may pass null.
            sensorManager.registerListener(this,pressureSensor, 1000000,
                    SensorManager.SENSOR_DELAY_UI);
            sensorManager.registerListener(this,temperatureSensor, 1000000,
                    SensorManager.SENSOR_DELAY_UI);
            sensorManager.registerListener(this,lightSensor, 1000000,
                    SensorManager.SENSOR_DELAY_UI);
            sensorManager.registerListener(this,humiditySensor, 1000000,
                    SensorManager.SENSOR_DELAY_UI);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_real_time);

        compassArrow = findViewById(R.id.compass_arrow);
        compassDial = findViewById(R.id.compass_dial);
        headingText = findViewById(R.id.text_altitude);
        altitudeFormatter = new AltitudeFormatter(this);

        broadcastManager = LocalBroadcastManager.getInstance(this);
        broadcastManager.registerReceiver(mainReceiver, new IntentFilter("main_activity"));

        AdView mAdView = findViewById(R.id.real_trail_AdView);
        Intent intent = getIntent();

        avgSpeed = intent.getFloatExtra("AVG_SPEED", 0.000F);
        hours = intent.getFloatExtra("HRS", 0f);

        boolean app_purchased = intent.getBooleanExtra("premium", false);
        TrailUtils.loadAd(this, mAdView, app_purchased);

        //load steps baseline
        loadSteps();

        //load sensors
        initSensors();

        //init steop sensors
        registerStepSensor();

        //register env sensors
        registerSensors();

        //start compass sensor
        startCompass();

        refreshDisplay();
    }

    private void refreshDisplay(){

        // The calculator uses fixed body values, and mode 0 (walking) is the default shown until a
        // radio button is picked.
        CalorieCalculator calory= new CalorieCalculator(75,176, 30);
        int calsBurned = calory.calculate(0,avgSpeed,hours);

        //update displays
        TextView txtv = findViewById(R.id.tv_cal_burned);
        txtv.setText(String.valueOf(calsBurned));

        // Altitude starts from the last value saved by the widget, or "-" if none, until a
        // "main_activity" broadcast updates it.
        String alt = PrefsUtils.getPrefString(this, "widget_alt","-");
        TextView txtvAlt = findViewById(R.id.tv_altitude);
        txtvAlt.setText(alt);
        //stop refresh gif
        setStatusIcon(R.id.iv_status_altitude,0);
    }

    /**
     * Type 0 shows ok, 1 shows refresh and 2 shows the error icon. Any other value leaves the icon
     * unchanged.
     */
    public void setStatusIcon(int imageViewID,int type){
        ImageView ivStatus = findViewById(imageViewID);
        switch(type) {
            case 0:
                ivStatus.setImageResource(R.drawable.ic_ok_green);
                break;
            case 1:
                ivStatus.setImageResource(R.drawable.ic_refresh);
                break;
            case 2:
                ivStatus.setImageResource(R.drawable.ic_cross_red);
        }
    }

    public void unregisterSensors(){

        Log.w("SensorInfo", "[ALT@@][Sensors] [unregisterBarometer] ");

        if (sensorManager !=null) {
            sensorManager.unregisterListener(this);
            sensorManager.unregisterListener(orientationTracker);
            // Nulling the manager makes later registration calls no-ops until initSensors runs
            // again.
            sensorManager = null;
        }
    }

    public void lockCompass(View view){
        // Locking uses lastAngle, the dial's last angle, as the start, so the arrow animates from
        // the dial's position to the current heading.
        float currentAngle= orientationTracker.getAngle();

        RotateAnimation ra =
                new RotateAnimation(
                        -lastAngle,
                        -currentAngle,
                        Animation.RELATIVE_TO_SELF,
                        0.5f,
                        Animation.RELATIVE_TO_SELF,
                        0.5f);

        // Set the duration for the rotation animation
        ra.setDuration(500);
        // Don't repeat the animation.
        ra.setRepeatCount(0);
        // Keep the final rotation after the animation ends.
        ra.setFillAfter(true);
        compassArrow.startAnimation(ra);

        TextView textViewCompassNeedle = findViewById(R.id.text_needle);
        textViewCompassNeedle.setText(altitudeFormatter.format(currentAngle));
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        broadcastManager.unregisterReceiver(mainReceiver);
        unregisterSensors();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 2) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (sensorManager != null) {
                    sensorManager.registerListener(this,stepSensor,
                            1000000, SensorManager.SENSOR_DELAY_NORMAL);
                }
            }
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        switch (event.sensor.getType()) {

            case Sensor.TYPE_PRESSURE:
                showPressure(event);
                break;
            case Sensor.TYPE_AMBIENT_TEMPERATURE:
                showTemperature(event);
                break;
            case Sensor.TYPE_RELATIVE_HUMIDITY:
                showHumidity(event);
                break;
            case Sensor.TYPE_LIGHT:
                showLight(event);
                break;
            case Sensor.TYPE_STEP_COUNTER:
                showSteps(event);
                break;

        }
    }

    public void resetSteps(View view) {
        // Resetting moves the baseline to the latest raw counter and saves it, so the display
        // restarts from 0 across restarts too.
        stepBaseline = stepCount;
        PrefsUtils.putPrefInt(this, "Steps", stepCount);
        TextView stepsTaken = findViewById(R.id.tv_step_count);
        stepsTaken.setText("0");

    }

    public void update_cal_type(View view) {
        CalorieCalculator calory=new CalorieCalculator(75,176, 30);

        TextView txtv = findViewById(R.id.tv_cal_burned);

        // The walking, running and hiking buttons map to modes 0, 1 and 2. Other views leave the
        // text unchanged.
        switch (view.getId()){
            case R.id.radio_walking: {
                txtv.setText(String.valueOf(calory.calculate(0,avgSpeed,hours)));
                Log.w("SensorInfo", "[ALT@@][Sensors] [update_cal_type] act_walk ");
            }

            break;

            case R.id.radio_running:{
                txtv.setText(String.valueOf(calory.calculate(1,avgSpeed,hours)));
                Log.w("SensorInfo", "[ALT@@][Sensors] [update_cal_type] act_running ");
            }

            break;

            case R.id.radio_hiking:{
                Log.w("SensorInfo", "[ALT@@][Sensors] [update_cal_type] act_hiking ");
                txtv.setText(String.valueOf(calory.calculate(2,avgSpeed,hours)));
            }

            break;

            default:{}
        }
    }
}
