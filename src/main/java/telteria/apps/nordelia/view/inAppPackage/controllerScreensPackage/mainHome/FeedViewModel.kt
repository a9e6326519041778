/*
 * Loads paged feed lists and favorite lists over Retrofit, and sends like, unlike, favorite,
 * unfavorite and mark-as-read requests. Each method builds a Call from a fresh ApiService and
 * hands it, with an anonymous ResponseInterface, to a new ConnectionRefresh, whose four callbacks
 * (success, error response, general error, other error) decide the outcome. List loads post to the
 * inherited apiResult or to favoriteResult and write each page to CachingUtils; on any failure
 * they post the cached list instead, flagged as an error. Actions report through actionsResult or
 * a FeedCallBack, and read updates also ping BaseActivity after the callback.
 */
package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHome

import android.content.Context
import android.util.Log

import androidx.lifecycle.MutableLiveData

import java.util.ArrayList
import java.util.HashMap

import kotlin.jvm.JvmSuppressWildcards

import telteria.apps.nordelia.utils.CachingUtils
import telteria.apps.nordelia.utils.SharedPreferencesUtils
import telteria.apps.nordelia.utils.appStructurePackage.BaseViewModel
import telteria.apps.nordelia.utils.retrofit.ConnectionRefresh
import telteria.apps.nordelia.view.BaseActivity
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHome.Interface.FeedCallBack

import nordelia.telteria.net.service.store.Interface.ResponseInterface
import nordelia.telteria.net.service.store.init.InitApi
import nordelia.telteria.net.service.store.models.ApiResult
import nordelia.telteria.net.service.store.models.Feed
import nordelia.telteria.net.service.store.response.ErrorResponse
import nordelia.telteria.net.service.store.response.FavoriteFeedsResponse
import nordelia.telteria.net.service.store.response.FeedsResponse

import net.telteria.nordelia.networking.Interface.ApiService

import okhttp3.ResponseBody

import retrofit2.Call

/**
 * Keeps the generic LiveData field types free of wildcards when they are seen from Java.
 */
@JvmSuppressWildcards
class FeedViewModel : BaseViewModel<ArrayList<Feed>>() {

    /**
     * Action codes read by action() to pick the request; the same code is returned as the second
     * value of the actionsResult pair, so an observer knows which action finished.
     */
    companion object {
        const val FAVORITE_ACTION = 2
        const val LIKE_ACTION = 0
        const val UNLIKE_ACTION = 1
        const val UN_FAVORITE_ACTION = 3
    }

    /**
     * Set only by getFavoriteFeeds, with either the fetched page or the cached favorites on
     * failure.
     */
    var favoriteResult: MutableLiveData<ApiResult<ArrayList<Feed>>> =
        MutableLiveData()
    var feedResult: MutableLiveData<ApiResult<Feed>> =
        MutableLiveData()

    /**
     * Carries (list position, action code) from action(), so the screen can update the row that
     * triggered the request.
     */
    var actionsResult: MutableLiveData<ApiResult<Pair<Int, Int>>> =
        MutableLiveData()


