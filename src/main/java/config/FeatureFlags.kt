package config

/** Which parts of the app are offered: the advanced search's difficulty and loop filters (the trails server answers them). */
object FeatureFlags {
    /**
     * Always true, so the filters are offered on every build.
     */
    @JvmStatic
    fun isFilterEnabled(): Boolean = true
}
