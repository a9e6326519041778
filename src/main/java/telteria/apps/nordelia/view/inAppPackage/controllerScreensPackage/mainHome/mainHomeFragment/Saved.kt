/*
 * Shows the user's favorited feed posts as a paged, pull-to-refresh list and reacts to like and
 * favorite actions made from its rows. onViewCreated subscribes to two LiveData streams of one
 * FeedViewModel. actionsResult patches a single row after an action request. favoriteResult
 * appends a loaded page, or shows an empty or error state. loadData requests the current page and
 * advances the counter; the scroll listener calls it again near the list's end while mHasMore
 * holds, and a refresh resets the paging fields to page 1. The fragment stays registered with
 * AppMediator from onViewCreated until onDestroy.
 */
package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHome.mainHomeFragment

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.View

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import carbon.widget.LinearLayout

import com.wang.avi.AVLoadingIndicatorView

import java.util.ArrayList

import telteria.apps.nordelia.R
import telteria.apps.nordelia.utils.CachingUtils
import telteria.apps.nordelia.utils.CustomTextView
import telteria.apps.nordelia.utils.CustomTextViewBold
import telteria.apps.nordelia.utils.appStructurePackage.ALayoutableView
import telteria.apps.nordelia.utils.appStructurePackage.BaseView
import telteria.apps.nordelia.utils.appUtils.GeneralUtils
import telteria.apps.nordelia.utils.customViews.CustomRecyclerview.CustomRecyclerView
import telteria.apps.nordelia.utils.customViews.CustomRecyclerview.OnRefreshListener
import telteria.apps.nordelia.view.BaseActivity
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHome.FeedViewModel
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHome.Interface.AppMediator
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHome.Interface.AppMediatorInterface
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHome.Interface.FeedInterface
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHome.mainHomeAdapter.FeedListAdapter
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.posts.ArticleFragment
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.posts.VideoArticleFragment

import nordelia.telteria.net.service.store.models.Feed

/**
 * Row callbacks from FeedListAdapter arrive through FeedInterface, and AppMediator notifications
 * arrive through AppMediatorInterface.
 */
@ALayoutableView(layoutId = R.layout.fragment_saved)
class Saved : BaseView(), FeedInterface, AppMediatorInterface {
    /**
     * Null until the first page arrives and again after a refresh; the favoriteResult observer
     * uses null to choose initAdapter over addData.
     */
    var fedAdapter: FeedListAdapter? = null

    private var mCurrentlyLoadingMore: Boolean = false

     /**
      * Created in initView and attached in initAdapter; the scroll listener reads item counts and
      * positions from it.
      */
     var mLayoutManager: LinearLayoutManager? = null
    /**
     * Size of the last successful page, which decides mHasMore: 25 items keeps paging on, 12 turns
     * it off.
     */
    private var mNewLoadedListCount: Int = 0

    private var visibleItemCount: Int = 0
    /**
     * Item count recorded once the list has grown; while loading is true, the scroll check waits
     * for the count to exceed it.
     */
    private var previousTotal: Int = 0
    /**
     * -1 means no page has arrived yet; it is then set once from the first successful page's size.
     */
    private var mPageSize: Int = -1

    var recyclerView: CustomRecyclerView? = null

    private var mHasMore: Boolean = true
    /**
     * Next page number to request; loadData sends the current value and then increments it.
     */
    private var page: Int = 1
    private var firstVisibleItem: Int = 0
    private var totalItemCount: Int = 0
    /**
     * Starts true, so the first scroll only records the current count as previousTotal before any
     * further load can trigger.
     */
    private var loading: Boolean = true
    /**
     * How many rows before the end of the list a further page load is triggered.
     */
    private var visibleThreshold: Int = 1

    /**
     * Backing list handed to the adapter; loadData replaces it with a new list whenever page 1 is
     * requested.
     */
    var feedList = ArrayList<Any>()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        AppMediator.addObserver(this)