    /**
     * Picks one of three feed endpoints, posts the page to apiResult, caches it and stores the
     * unread badge count; on failure it posts the cached feeds instead.
     */
    fun getFeeds(
        context: Context,
        page: Int,
        isFromRefresh: Boolean = false
    ) {
        // Read once before the call is built; while this flag is set it outranks isFromRefresh, so
        // update=true with refresh=true still goes to getFeedsUpdated.
        var fromUpdate = SharedPreferencesUtils.getIsUpdateProcess(context)
        val backCall =
            InitApi.getRetrofitInstance().create(ApiService::class.java).run {
                if (fromUpdate)
                    this.getFeedsUpdated(page)
                else if (isFromRefresh)
                    this.getFeedsClearBadge(page)
                else
                    this.getFeeds(page)
            }

        val connectionRefresh =
            ConnectionRefresh(
                context
            )
        connectionRefresh.connectionWithRefresh(object : ResponseInterface<FeedsResponse> {
            override fun onSuccess(response: FeedsResponse) {
                // Posted before caching, so observers get the network page even if the cache write
                // that follows takes time.
                apiResult.value =
                    ApiResult(
                        response.result,
                        null,
                        false,
                        ApiResult.Type.FEED
                    )
                // Page 1 is saved with the flag false and any later page with true, so the first
                // page and the pages after it reach the cache through different modes.
                if (page == 1) {
                    CachingUtils.saveFeeds(
                        context,
                        response.result,
                        false
                    )
                    // The update flag is cleared only when page 1 returns at least one item; an
                    // empty first page leaves it set, so the next getFeeds call again uses
                    // getFeedsUpdated.
                    if (response.result.size > 0)
                        SharedPreferencesUtils.saveIsUpdateProcess(context, false)
                } else {
                    CachingUtils.saveFeeds(
                        context,
                        response.result,
                        true
                    )
                }
                // The unread total from pagination is stored under "FeedBadging" and BaseActivity
                // is then asked to refresh; the count is taken from whatever page was fetched, not
                // only page 1.
                var badgeCount = response.pagination.totalUnread
                SharedPreferencesUtils.putIntegerValue("FeedBadging", badgeCount)
                BaseActivity.onNotfiyDataIfRequired()
                BaseActivity.onNotfiyDataIfRequired()

            }

            // Falls back to the whole cached feed list, not just the requested page, with the
            // error flag set and the server's totalMsg as the message.
            override fun onError(error: ErrorResponse) {
                val feeds = CachingUtils.getFeeds(context)
                apiResult.value =
                    ApiResult(
                        feeds,
                        error.totalMsg,
                        true,
                        ApiResult.Type.FEED
                    )
            }

            // Same cache fallback; the throwable's message may be null, and it is passed on as is.
            override fun onGeneralError(error: Throwable) {
                val feeds = CachingUtils.getFeeds(context)
                apiResult.value =
                    ApiResult(
                        feeds,
                        error.message,
                        true,
                        ApiResult.Type.FEED
                    )
            }


            // Same cache fallback as the other two failure paths, so all failures look alike to
            // the observer apart from the message.
            override fun onOtherError(error: Throwable) {
                val feeds = CachingUtils.getFeeds(context)
                apiResult.value =
                    ApiResult(
                        feeds,
                        error.message,
                        true,
                        ApiResult.Type.FEED
                    )
            }
        }, backCall)
    }

    /**
     * Requests favorites with a fixed page size of 5, passing source0 and source1 through in that
     * order; this is the only request here whose ConnectionRefresh gets the two extra true flags.
     */
    fun getFavoriteFeeds(
        context: Context,
        page: Int,
        source0: String,
        source1: String
    ) {


        val backCall =
            InitApi.getRetrofitInstance().create(ApiService::class.java)
                .getFavoriteFeeds(
                    source0, source1, page, 5
                )
        val connectionRefresh =
            ConnectionRefresh(
                context,
                true,
                true
            )
        connectionRefresh.connectionWithRefresh(object : ResponseInterface<FavoriteFeedsResponse> {
            override fun onSuccess(response: FavoriteFeedsResponse) {

                // Posted before caching, mirroring getFeeds, but no badge count or update flag is
                // touched here.
                favoriteResult.value =
                    ApiResult(
                        response.content.result,
                        null,
                        false,
                        ApiResult.Type.FAVORITE_FEED
                    )
                // As with feeds, page 1 is saved with the flag false and later pages with true.
                if (page == 1)
                    CachingUtils.saveFavorite(
                        context,
                        response.content.result,
                        false
                    )
                else
                    CachingUtils.saveFavorite(
                        context,
                        response.content.result,
                        true
                    )

            }

            // On failure the whole cached favorite list is posted with the error flag set.
            override fun onError(error: ErrorResponse) {
                val favorite = CachingUtils.getFavorite(context)
                favoriteResult.value =
                    ApiResult(
                        favorite,
                        error.totalMsg,
                        true,
                        ApiResult.Type.FAVORITE_FEED
                    )
            }

            override fun onGeneralError(error: Throwable) {
                val favorite = CachingUtils.getFavorite(context)
                favoriteResult.value =
                    ApiResult(
                        favorite,
                        error.message,
                        true,
                        ApiResult.Type.FAVORITE_FEED
                    )
            }


            override fun onOtherError(error: Throwable) {
                val favorite = CachingUtils.getFavorite(context)
                favoriteResult.value =
                    ApiResult(
                        favorite,
                        error.message,
                        true,
                        ApiResult.Type.FAVORITE_FEED
                    )
            }
        }, backCall)
    }

