package app.config

import altitude.alarm.erol.apps.R

import android.util.Log
import com.google.android.gms.tasks.Task
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings

/**
 * Singleton: init runs once, on first access, and sets config before any fetch starts.
 */
object FirebaseConfigManager {
    private val TAG = "FirebaseManager"
    private val remoteConfig =
        FirebaseRemoteConfig.getInstance()

    /**
     * 3600 seconds, one hour, passed as the fetch interval on every fetchConfig call.
     */
    private val cacheExpirationSeconds = 3600L

    @JvmField
    var config: AppRemoteConfig

    /**
     * config is assigned before the fetch starts, so readers see the current values from
     * readConfig until a fetch succeeds.
     */
    init {
        config = readConfig()
        setFirebase()
    }

    private fun setFirebase() {
        // The no-op callback means startup never waits for the fetch result.
        fetchConfig { noop() }
    }

    private fun noop() {}


    /**
     * The settings and defaults are applied again on each call, before the fetch starts. The
     * callback runs after the task completes, whether or not it succeeded.
     */
    @JvmStatic
    fun fetchConfig(callback: Runnable) {
        val configSettings = FirebaseRemoteConfigSettings.Builder()
            .setMinimumFetchIntervalInSeconds(cacheExpirationSeconds)
            .build()
        remoteConfig.setConfigSettingsAsync(configSettings)
        remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults)


        remoteConfig
            .fetchAndActivate()
            .addOnCompleteListener { onFetchComplete(callback, it) }
    }

    /**
     * These defaults apply only when the class is built without arguments; both readers below pass
     * every field.
     */
    data class AppRemoteConfig(
        var ads_cap: Double = 12.0,
        var daily_usage: Double = 7.0,
        var share_loc_time_min: Double = 55.0,
        var run_survey_entries: Double = 10.0,
        var promote_entries: Double = 3.0,
        var rating_session: Int = 4,
        var max_forecast_visits: Double = 8.0,
        var max_search_trails: Double = 12.0,
        var set_small_screen: Boolean = false,
        var subs_code_unlock: String = "",
        var enable_main_ad: Boolean = true,
        var enable_hybrid_map: Boolean = true,
        var use_mongo: Boolean = true,
        var enable_topo_map: Boolean = true,
        var active_plan_a: Boolean = false,
        var enable_map_banner: Boolean = false,
        var mapSet: Int = 0,
    )

    /**
     * On failure config keeps its previous value, yet the callback still runs, so callers waiting
     * on it always resume.
     */
    private fun onFetchComplete(callback: Runnable, task: Task<*>) {
        if (task.isSuccessful) {
            // Numeric keys are read as doubles; rating_session and mapSet truncate through toInt,
            // so 4.9 becomes 4. The key "map_set" differs from the property name mapSet.
            val parsedConfig = AppRemoteConfig(
                ads_cap = remoteConfig.getDouble("ads_cap"),
                daily_usage = remoteConfig.getDouble("daily_usage"),
                share_loc_time_min = remoteConfig.getDouble(
                    "share_loc_time_min"
                ),
                run_survey_entries = remoteConfig.getDouble(
                    "run_survey_entries"
                ),
                promote_entries = remoteConfig.getDouble("promote_entries"),
                rating_session = remoteConfig.getDouble("rating_session").toInt(),
                max_forecast_visits = remoteConfig.getDouble(
                    "max_forecast_visits"
                ),
                max_search_trails = remoteConfig.getDouble(
                    "max_search_trails"
                ),
                set_small_screen = remoteConfig.getBoolean(
                    "set_small_screen"
                ),
                subs_code_unlock = remoteConfig.getString(
                    "subs_code_unlock"
                ),
                enable_main_ad = remoteConfig.getBoolean(
                    "enable_main_ad"
                ),
                enable_hybrid_map = remoteConfig.getBoolean(
                    "enable_hybrid_map"
                ),
                use_mongo = remoteConfig.getBoolean("use_mongo"),
                enable_topo_map = remoteConfig.getBoolean("enable_topo_map"),
                active_plan_a = remoteConfig.getBoolean("active_plan_a"),
                enable_map_banner = remoteConfig.getBoolean("enable_map_banner"),
                mapSet = remoteConfig.getDouble("map_set").toInt()
            )

            // The whole object is swapped in one assignment rather than field by field.
            config = parsedConfig
            Log.d(TAG, "appConfig: $parsedConfig")

            runCallback(callback)
        } else {
            Log.e(
                TAG,
                "Error fetching or activating config: ${task.exception}"
            )
            runCallback(callback)
        }
    }

    /**
     * Reads values remoteConfig already holds. It uses the same keys and conversions as
     * onFetchComplete, so change both together.
     */
    private fun readConfig(): AppRemoteConfig = AppRemoteConfig(
        ads_cap = remoteConfig.getDouble("ads_cap"),
        daily_usage = remoteConfig.getDouble("daily_usage"),
        share_loc_time_min = remoteConfig.getDouble(
            "share_loc_time_min"
        ),
        run_survey_entries = remoteConfig.getDouble(
            "run_survey_entries"
        ),
        promote_entries = remoteConfig.getDouble("promote_entries"),
        rating_session = remoteConfig.getDouble("rating_session").toInt(),
        max_forecast_visits = remoteConfig.getDouble(
            "max_forecast_visits"
        ),
        max_search_trails = remoteConfig.getDouble(
            "max_search_trails"
        ),
        set_small_screen = remoteConfig.getBoolean(
            "set_small_screen"
        ),
        subs_code_unlock = remoteConfig.getString(
            "subs_code_unlock"
        ),
        enable_main_ad = remoteConfig.getBoolean(
            "enable_main_ad"
        ),
        enable_hybrid_map = remoteConfig.getBoolean(
            "enable_hybrid_map"
        ),
        use_mongo = remoteConfig.getBoolean("use_mongo"),
        enable_topo_map = remoteConfig.getBoolean("enable_topo_map"),
        active_plan_a = remoteConfig.getBoolean("active_plan_a"),
        enable_map_banner = remoteConfig.getBoolean("enable_map_banner"),
        mapSet = remoteConfig.getDouble("map_set").toInt()
    )

    private fun runCallback(callback: Runnable) {
        callback.run()
    }

}