        // The result pair carries the row position first and the action code second; rows change
        // only when the request reported no error.
        feedViewModel.actionsResult.observe(viewLifecycleOwner, Observer {
            if (feedViewModel.actionsResult.value?.error == null) {
                val index = feedViewModel.actionsResult.value?.result!!.first
                when (feedViewModel.actionsResult.value?.result!!.second) {
                    FeedViewModel.LIKE_ACTION -> {
                        fedAdapter!!.getItem(index)?.likedByMe = true
                        fedAdapter?.notifyItemChanged(index)
                    }
                    FeedViewModel.UNLIKE_ACTION -> {
                        fedAdapter!!.getItem(index)?.likedByMe = false
                        fedAdapter?.notifyItemChanged(index)
                    }
                    // Favoriting also turns on the list's refresh indicator before redrawing the
                    // row.
                    FeedViewModel.FAVORITE_ACTION -> {
                        fedAdapter!!.getItem(index)?.favoredByMe = true
                        recyclerView?.setRefreshing(true)

                        fedAdapter?.notifyItemChanged(index)
                    }
                    // Unfavorited posts no longer belong on this screen, so the row is removed
                    // rather than only redrawn.
                    FeedViewModel.UN_FAVORITE_ACTION -> {
                        fedAdapter!!.getItem(index)?.favoredByMe = false
                        fedAdapter?.removeAt(index)
                        fedAdapter?.notifyItemChanged(index)
                    }
                }
            }

        })
        // Both the loading indicator and the refresh spinner are cleared first, whatever the
        // outcome.
        feedViewModel.favoriteResult.observe(viewLifecycleOwner, Observer {
            val result = feedViewModel.favoriteResult.value?.result

            requireView().findViewById<AVLoadingIndicatorView>(R.id.pb_progress)?.visibility = View.GONE
            recyclerView!!.setRefreshing(false)
            // A result flagged offline takes the error branch even when it carries data.
            if (result != null && !feedViewModel.favoriteResult.value!!.isOffline) {
                mCurrentlyLoadingMore = false
                if (fedAdapter != null) {
                    // For later pages the footer added by the scroll listener is removed before
                    // the new items are appended.
                    fedAdapter!!.removeBottomProgress()

                    fedAdapter!!.addData(result)
                } else {
                    feedList.addAll(result)
                    initAdapter()

                }
                mNewLoadedListCount = result.size
                mHasMore = mNewLoadedListCount >= 25

                requireView().findViewById<LinearLayout>(R.id.data)?.visibility = View.VISIBLE
                if (mPageSize < 0) mPageSize = result.size
                // An empty list replaces the whole list area with the empty-favorites title and
                // text.
                if (feedList.size > 0) {
                    recyclerView?.visibility = View.VISIBLE
                    requireView().findViewById<View>(R.id.no_data).visibility = View.GONE

                } else {
                    requireView().findViewById<LinearLayout>(R.id.data).visibility = View.GONE
                    recyclerView?.visibility = View.GONE
                    requireView().findViewById<CustomTextView>(R.id.selectYourIntrest).visibility = View.GONE
                    requireView().findViewById<CustomTextViewBold>(R.id.title).text = getString(R.string.empty_favorite)
                    requireView().findViewById<CustomTextView>(R.id.text).text = getString(R.string.empty_favorite_text)
                    requireView().findViewById<View>(R.id.no_data).visibility = View.VISIBLE

                }
            } else {
                // Relies on error being set in this branch. A no-internet error alerts only when
                // the returned result is empty; any other error always alerts.
                if (feedViewModel.favoriteResult.value?.error!! == getString(R.string.no_internet_connection)) {
                    if (feedViewModel.favoriteResult.value?.result!!.isEmpty())
                        GeneralUtils.alert(activity!!, feedViewModel.favoriteResult.value?.error!!, R.color.alertred).show()
                } else
                    GeneralUtils.alert(activity!!, feedViewModel.favoriteResult.value?.error!!, R.color.alertred).show()
                // Paging stops after a failure; if nothing is shown yet, whatever result came with
                // the error is displayed.
                mHasMore = false
                if (feedList.isEmpty()) {
                    feedList.addAll(feedViewModel.favoriteResult.value!!.result!!)
                    requireView().findViewById<AVLoadingIndicatorView>(R.id.pb_progress)?.visibility = View.GONE
                    requireView().findViewById<LinearLayout>(R.id.data)?.visibility = View.VISIBLE
                    initAdapter()
                }

            }

        })
        // initView must run before loadData so the layout manager and listeners exist when the
        // first result reaches initAdapter.
        initView(view)
        loadData()

    }

    /**
     * ViewModelProviders scopes the model to this fragment, so every access returns the same
     * instance that the observers above watch.
     */
    private val feedViewModel: FeedViewModel
        get() {
            return ViewModelProviders.of(this).get(FeedViewModel::class.java)
        }

    /**
     * Any type other than TYPE_ARTICLE and TYPE_ARTICLE_IMAGE opens the video screen; the post
     * travels as a Serializable under the "post" key.
     */
    override fun onPostClicked(item: Feed, position: Int) {
        var fragment: Fragment = if (item.typeInt != Feed.TYPE_ARTICLE && item.typeInt != Feed.TYPE_ARTICLE_IMAGE) VideoArticleFragment() else ArticleFragment()
        var bundle = Bundle()

        bundle.putSerializable("post", item)
        (activity as BaseActivity).addFullScreenFragment((fragment as BaseView), bundle)
    }

    /**
     * Each action passes the row position so the actionsResult observer can find the row to
     * update.
     */
    override fun addToFavorites(feedModel: Feed, position: Int) {
        feedViewModel.action(context!!, feedModel.id.toString(), FeedViewModel.FAVORITE_ACTION, position, "feed")

    }

    override fun deleteFromFavorites(feedModel: Feed, postion: Int) {
        feedViewModel.action(context!!, feedModel.id.toString(), FeedViewModel.UN_FAVORITE_ACTION, postion, "feed")

    }

    override fun likeVideo(feedModel: Feed, position: Int) {
        feedViewModel.action(context!!, feedModel.id.toString(), FeedViewModel.LIKE_ACTION, position, "feed")

    }

    override fun dislikeVideo(feedModel: Feed, position: Int) {
        feedViewModel.action(context!!, feedModel.id.toString(), FeedViewModel.UNLIKE_ACTION, position, "feed")

    }

    override fun share(feedModel: Feed, position: Int) {
        GeneralUtils.shareContent(context!!, feedModel)
    }
    /**
     * This fragment is passed in as the callback for the option dialog.
     */
    override fun moreOption(feedModel: Feed, position: Int,view:View) {
        GeneralUtils.showOptionDialog((context as Activity?)!!, feedModel, position,this).show()


    }
    /**
     * Shows cached favorites from CachingUtils at once when any exist; otherwise it shows the
     * progress indicator and hides the data container.
     */
    private fun init() {
        val trendData: ArrayList<Feed> = CachingUtils.getFavorite(activity as Context)
        if (trendData.isEmpty()) {
            requireView().findViewById<AVLoadingIndicatorView>(R.id.pb_progress)?.visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.data)?.visibility = View.GONE
        } else {
            requireView().findViewById<AVLoadingIndicatorView>(R.id.pb_progress)?.visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.data)?.visibility = View.VISIBLE
            feedList.addAll(trendData)
            initAdapter()

        }
    }

    /**
     * Post-increment: right after a refresh, page 1 is requested and page becomes 2 for the next
     * scroll-triggered load.
     */
    private fun loadData() {
        if (page == 1) feedList = ArrayList()
        feedViewModel.getFavoriteFeeds(activity as Context, page++, "feed", "pre-content")
    }




    override fun onBack(): Boolean {
        return super.onBack()
    }

    override fun onAppMediatorNotification(refresh: Boolean) {
        recyclerView?.setRefreshing(true)
        Log.d("notifydata","notifydata")
    }
    private fun initView(v: View) {
        recyclerView = v.findViewById(R.id.recycler_view) as CustomRecyclerView

        // Clears the adapter and every paging field, so the next result builds a fresh adapter
        // over the new page-1 list.
        recyclerView!!.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh() {
                fedAdapter = null
                previousTotal = 0
                loading = true
                mCurrentlyLoadingMore = false
                visibleThreshold = 1
                firstVisibleItem = 0
                visibleItemCount = 0
                totalItemCount = 0
                mHasMore = true
                page =1
                loadData()
            }
        })
        mLayoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        recyclerView!!.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)


                // Endless-scroll check, recomputed on every scroll event from the layout manager's
                // counts.
                visibleItemCount = recyclerView.childCount
                totalItemCount = mLayoutManager!!.itemCount
                firstVisibleItem = mLayoutManager!!.findFirstVisibleItemPosition()
                if (loading) {
                    if (totalItemCount > previousTotal) {
                        loading = false
                        previousTotal = totalItemCount
                    }
                }

                // Example: with 25 items, 6 visible and the first visible at 18, 25 - 6 = 19 <= 18
                // + 1, so the next page loads, provided more pages exist and an adapter is set.
                if (!loading && totalItemCount - visibleItemCount <= firstVisibleItem + visibleThreshold && mHasMore && fedAdapter != null) {

                    loading = true
                    // The footer stays until the favoriteResult observer removes it on success.
                    fedAdapter!!.addBottomProgress()
                    recyclerView.smoothScrollToPosition(feedList.size + 1)
                    loadData()
                    }

                }

        })

    }

    private fun initAdapter() {
        // Returns early when the fragment is detached, because the adapter constructor needs a
        // context.
        if (context == null) return
        recyclerView!!.setRefreshing(false)
        // Each call builds a new adapter over feedList, replacing any previous one.
        recyclerView!!.setLayoutManager(mLayoutManager)

        fedAdapter = FeedListAdapter(feedList, context!!, 1, this,true)
        recyclerView!!.setIAdapter(fedAdapter, getString(R.string.no_articles))

        (recyclerView!!.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false

    }

    override fun onDestroy() {
        // Pairs with the addObserver call in onViewCreated, so notifications stop once the
        // fragment is destroyed.
        AppMediator.removeObserver(this)
        super.onDestroy()
    }
}