    /**
     * Deletes the feed's favorite by its id as a string and reports only through feedCallBack; no
     * LiveData or cache is changed here.
     */
    fun removeFromFavotite(
        context: Context,
        feedModel: Feed,
        feedCallBack: FeedCallBack
    ) {
        val backCall =
            InitApi.getRetrofitInstance().create(ApiService::class.java)
                .deleteFaveorete(
                    feedModel.id.toString()
                )

        val connectionRefresh =
            ConnectionRefresh(
                context
            )
        connectionRefresh.connectionWithRefresh(object : ResponseInterface<ResponseBody> {
            override fun onSuccess(response: ResponseBody) {
                feedCallBack.onSuccess()
            }

            override fun onError(error: ErrorResponse) {
                feedCallBack.onFailed(error.totalMsg)
            }

            override fun onGeneralError(error: Throwable) {
                // A throwable with no message falls back to its toString(), so onFailed always
                // gets a non-null string.
                feedCallBack.onFailed(error.message ?: error.toString())
            }


            override fun onOtherError(error: Throwable) {
                feedCallBack.onFailed(error.message ?: error.toString())
            }
        }, backCall)
    }


    /**
     * Same request and callback shape as removeFromFavotite, but calls like.
     */
    fun likeFeed(
        context: Context,
        feedModel: Feed,
        feedCallBack: FeedCallBack
    ) {
        val backCall =
            InitApi.getRetrofitInstance().create(ApiService::class.java)
                .like(
                    feedModel.id.toString()
                )

        val connectionRefresh =
            ConnectionRefresh(
                context
            )
        connectionRefresh.connectionWithRefresh(object : ResponseInterface<ResponseBody> {
            override fun onSuccess(response: ResponseBody) {
                feedCallBack.onSuccess()
            }

            override fun onError(error: ErrorResponse) {
                feedCallBack.onFailed(error.totalMsg)
            }

            override fun onGeneralError(error: Throwable) {
                feedCallBack.onFailed(error.message ?: error.toString())
            }


            override fun onOtherError(error: Throwable) {
                feedCallBack.onFailed(error.message ?: error.toString())
            }
        }, backCall)
    }

    /**
     * Generic action entry point; type must be one of the four action constants, and position is
     * only echoed back in actionsResult.
     */
    fun action(
        context: Context,
        id: String,
        type: Int,
        position: Int,
        sourceType: String,
        pocId: String? = null,
        categoryId: String? = null
    ) {
        val apiService =
            InitApi.getRetrofitInstance().create(ApiService::class.java)
        var backCall: Call<*>? = null
        // The map is sent only with FAVORITE_ACTION; source is always present, poc_id and
        // category_id only when non-null. For example, pocId "p" with categoryId null gives
        // {poc_id=p, source=...}.
        val data = HashMap<String, String>()
        if (pocId != null) {
            data["poc_id"] = pocId
        }
        if (categoryId != null) {
            data["category_id"] = categoryId
        }
        data["source"] = sourceType
        android.util.Log.d("dataaa", data.toString())


        // LIKE and UNLIKE, and UN_FAVORITE, send just the id; only FAVORITE also sends the map
        // built above.
        backCall = when (type) {
            LIKE_ACTION -> apiService.like(id)
            UNLIKE_ACTION -> apiService.unlike(id)
            FAVORITE_ACTION -> apiService.addfaveorete(id, data)
            UN_FAVORITE_ACTION -> apiService.deleteFaveorete(id)
            else -> null
        }

        val connectionRefresh =
            ConnectionRefresh(
                context
            )
        connectionRefresh.connectionWithRefresh(object : ResponseInterface<ResponseBody> {
            override fun onSuccess(response: ResponseBody) {

                // Every outcome posts the same (position, type) pair; the paths differ only in the
                // message they attach.
                actionsResult.value =
                    ApiResult(
                        Pair(position, type),
                        null,
                        false,
                        ApiResult.Type.ACTIONS
                    )
            }

            override fun onError(error: ErrorResponse) {

                actionsResult.value =
                    ApiResult(
                        Pair(position, type),
                        error.totalMsg,
                        false,
                        ApiResult.Type.ACTIONS
                    )

            }

            override fun onGeneralError(error: Throwable) {

                actionsResult.value =
                    ApiResult(
                        Pair(position, type),
                        error.message,
                        false,
                        ApiResult.Type.ACTIONS
                    )

            }

            override fun onOtherError(error: Throwable) {

                actionsResult.value =
                    ApiResult(
                        Pair(position, type),
                        error.message,
                        false,
                        ApiResult.Type.ACTIONS
                    )
            }
        }, backCall!!)
    }

