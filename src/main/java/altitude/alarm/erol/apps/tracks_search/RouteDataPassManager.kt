package altitude.alarm.erol.apps.tracks_search

import trip.GeocacheLog

/**
 * Holds one route in memory for handing between screens; the private constructor forces use of
 * getInstance.
 */
class RouteDataPassManager private constructor() {

    var route: GeocacheLog? = null

    companion object {

        private var instance: RouteDataPassManager? = null

        /**
         * Synchronized so concurrent first calls create only one instance.
         */
        @Synchronized
        fun getInstance(): RouteDataPassManager {
            if (instance == null) {
                instance = RouteDataPassManager()
            }
            return instance!!
        }
    }
}
