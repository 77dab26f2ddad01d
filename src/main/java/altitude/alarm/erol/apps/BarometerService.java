package altitude.alarm.erol.apps;

/** The kinds of "bm" local broadcast (extra "bm_type") that the recording service sends. */
public final class BarometerService {
    private BarometerService() {
    }

    public enum MessageType {
        /** Location settings do not allow GPS; extra "exception" holds the resolvable exception. */
        NO_GPS
    }
}