    /**
     * Marks content as read: content_id is always sent, while poc_id is added only when non-null
     * and non-empty, unlike action(), which also sends an empty pocId.
     */
    fun updateReadContent(
        context: Context,
        id: String,
        pocId: String?,
        feedCallBack: FeedCallBack
    ) {
        val apiService =
            InitApi.getRetrofitInstance().create(ApiService::class.java)

        val data: MutableMap<String, String> = HashMap()
        data["content_id"] = id
        if (pocId != null && pocId.isNotEmpty()) {
            data["poc_id"] = pocId
        }

        Log.d(
            "notifyyyyycountScusess", "EnterUpdate//" + id + pocId
        )

        // The request body is the map built above, holding content_id and maybe poc_id.
        val backCall = apiService.setReadContent(data)
        val connectionRefresh =
            ConnectionRefresh(
                context
            )
        connectionRefresh.connectionWithRefresh(object : ResponseInterface<ResponseBody> {
            // On success and on each failure, the callback runs first and
            // BaseActivity.onNotfiyDataIfRequired() follows, so the refresh happens whether or not
            // the server accepted the update.
            override fun onSuccess(response: ResponseBody) {
                feedCallBack.onSuccess()
                Log.d(
                    "notifyyyyycountScusess", "EnterUpdateRes//" + response
                )
                BaseActivity.onNotfiyDataIfRequired()
            }

            override fun onError(error: ErrorResponse) {
                Log.d(
                    "notifyyyyycountScusess",
                    "EnterUpdateErrorResponse//" + error.message
                )

                feedCallBack.onFailed(error.totalMsg)
                BaseActivity.onNotfiyDataIfRequired()
            }

            override fun onGeneralError(error: Throwable) {
                Log.d(
                    "notifyyyyycountScusess", "EnterUpdateErrorResponse2//" + error.message
                )

                feedCallBack.onFailed(error.message ?: error.toString())
                BaseActivity.onNotfiyDataIfRequired()
            }


            override fun onOtherError(error: Throwable) {
                feedCallBack.onFailed(error.message ?: error.toString())
                BaseActivity.onNotfiyDataIfRequired()
            }
        }, backCall!!)
    }

    /**
     * Marks a feed item as read by sending a body of is_read=true together with the id; the map
     * holds Any values so the flag goes out as a boolean, not a string.
     */
    fun updateFeedReadContent(
        context: Context,
        id: String,
        feedCallBack: FeedCallBack
    ) {
        val apiService =
            InitApi.getRetrofitInstance().create(ApiService::class.java)
        val data: MutableMap<String, Any> = HashMap()
        data["is_read"] = true
        val backCall = apiService.setReadFeedContent(id, data)
        val connectionRefresh =
            ConnectionRefresh(
                context
            )
        connectionRefresh.connectionWithRefresh(object : ResponseInterface<ResponseBody> {
            // As in updateReadContent, all four outcomes call the callback first and then notify
            // BaseActivity.
            override fun onSuccess(response: ResponseBody) {
                feedCallBack.onSuccess()
                BaseActivity.onNotfiyDataIfRequired()
            }

            override fun onError(error: ErrorResponse) {
                feedCallBack.onFailed(error.totalMsg)
                BaseActivity.onNotfiyDataIfRequired()
            }

            override fun onGeneralError(error: Throwable) {
                feedCallBack.onFailed(error.message ?: error.toString())
                BaseActivity.onNotfiyDataIfRequired()
            }


            override fun onOtherError(error: Throwable) {
                feedCallBack.onFailed(error.message ?: error.toString())
                BaseActivity.onNotfiyDataIfRequired()
            }
        }, backCall!!)
    }
}
