package calories;

/**
 * Calories burned for the sensor dashboard: the activity's MET (ACSM's equations for walking, running, and walking up
 * a 10 % grade for hiking, at the average speed in km/h) times the resting energy of the body (Mifflin-St Jeor) for
 * the hours of activity.
 */
public class CalorieCalculator {
    private final double restingKcalPerHour;

    public CalorieCalculator(int weightKg, int heightCm, int age) {
        // For example, 70 kg, 175 cm and 30 years give (700 + 1093.75 − 150 + 5) / 24 ≈ 68.7 kcal
        // per hour.
        restingKcalPerHour = (10.0 * weightKg + 6.25 * heightCm - 5.0 * age + 5.0) / 24.0;
    }

    /** type 0 walking, 1 running, 2 hiking. */
    public int calculate(int type, float avgSpeedKmh, float hours) {
        double metresPerMinute = avgSpeedKmh * 1000.0 / 60.0;
        double vo2;
        if (type == 1) {
            vo2 = 0.2 * metresPerMinute + 3.5;
        } else if (type == 2) {
            // The 1.8 × speed × 0.10 term adds the climb of a 10 % grade.
            vo2 = 0.1 * metresPerMinute + 1.8 * metresPerMinute * 0.10 + 3.5;
        } else {
            vo2 = 0.1 * metresPerMinute + 3.5;
        }
        // vo2 / 3.5 is the MET value. For example, walking at 5 km/h gives 83.3 m/min, vo2 11.83
        // and 3.38 MET, so 1 h at 68.7 kcal/h ≈ 232. Any type other than 1 or 2 counts as walking.
        return (int) Math.round(vo2 / 3.5 * restingKcalPerHour * hours);
    }
}
