package altitude.alarm.erol.apps.tracks_search.ui.routes

import app.map.TrailsCallback
import model.CategoryState
import search.GeoResponse
import model.UserQuery
import io.reactivex.rxjava3.disposables.CompositeDisposable

class SearchCategories(initialState: Int) {

    /**
     * Each category starts with page 0 and the given initial state. A loader runs only while the
     * stored state equals user.limit.
     */
    private val categoryStates = mutableMapOf(
        "location" to CategoryState(0, initialState),
        "seasonal" to CategoryState(0, initialState),
        "Personalization" to CategoryState(0, initialState),
        "newest" to CategoryState(0, initialState)
    )

    private val locationJobs = CompositeDisposable()
    private val newestJobs = CompositeDisposable()
    private val seasonalJobs = CompositeDisposable()
    private val personalJobs = CompositeDisposable()


    private fun loadLocation(user: UserQuery, callBack: TrailsCallback, jobs: CompositeDisposable) {
        val currentPage = categoryStates["location"]?.page() ?: 1
        // If the map has no entry, the state falls back to 0 and the page to 1.
        if ((categoryStates["location"]?.state() ?: 0) == user.limit) {
            TracksSearchRoutes.getClosestTrails(user, currentPage, callBack, jobs)
        }
    }

    private fun loadNewest(user: UserQuery, callBack: TrailsCallback, jobs: CompositeDisposable) {
        val currentPage = categoryStates["newest"]?.page() ?: 1
        if ((categoryStates["newest"]?.state() ?: 0) == user.limit) {
            TracksSearchRoutes.getNewestTrails(user, currentPage, callBack, jobs)
        }
    }


    private fun loadPersonalization(
        user: UserQuery, callBack: TrailsCallback, jobs: CompositeDisposable,
    ) {
        val currentPage = categoryStates["Personalization"]?.page() ?: 1
        if ((categoryStates["Personalization"]?.state() ?: 0) == user.limit) {
            TracksSearchRoutes.getPersonalizedTrails(user, currentPage, callBack, jobs)
        }
    }

    private fun loadSeasonal(user: UserQuery, callBack: TrailsCallback, jobs: CompositeDisposable) {
        val currentPage = categoryStates["seasonal"]?.page() ?: 1
        if ((categoryStates["seasonal"]?.state() ?: 0) == user.limit) {
            TracksSearchRoutes.getSeasonalTrails(user, currentPage, callBack, jobs)
        }
    }

    fun cancelAll() {
        if (!locationJobs.isDisposed()) {
            locationJobs.dispose()
        }
        if (!newestJobs.isDisposed()) {
            newestJobs.dispose()
        }

        if (!seasonalJobs.isDisposed()) {
            seasonalJobs.dispose()
        }

        if (!personalJobs.isDisposed()) {
            personalJobs.dispose()
        }

    }

    fun hasFailedCategory(): Boolean {
        // A state of 2 counts as failed. The newest category is not checked.
        val seasonalFailed = 2 == (categoryStates["seasonal"]?.state() ?: 0)
        val personalFailed = 2 == (categoryStates["Personalization"]?.state() ?: 0)
        val locationFailed = 2 == (categoryStates["location"]?.state() ?: 0)

        return seasonalFailed || personalFailed || locationFailed
    }


    fun loadAll(user: UserQuery, callBack: TrailsCallback) {
        loadLocation(user, TrailsCallback { fresh, trails, page ->
            onLocationLoaded(this, callBack, fresh, trails, page)
        }, locationJobs)
        loadNewest(user, TrailsCallback { fresh, trails, page ->
            onNewestLoaded(this, callBack, fresh, trails, page)
        }, newestJobs)
        loadSeasonal(user, TrailsCallback { fresh, trails, page ->
            onSeasonalLoaded(this, callBack, fresh, trails, page)
        }, seasonalJobs)

        // Personalized trails load only when user.preference is not -1.
        if (user.preference != -1) {
            loadPersonalization(user, TrailsCallback { fresh, trails, page ->
                onPersonalLoaded(
                    this,
                    callBack,
                    fresh,
                    trails,
                    page
                )
            }, personalJobs)
        }

    }



    companion object {
        private fun onLocationLoaded(
            map: SearchCategories,
            callBack: TrailsCallback,
            fresh: Boolean,
            trails: List<GeoResponse.SearchItem>?,
            page: Int
        ) {
            // Only a fresh result replaces the stored state. The list size becomes the new state,
            // so an empty result stores 0.
            if (fresh) {
                map.categoryStates["location"] = CategoryState(page, trails?.size ?: 0)
            }
            // Location and newest report false as the first flag, while seasonal and personal
            // report true.
            callBack.onResult(false, trails, page)
        }

        private fun onNewestLoaded(
            map: SearchCategories,
            callBack: TrailsCallback,
            fresh: Boolean,
            trails: List<GeoResponse.SearchItem>?,
            page: Int
        ) {
            if (fresh) {
                map.categoryStates["newest"] = CategoryState(page, trails?.size ?: 0)
            }
            callBack.onResult(false, trails, page)
        }

        private fun onSeasonalLoaded(
            map: SearchCategories,
            callBack: TrailsCallback,
            fresh: Boolean,
            trails: List<GeoResponse.SearchItem>?,
            page: Int
        ) {
            if (fresh) {
                map.categoryStates["seasonal"] = CategoryState(page, trails?.size ?: 0)
            }
            callBack.onResult(true, trails, page)
        }

        private fun onPersonalLoaded(
            map: SearchCategories,
            callBack: TrailsCallback,
            fresh: Boolean,
            trails: List<GeoResponse.SearchItem>?,
            page: Int
        ) {
            // Unlike the other categories, personal results reach the callback only when fresh.
            if (fresh) {
                map.categoryStates["Personalization"] =
                    CategoryState(page, trails?.size ?: 0)
                callBack.onResult(true, trails, page)
            }
        }
    }
}
