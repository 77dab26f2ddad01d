package app.catalog;

/**
 * A global unit switch read when a Trip is built. Speed text does not change after it is built.
 * RealTimeService.loadUnits sets it from key_units.
 */
public class UnitSettings {
    public static boolean metric = true;
}
