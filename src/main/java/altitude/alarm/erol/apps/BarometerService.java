package altitude.alarm.erol.apps;

/** The kinds of "bm" local broadcast (extra "bm_type") that the recording service and BillManager send. */
public final class BarometerService {
    /**
     * No instances: the class only holds the broadcast kinds.
     */
    private BarometerService() {
    }

    /**
     * onBillMessage compares the extra with ==.
     */
    public enum MessageType {
        /** Location settings do not allow GPS; extra "exception" holds the resolvable exception. */
        NO_GPS,
        /** BillManager stored the purchase state: activity_main applies it. */
        HANDLE_BILL_PREFS,
        /** A purchase failed or was cancelled with no plan held: activity_main shows ads. */
        SET_ADS
    }
}
