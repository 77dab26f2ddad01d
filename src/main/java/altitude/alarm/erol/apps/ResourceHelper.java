package altitude.alarm.erol.apps;

/** The subscription SKUs that the paywall (promote_inapp) sells: the primary set or the secondary one. */
public class ResourceHelper {
    /**
     * The primary set: one or twelve months, online or all.
     */
    public enum PrimarySkus {
        subs_access_altlas_1_month_online,
        subs_access_altlas_12_month_online,
        subs_access_altlas_1_month_all,
        subs_access_altlas_12_month_all
    }

    /**
     * The secondary set: the _b SKUs, with pro instead of all.
     */
    public enum SecondarySkus {
        subs_access_altlas_1_month_online_b,
        subs_access_altlas_12_month_online_b,
        subs_access_altlas_1_month_pro_b,
        subs_access_altlas_12_month_pro_b
    }
}
