package app.elevation

import altitude.alarm.erol.apps.R
import com.mapbox.mapboxsdk.Mapbox
import io.reactivex.rxjava3.core.Single
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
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
            instance ?: create(Mapbox.getApplicationContext().getString(R.string.elevation_base_url)).also { instance = it }
        }

        @JvmStatic
        fun create(baseUrl: String): ElevationApi {
            val client = OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .build()
            val retrofit = Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
                .build()
            return ElevationApi(retrofit.create(Service::class.java))
        }
    }
}
