package app.map

/**
 * Codes match the numeric activity in search results; Default (-1) collects any code not listed
 * here.
 */
enum class ActivityType(val code: Long) {
    Hiking(0L),
    Running(1L),
    Cycling(2L),
    Climbing(3L),
    Aviation(4L),
    WinterSports(5L),
    Sailing(6L),
    Driving(7L),
    Motorcycling(8L),
    Walking(9L),
    DogWalking(10L),
    Trekking(11L),
    Points(12L),
    Default(-1L);

    companion object {
        /**
         * Returns null for an unlisted code, and callers fall back to Default.
         */
        fun fromCode(code: Long): ActivityType? = values().firstOrNull { it.code == code }
    }
}
