package app.prefs

import app.config.FirebaseConfigManager

/**
 * The map-type choice, 0 to 3, that picks the start style and the style list of the map-style picker
 * (see MapController). It is the remote-config value "map_set".
 */
object MapPreferences {
    /**
     * Not cached here; each call reads FirebaseConfigManager.config again.
     */
    @JvmStatic
    fun selectedMapType(): Int = FirebaseConfigManager.config.mapSet
}
