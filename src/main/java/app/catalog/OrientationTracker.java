package app.catalog;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * The device's heading for the sensor dashboard's compass: from the accelerometer and the magnetic field sensor, the
 * azimuth in degrees (0 north, 90 east), told to the listener on each change; the sensors report at the given rate.
 */
public class OrientationTracker implements SensorEventListener {
    public interface OrientationListener {
        void onAngleChanged(float angle);
    }

    private final SensorManager sensorManager;
    private final int rate;
    private final float[] gravity = new float[3];
    private final float[] geomagnetic = new float[3];
    private boolean hasGravity;
    private boolean hasGeomagnetic;
    private float angle;
    private OrientationListener listener;

    public OrientationTracker(Context context, int rate) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        this.rate = rate;
    }

    public void setListener(OrientationListener listener) {
        this.listener = listener;
    }

    /**
     * Without both sensors nothing is registered, and the listener is never called.
     */
    public void start() {
        if (sensorManager == null) {
            return;
        }
        Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        if (accelerometer != null && magnetometer != null) {
            sensorManager.registerListener(this, accelerometer, rate);
            sensorManager.registerListener(this, magnetometer, rate);
        }
    }

    public float getAngle() {
        return angle;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            // Copied, since the system may reuse the event and its values array.
            System.arraycopy(event.values, 0, gravity, 0, 3);
            hasGravity = true;
        } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            System.arraycopy(event.values, 0, geomagnetic, 0, 3);
            hasGeomagnetic = true;
        }
        float[] rotation = new float[9];
        // This needs one reading of each sensor. When getRotationMatrix fails, e.g. in free fall,
        // the previous angle stays.
        if (!hasGravity || !hasGeomagnetic || !SensorManager.getRotationMatrix(rotation, null, gravity, geomagnetic)) {
            return;
        }
        float[] orientation = new float[3];
        SensorManager.getOrientation(rotation, orientation);
        // getOrientation gives the azimuth in -π..π; -90° becomes 270°.
        angle = ((float) Math.toDegrees(orientation[0]) + 360f) % 360f;
        if (listener != null) {
            listener.onAngleChanged(angle);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
