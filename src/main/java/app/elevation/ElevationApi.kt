package app.elevation

import altitude.alarm.erol.apps.R
import altitude.alarm.erol.apps.weather.WeatherUtils.ApiClient
import com.mapbox.mapboxsdk.Mapbox
import io.reactivex.rxjava3.core.Single
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * The elevation service's client. Its address is the string resource elevation_base_url. One POST of
 * {"locations": [{"latitude", "longitude"}, ...]} answers {"results": [{"latitude", "longitude", "elevation"}, ...]}
 * in metres, one result per point in order.
 */
class ElevationApi private constructor(private val service: Service) {

    interface Service {
        /**
         * The path is relative, so elevation_base_url must end in "/"; the key goes in the query
         * string.
         */
        @POST("api/v1/lookup")
        fun lookup(@Body request: ElevationData.Request, @Query("key") key: String): Single<ElevationData.Response>
    }

    /** The elevations of the points; nothing runs until it is subscribed to, and then on the subscribing thread. */
    fun fetch(points: List<ElevationData.Point>, key: String): Single<List<ElevationData.Result>> =
        service.lookup(ElevationData.Request(points), key).map { it.results }

    companion object {
        @Volatile
        private var instance: ElevationApi? = null

        /** The one client, built on first use; the map SDK (Mapbox.getInstance) must have been started. */
        @JvmStatic
        fun instance(): ElevationApi = instance ?: synchronized(this) {
            // Checked again under the lock, so concurrent first calls build only one client.
            instance ?: create(Mapbox.getApplicationContext().getString(R.string.elevation_base_url)).also { instance = it }
        }

        @JvmStatic
        fun create(baseUrl: String): ElevationApi =
            ElevationApi(ApiClient.getClient(baseUrl).create(Service::class.java))
    }
}
