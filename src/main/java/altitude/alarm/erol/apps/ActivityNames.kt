package altitude.alarm.erol.apps

import android.content.Context

/**
 * Names and codes shared by navigation, trail search and trail conditions.
 */
object ActivityNames {
    /** A turn between two segments of a followed track (NavigationEngine.classifyTurn). */
    enum class TurnType { DEFAULT, LEFT, SHARP_LEFT, RIGHT, SHARP_RIGHT }

    /** The trail search's sort orders; RouteFilter.sortMode keeps the ordinal. */
    enum class SortOrder { SORT_NONE, SORT_TOP_RATING, SORT_DISTANCE, SORT_RECENT }

    /** The kinds of trail-condition report, indexed by the number a report is uploaded with. */
    @JvmStatic
    fun getNames(context: Context): Array<String> = context.resources.getStringArray(R.array.condition_types)
}
