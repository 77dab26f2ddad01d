package altitude.alarm.erol.apps.tracks_search.ui.routes

import app.map.BooleanCallback
import app.map.NotificationsCallback
import app.map.TrailsCallback
import search.GeoResponse
import network.NotificationsResponse
import network.TrailsApiService
import io.reactivex.rxjava3.disposables.CompositeDisposable
import okhttp3.ResponseBody
import model.UserQuery
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import altitude.alarm.erol.apps.weather.WeatherUtils.ApiClient
import android.util.Log
import io.reactivex.rxjava3.observers.DisposableSingleObserver
import org.osmdroid.util.GeoPoint
import altitude.alarm.erol.apps.R
import com.mapbox.mapboxsdk.Mapbox

/**
 * Every call builds its service from ApiClient.getClient and subscribes on io, with results
 * delivered on the Android main thread, so callbacks may touch views directly.
 */
class TracksSearchRoutes {

  companion object RouteApi {
    private val TAG = "MongoQuery"

    /** The trails server's address: the string resource trails_api_base_url. */
    private fun baseUrl(): String = Mapbox.getApplicationContext().getString(R.string.trails_api_base_url)

    /**
     * Results go through TrailsCallback as (ok, list, nextPage). On failure the list is null and
     * nextPage is 1, so a caller that stores the value starts again from the first page.
     */
    fun getClosestTrails(
      userQuery: UserQuery,
      page: Int,
      callBack: TrailsCallback,
      disposables: CompositeDisposable
    ) {
      // Local and captured by the observer; it does not persist between calls, and each call
      // starts its own request.
      var nextPage = 0
      disposables.add(
        ApiClient.getClient(baseUrl()).create(TrailsApiService::class.java)
          .getClosestTrails(
            userQuery.longitude,
            userQuery.latitude,
            userQuery.limit,
            "YOUR_API_KEY",
            page
          )
          .subscribeOn(
            Schedulers.io()
          )
          .observeOn(AndroidSchedulers.mainThread())
          .subscribeWith(
            object : DisposableSingleObserver<GeoResponse>() {
              override fun onSuccess(geoRes: GeoResponse) {
                if (geoRes.results != null) {
                  val elements: Int = geoRes.results.size
                  if (elements > 0) {
                    // a full page means there may be another one to load
                    val isPopulated = elements == userQuery.limit
                    // Next page equals the current page when the result is short, so a caller that
                    // reloads with it gets the same page again. Example: limit 20, page 3, 20
                    // results gives 4; 12 results gives 3.
                    val nextPageAdd: Int = page + if (isPopulated) 1 else 0
                    // nextPage is written only inside this observer and never read, so the
                    // callback argument is the only value the caller receives.
                    nextPage = nextPageAdd
                    callBack.onResult(
                      true,
                      geoRes.results, nextPageAdd
                    )
                  } else {
                    Log.e(TAG, "getClosetTrails Error getting documents. size less is 0 $userQuery")
                    nextPage = 1
                    callBack.onResult(false, null, 1)
                  }
                } else {
                  Log.e(
                    TAG,
                    "getClosetTrails Error getting documents result null. $userQuery"
                  )
                  nextPage = 1
                  callBack.onResult(false, null, 1)
                }
              }

              // Any transport or parsing error resets paging to 1, so the caller cannot tell a
              // failure from an empty page by the page value alone.
              override fun onError(e: Throwable) {
                Log.e(
                  TAG,
                  "getClosetTrails Error getting documents " + userQuery + " ERROR: " + e.message + " STACK: " + e.stackTrace + " CAUSE: " + e.cause
                )
                nextPage = 1
                callBack.onResult(false, null, 1)
              }
            }
          ))
    }


    fun getPersonalizedTrails(
      userQuery: UserQuery,
      page: Int,
      callBack: TrailsCallback,
      disposables: CompositeDisposable
    ) {
      var nextPage = 0
      disposables.add(
        ApiClient.getClient(baseUrl()).create(TrailsApiService::class.java)
          .getPersonalizedTrails(
            userQuery.preference,
            userQuery.category,
            userQuery.limit,
            "YOUR_API_KEY",
            page
          )
          .subscribeOn(
            Schedulers.io()
          )
          .observeOn(AndroidSchedulers.mainThread())
          .subscribeWith(
            object : DisposableSingleObserver<GeoResponse>() {
              override fun onSuccess(geoRes: GeoResponse) {
                if (geoRes.results != null) {
                  val elements: Int = geoRes.results.size
                  // Same paging rule as getClosestTrails: the page advances only when exactly
                  // userQuery.limit items came back.
                  if (elements > 0) {
                    Log.e(TAG, "gePersonalizedTrails onSuccess getting documents. $userQuery")
                    // A server that returns more than limit items also counts as not populated, so
                    // paging stops rather than advancing.
                    val isPopulated = elements == userQuery.limit
                    val nextPageAdd: Int = page + if (isPopulated) 1 else 0
                    nextPage = nextPageAdd
                    callBack.onResult(
                      true,
                      geoRes.results, nextPageAdd
                    )
                  } else {
                    Log.e(TAG, "getClosetTrails Error getting documents. $userQuery")
                    nextPage = 1
                    callBack.onResult(false, null, 1)
                  }
                } else {
                  Log.e(
                    TAG,
                    "getClosetTrails Error getting documents result null. $userQuery"
                  )
                  nextPage = 1
                  callBack.onResult(false, null, 1)
                }
              }

              override fun onError(e: Throwable) {
                Log.e(TAG, "getClosetTrails Error getting documents. $userQuery")
                nextPage = 1
                callBack.onResult(false, null, 1)
              }
            }
          ))
    }


    /**
     * Unlike the UserQuery variants, page and limit are passed in the server's order here (page
     * before the key, limit after), with limit defaulting to 100.
     */
    fun getClosestTrailsSearch(
      center: GeoPoint,
      disposables: CompositeDisposable,
      callBack: TrailsCallback,
      page: Int,
      limit: Int = 100
    ) {
      var nextPage = 0
      disposables.add(
        ApiClient.getClient(baseUrl()).create(TrailsApiService::class.java)
          .getClosestTrailsSearch(
            center.longitude,
            center.latitude,
            page,
            "YOUR_API_KEY",
            limit
          )
          .subscribeOn(
            Schedulers.io()
          )
          .observeOn(AndroidSchedulers.mainThread())
          .subscribeWith(
            object : DisposableSingleObserver<GeoResponse>() {
              override fun onSuccess(geoRes: GeoResponse) {
                if (geoRes.results != null) {
                  val elements: Int = geoRes.results.size
                  if (elements > 0) {
                    Log.i(
                      TAG,
                      "getClosetTrailsSearch onSuccess getting documents. $elements"
                    )
                    callBack.onResult(
                      true,
                      geoRes.results, 1
                    )
                  } else {
                    Log.e(TAG, "getClosetTrailsSearch Error getting documents. ")
                    nextPage = 1
                    callBack.onResult(false, null, 1)
                  }
                } else {
                  Log.e(
                    TAG,
                    "getClosetTrailsSearch Error getting documents result null."
                  )
                  nextPage = 1
                  callBack.onResult(false, null, 1)
                }
              }

              override fun onError(e: Throwable) {
                Log.e(TAG, "getClosetTrailsSearch Error getting documents.")
                nextPage = 1
                callBack.onResult(false, null, 1)
              }
            }
          ))
    }


    /**
     * The trails in the map's view: those within radius metres of its centre. Like getClosestTrailsSearch, an
     * empty answer reaches the callback as a failure.
     */
    fun getTrailsInBounds(center: GeoPoint, disposables: CompositeDisposable, callBack: TrailsCallback, radius: Int) {
      disposables.add(
        ApiClient.getClient(baseUrl()).create(TrailsApiService::class.java)
          .getTrailsInBounds(center.longitude, center.latitude, radius, "YOUR_API_KEY")
          .subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribeWith(object : DisposableSingleObserver<GeoResponse>() {
            override fun onSuccess(geoRes: GeoResponse) {
              val found = geoRes.results
              if (found != null && found.isNotEmpty()) callBack.onResult(true, found, 1) else callBack.onResult(false, null, 1)
            }

            override fun onError(e: Throwable) {
              Log.e(TAG, "getTrailsInBounds Error getting documents.")
              callBack.onResult(false, null, 1)
            }
          }))
    }

    fun getTrailByName(
      onSuccess: (t: GeoResponse.SearchItem) -> Unit,
      onError: (t: Throwable) -> Unit,
      fileName: String
    ) {
      val apiService =
        ApiClient.getClient(baseUrl()).create(TrailsApiService::class.java)
      // This request owns a private CompositeDisposable, so it is not cancelled when the caller's
      // screen clears its disposables; onSuccess may still run after the caller is gone.
      val dispo = CompositeDisposable()
      dispo.add(
        apiService.getTrailByName(
          "YOUR_API_KEY", fileName,
        )
          .subscribeOn(
            Schedulers.io()
          )
          .observeOn(AndroidSchedulers.mainThread())
          .subscribeWith(
            object : DisposableSingleObserver<GeoResponse.SearchItem>() {
              override fun onSuccess(res: GeoResponse.SearchItem) {
                onSuccess.invoke(res)
              }

              // The private container is disposed only on error; on success it keeps the finished
              // observer until it is garbage collected.
              override fun onError(e: Throwable) {
                Log.e(
                  TAG,
                  "getTrailByName Error getting documents ERROR: " + e.message + " STACK: " + e.stackTrace + " CAUSE: " + e.cause
                )
                onError.invoke(e)
                dispo.dispose()
              }
            }
          ))
    }

    fun getNewestTrails(
      userQuery: UserQuery,
      page: Int,
      callBack: TrailsCallback,
      disposables: CompositeDisposable
    ) {
      var nextPage = 0
      disposables.add(
        ApiClient.getClient(baseUrl()).create(TrailsApiService::class.java)

          .getNewestTrails(
            userQuery.category,
            userQuery.limit,
            "YOUR_API_KEY",
            page
          )
          .subscribeOn(
            Schedulers.io()
          )
          .observeOn(AndroidSchedulers.mainThread())
          .subscribeWith(
            object : DisposableSingleObserver<GeoResponse>() {
              override fun onSuccess(geoRes: GeoResponse) {
                if (geoRes.results != null) {
                  val elements: Int = geoRes.results.size
                  if (elements > 0) {
                    val isPopulated = elements == userQuery.limit
                    val nextPageAdd: Int = page + if (isPopulated) 1 else 0
                    nextPage = nextPageAdd
                    callBack.onResult(
                      true,
                      geoRes.results, nextPageAdd
                    )
                  } else {
                    Log.e(TAG, "getNewestTrails Error getting documents. $userQuery")
                    nextPage = 1
                    callBack.onResult(false, null, 1)
                  }
                } else {
                  Log.e(
                    TAG,
                    "getNewestTrails Error getting documents result null. $userQuery"
                  )
                  nextPage = 1
                  callBack.onResult(false, null, 1)
                }
              }

              override fun onError(e: Throwable) {
                Log.e(TAG, "getNewestTrails Error getting documents. $userQuery")
                nextPage = 1
                callBack.onResult(false, null, 1)
              }
            }
          ))
    }


    fun getSeasonalTrails(
      user: UserQuery,
      page: Int,
      callBack: TrailsCallback,
      disposables: CompositeDisposable
    ) {
      var nextPage = 0
      // The subscription is created first and added afterwards; the order has no effect, because
      // the request has already started on io by the time it is added.
      val dispo = ApiClient.getClient(baseUrl()).create(TrailsApiService::class.java)
        .getSeasonalTrails(
          user.month,
          user.category,
          user.limit,
          "YOUR_API_KEY",
          page
        )
        .subscribeOn(
          Schedulers.io()
        )
        .observeOn(AndroidSchedulers.mainThread())
        .subscribeWith(
          object : DisposableSingleObserver<GeoResponse>() {
            override fun onSuccess(geoRes: GeoResponse) {
              if (geoRes.results != null) {
                val elements: Int = geoRes.results.size
                if (elements > 0) {
                  val isPopulated = elements == user.limit
                  val nextPageAdd: Int = page + if (isPopulated) 1 else 0
                  nextPage = nextPageAdd
                  callBack.onResult(
                    true,
                    geoRes.results, nextPageAdd
                  )
                } else {
                  // The string template interpolates the whole user object followed by the literal
                  // text ".month", not the month field.
                  Log.e(
                    TAG,
                    "getSeasonalTrails Error getting documents. $user.month"
                  )
                  nextPage = 1
                  callBack.onResult(false, null, 1)
                }
              } else {
                Log.e(
                  TAG,
                  "getSeasonalTrails Error getting documents result null. $user.month"
                )
                nextPage = 1
                callBack.onResult(false, null, 1)
              }
            }

            override fun onError(e: Throwable) {
              Log.e(TAG, "getSeasonalTrails Error getting documents. $user.month")
              nextPage = 1
              callBack.onResult(false, null, 1)
            }
          }
        )
      // Adding to an already disposed CompositeDisposable disposes this subscription at once, so
      // no callback fires.
      disposables.add(dispo)
    }


    fun getUserTrails(
      callBack: TrailsCallback,
      disposables: CompositeDisposable,
      uid: String,
      time: Long
    ) {
      // This uses the user-data key, not the trails key used by the browse and search calls.
      disposables.add(
        ApiClient.getClient(baseUrl()).create(TrailsApiService::class.java)
          .getUserTrails(
            uid = uid,
            apiKey = "YOUR_USER_DATA_API_KEY",
            doneTime = time
          )
          .subscribeOn(
            Schedulers.io()
          )
          .observeOn(AndroidSchedulers.mainThread())
          .subscribeWith(
            object : DisposableSingleObserver<GeoResponse>() {
              // An empty list counts as success here, unlike the browse calls, because having no
              // trails is a valid state for a user; only a null list or an error reports false.
              override fun onSuccess(geoRes: GeoResponse) {
                if (geoRes.results != null) {
                  val elements: Int = geoRes.results.size
                  if (elements > 0) {
                    Log.e(TAG, "geteUserTrails onSuccess getting documents.")
                    callBack.onResult(
                      true,
                      geoRes.results, 1
                    )
                  } else {
                    Log.e(TAG, "onSuccess geteUserTrails Error getting documents.")
                    callBack.onResult(
                      true,
                      geoRes.results, 1
                    )
                  }
                } else {
                  Log.e(TAG, "geteUserTrails Error getting documents result null")
                  callBack.onResult(false, null, 1)
                }
              }

              override fun onError(e: Throwable) {
                Log.e(TAG, "geteUserTrails Error getting documents.")
                callBack.onResult(false, null, 1)
              }
            }
          ))
    }

    /**
     * Fire and forget: there is no callback, and the caller only learns of failure through the
     * log.
     */
    fun postNotification(
      trailId: String,
      time: Long,
      userUId: String,
      uploaderId: String,
      type: String,
      trailName: String
    ) {
      val apiService =
        ApiClient.getClient(baseUrl()).create(TrailsApiService::class.java)
      val dispo = CompositeDisposable()
      dispo.add(
        apiService.postNotification(
          type = type,
          trailId = trailId,
          trailName = trailName,
          doneTime = time,
          userUId = userUId,
          uploaderId = uploaderId,
          apiKey = "YOUR_API_KEY"
        )
          .subscribeOn(
            Schedulers.io()
          )
          .observeOn(AndroidSchedulers.mainThread())
          .subscribeWith(
            object : DisposableSingleObserver<ResponseBody>() {
              // Disposing inside the terminal callback only releases the container; the Single has
              // already delivered, so the log line below still runs.
              override fun onSuccess(rb: ResponseBody) {
                dispo.dispose()
                Log.e(TAG, "postNotification onSuccess. Got $rb")
              }

              override fun onError(e: Throwable) {
                dispo.dispose()
                Log.e(TAG, "postNotification Error getting documents.")
              }
            }
          ))
    }


    fun getUserNotifications(
      callBack: NotificationsCallback,
      disposables: CompositeDisposable,
      uid: String,
      time: Long
    ) {
      disposables.add(
        ApiClient.getClient(baseUrl()).create(TrailsApiService::class.java)
          .getUserNotifications(
            uid = uid,
            apiKey = "YOUR_USER_DATA_API_KEY",
            doneTime = time
          )
          .subscribeOn(
            Schedulers.io()
          )
          .observeOn(AndroidSchedulers.mainThread())
          .subscribeWith(
            object : DisposableSingleObserver<NotificationsResponse>() {
              // As with getUserTrails, an empty notification list is passed on as success and only
              // a null list is a failure.
              override fun onSuccess(notification: NotificationsResponse) {
                if (notification.notifications != null) {
                  if (notification.notifications.size > 0) {
                    Log.e(TAG, "geteUserNotifications onSuccess getting documents.")
                    callBack.onResult(
                      true,
                      notification.notifications, 1
                    )
                  } else {
                    Log.e(TAG, "onSuccess geteUserNotifications Error getting documents.")
                    callBack.onResult(
                      true,
                      notification.notifications, 1
                    )
                  }
                } else {
                  Log.e(TAG, "geteUserNotifications Error getting documents result null")
                  callBack.onResult(false, null, 1)
                }
              }

              override fun onError(e: Throwable) {
                Log.e(TAG, "geteUserNotifications Error getting documents. " + e.message)
                callBack.onResult(false, null, 1)
              }
            }
          ))
    }


    /**
     * Success means only that the server replied with any parseable GeoResponse; the body is not
     * inspected.
     */
    fun deleteUserTrail(callBack: BooleanCallback, dispo: CompositeDisposable, fileName: String) {
      dispo.add(
        ApiClient.getClient(baseUrl()).create(TrailsApiService::class.java)
          .deleteUserTrail(
            fileName = fileName,
            apiKey = "YOUR_USER_DATA_API_KEY"
          ).subscribeOn(
            Schedulers.io()
          )
          .observeOn(AndroidSchedulers.mainThread())
          .subscribeWith(
            object : DisposableSingleObserver<GeoResponse>() {
              override fun onSuccess(geoRes: GeoResponse) {
                callBack.onResult(true)
              }

              override fun onError(e: Throwable) {
                Log.e(TAG, "deleteUserTrail Error getting documents.")
                callBack.onResult(false)
              }
            }
          ))
    }

    /**
     * A false result covers network errors and responses that fail to parse as GeoResponse alike;
     * the account may or may not have been deleted.
     */
    fun deleteUserAccount(callback: BooleanCallback, dispo: CompositeDisposable, uid: String) {
      dispo.add(
        ApiClient.getClient(baseUrl()).create(TrailsApiService::class.java)
          .deleteUserAccount(
            uid = uid,
            apiKey = "YOUR_USER_DATA_API_KEY"
          ).subscribeOn(
            Schedulers.io()
          )
          .observeOn(AndroidSchedulers.mainThread())
          .subscribeWith(
            object : DisposableSingleObserver<GeoResponse>() {
              override fun onSuccess(geoRes: GeoResponse) {
                callback.onResult(true)
              }

              override fun onError(e: Throwable) {
                Log.e(TAG, "deleteUserAccount Error getting documents.")
                callback.onResult(false)
              }
            }
          )
      )
    }

  }

}
