/*
 * Fetches one feed item by id and publishes the outcome through apiResult. getFeed picks the
 * broadcast or the feed endpoint by its flag and runs the call through ConnectionRefresh with a
 * cancelable progress. Success posts the item with no error. Each of the three failure callbacks
 * instead looks up a cached feed with the same id and posts it, or null, flagged as an error with
 * a message.
 */
package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHome

import android.content.Context

import androidx.lifecycle.MutableLiveData

import kotlin.Pair
import kotlin.jvm.JvmSuppressWildcards

import telteria.apps.nordelia.utils.CachingUtils
import telteria.apps.nordelia.utils.appStructurePackage.BaseViewModel
import telteria.apps.nordelia.utils.retrofit.ConnectionRefresh

import nordelia.telteria.net.service.store.Interface.ResponseInterface
import nordelia.telteria.net.service.store.init.InitApi
import nordelia.telteria.net.service.store.models.ApiResult
import nordelia.telteria.net.service.store.models.Feed
import nordelia.telteria.net.service.store.response.ErrorResponse

import net.telteria.nordelia.networking.Interface.ApiService

@JvmSuppressWildcards
class FeedDataViewModel : BaseViewModel<Feed>() {
    var favoriteResult: MutableLiveData<ApiResult<ArrayList<Feed>>> = MutableLiveData()
    var feedResult: MutableLiveData<ApiResult<Feed>> = MutableLiveData()
    var actionsResult: MutableLiveData<ApiResult<Pair<Int, Int>>> = MutableLiveData()

    companion object {
        const val LIKE_ACTION: Int = 0
        const val UNLIKE_ACTION: Int = 1
        const val FAVORITE_ACTION: Int = 2
        const val UN_FAVORITE_ACTION: Int = 3
    }

    fun getFeed( context:Context ,id:String, isdBrodcast:Boolean) {
        val client = InitApi.getRetrofitInstance().create(ApiService::class.java)
        // When isdBrodcast is true the id goes to getBrodcastData, otherwise to getFeedData; both
        // calls are handled by the same ResponseInterface<Feed>.
        val call = if (isdBrodcast) client.getBrodcastData(id) else client.getFeedData(id)
        val connectionRefresh =
            ConnectionRefresh(context, cancelableProgress = true)


        connectionRefresh.connectionWithRefresh(object: ResponseInterface<Feed>{
            override fun onSuccess(response: Feed) {
                apiResult.value = ApiResult(response, null, false, ApiResult.Type.FEED)
            }

            // On failure, fall back to the cached copy of the feed if there is one
            override fun onError(error: ErrorResponse) {
                // find returns the first cached feed whose id matches, or null when none does, so
                // observers must handle an error result with no data.
                val feed = CachingUtils.getFeeds(context).find { feed -> feed.id == id  }
                apiResult.value = ApiResult(feed, error.totalMsg, true, ApiResult.Type.FEED)

            }

            override fun onGeneralError(error: Throwable) {
                val feed = CachingUtils.getFeeds(context).find { feed -> feed.id == id  }
                // The exception's own message is used here, which may be null, unlike the server
                // error's totalMsg above.
                apiResult.value = ApiResult(feed, error.message, true, ApiResult.Type.FEED)
            }

            override fun onOtherError(error: Throwable) {
                val feed = CachingUtils.getFeeds(context).find { feed -> feed.id == id  }
                apiResult.value = ApiResult(feed, error.message, true, ApiResult.Type.FEED)
            }

        },call)

    }

}
