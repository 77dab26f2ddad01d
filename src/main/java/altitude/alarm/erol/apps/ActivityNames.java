package altitude.alarm.erol.apps;

/** Names and orders used by the trail search. */
public class ActivityNames {
    /** How a trail list is sorted. */
    public enum SortOrder {
        SORT_NONE,
        SORT_TOP_RATING,
        SORT_DISTANCE,
        SORT_RECENT
    }
}
