package network

import io.reactivex.rxjava3.core.Single
import okhttp3.ResponseBody
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import search.GeoResponse

/** The trails server's REST calls that TracksSearchRoutes makes. */
interface TrailsApiService {
    /**
     * This and getClosestTrailsSearch both call trails/closest with lon, lat, limit, key and page;
     * only the Kotlin argument order differs.
     */
    @GET("trails/closest")
    fun getClosestTrails(@Query("lon") lon: Double, @Query("lat") lat: Double, @Query("limit") limit: Int,
                         @Query("key") apiKey: String, @Query("page") page: Int): Single<GeoResponse>

    /**
     * Takes no position, so results depend on preference, category, limit and page.
     */
    @GET("trails/personalized")
    fun getPersonalizedTrails(@Query("preference") preference: Int, @Query("category") category: String,
                              @Query("limit") limit: Int, @Query("key") apiKey: String, @Query("page") page: Int): Single<GeoResponse>

    @GET("trails/closest")
    fun getClosestTrailsSearch(@Query("lon") lon: Double, @Query("lat") lat: Double, @Query("page") page: Int,
                               @Query("key") apiKey: String, @Query("limit") limit: Int): Single<GeoResponse>

    /**
     * Answers one item rather than a page, so the result has no results list.
     */
    @GET("trails/byName")
    fun getTrailByName(@Query("key") apiKey: String, @Query("fileName") fileName: String): Single<GeoResponse.SearchItem>

    @GET("trails/newest")
    fun getNewestTrails(@Query("category") category: String, @Query("limit") limit: Int,
                        @Query("key") apiKey: String, @Query("page") page: Int): Single<GeoResponse>

    @GET("trails/seasonal")
    fun getSeasonalTrails(@Query("month") month: Int, @Query("category") category: String, @Query("limit") limit: Int,
                          @Query("key") apiKey: String, @Query("page") page: Int): Single<GeoResponse>

    @GET("users/{uid}/trails")
    fun getUserTrails(@Path("uid") uid: String, @Query("key") apiKey: String, @Query("doneTime") doneTime: Long): Single<GeoResponse>

    /**
     * Every value goes in the query string and the request body is empty. The raw ResponseBody is
     * returned unparsed.
     */
    @POST("notifications")
    fun postNotification(@Query("type") type: String, @Query("trailId") trailId: String, @Query("trailName") trailName: String,
                         @Query("doneTime") doneTime: Long, @Query("userUId") userUId: String,
                         @Query("uploaderId") uploaderId: String, @Query("key") apiKey: String): Single<ResponseBody>

    /**
     * Gson maps the body to NotificationsResponse, whose list is null when the field is missing.
     */
    @GET("users/{uid}/notifications")
    fun getUserNotifications(@Path("uid") uid: String, @Query("key") apiKey: String,
                             @Query("doneTime") doneTime: Long): Single<NotificationsResponse>

    /**
     * Retrofit encodes fileName as one path segment, so a "/" in it does not split the path.
     */
    @DELETE("trails/{fileName}")
    fun deleteUserTrail(@Path("fileName") fileName: String, @Query("key") apiKey: String): Single<GeoResponse>

    /**
     * Answers a GeoResponse like the trail calls, even though it acts on a user.
     */
    @DELETE("users/{uid}")
    fun deleteUserAccount(@Path("uid") uid: String, @Query("key") apiKey: String): Single<GeoResponse>

    /** Trails whose words match the query (FragmentRoutes), 15 a page. */
    @GET("trails/search")
    fun searchKeywords(@Query("q") q: String, @Query("key") apiKey: String, @Query("page") page: Int): Single<GeoResponse>

    /** The advanced search's filters (FragmentRoutes; q "-1" for none), 15 a page, in the sort order asked for. */
    @GET("trails/filtered")
    fun searchFiltered(@Query("q") q: String, @Query("key") apiKey: String, @Query("country") country: String?,
                       @Query("actType") actType: Int, @Query("byDistance") byDistance: Int, @Query("from") from: Int,
                       @Query("to") to: Int, @Query("loopOnly") loopOnly: Int, @Query("difficulty") difficulty: Int,
                       @Query("page") page: Int, @Query("maxAway") maxAway: Int, @Query("lat") lat: Double,
                       @Query("lon") lon: Double, @Query("sortMode") sortMode: Int): Single<GeoResponse>

    /** Every trail within the radius (metres) of a map point (FragmentSearchOnMap), nearest first. */
    @GET("trails/inBounds")
    fun getTrailsInBounds(@Query("lon") lon: Double, @Query("lat") lat: Double, @Query("radius") radius: Int,
                          @Query("key") apiKey: String): Single<GeoResponse>
}
