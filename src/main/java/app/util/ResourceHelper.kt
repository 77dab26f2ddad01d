package app.util

/** Helpers shared by the chart code. */
object ResourceHelper {

    /**
     * Smooths an elevation profile with a centred moving average over [window] samples (fewer at
     * the ends). The result has as many values as the input.
     */
    @JvmStatic
    @JvmOverloads
    fun smooth(values: List<Float>, window: Int = 5): List<Float> {
        // Window 5 gives half 2: index 0 averages values 0..2, and a middle index averages five
        // values. An even window acts as the next odd one.
        val half = window / 2
        return values.indices.map { i ->
            val from = maxOf(0, i - half)
            val to = minOf(values.size - 1, i + half)
            var sum = 0f
            for (j in from..to) sum += values[j]
            // to is never below from, so the count is at least 1. Empty input gives an empty list.
            sum / (to - from + 1)
        }
    }
}
