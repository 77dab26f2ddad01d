package app.trip;

/**
 * Plain holder whose fields all start at zero.
 */
public class Calibration {
    public double gain= 0;
    public int steps = 0;
    public double offset = 0;
    public float scaleFactor = 0;
}
