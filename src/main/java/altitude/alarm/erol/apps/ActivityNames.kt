package altitude.alarm.erol.apps

import android.content.Context

/**
 * Names and codes shared by navigation, trail search and trail conditions.
 */
object ActivityNames {
    /**
     * A turn between two segments of a followed track (NavigationEngine.classifyTurn); its code is the turn icon
     * that the navigation panel shows (-1 flag, 0 left, 1 right, 2 and 3 the sharp ones).
     */
    enum class TurnType(val code: Int) { DEFAULT(-1), LEFT(0), SHARP_LEFT(2), RIGHT(1), SHARP_RIGHT(3) }

    /** The navigation panel's icon for a turn code; off the route the alarm stands instead of the turn. */
    enum class TurnIcon(val code: Int) { DEFAULT(TurnType.DEFAULT.code), ALARM(4) }

    /** The trail search's sort orders; RouteFilter.sortMode keeps the ordinal. */
    enum class SortOrder { SORT_NONE, SORT_TOP_RATING, SORT_DISTANCE, SORT_RECENT }

    /** The kinds of trail-condition report, indexed by the number a report is uploaded with. */
    @JvmStatic
    fun getNames(context: Context): Array<String> = context.resources.getStringArray(R.array.condition_types)
}
