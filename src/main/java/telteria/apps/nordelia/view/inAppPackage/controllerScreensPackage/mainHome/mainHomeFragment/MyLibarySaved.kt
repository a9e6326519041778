/*
 * Shows the user's favorite feed posts in a paged, pull-to-refresh list and lets the user open,
 * like, save, unsave, share or act on each one. Work starts in onViewCreated, which registers with
 * AppMediator, observes FeedViewModel's favoriteResult and actionsResult, wires the list's refresh
 * and scroll listeners, then requests page 1. Page results arrive through favoriteResult, which
 * either builds a FeedListAdapter over feedList or appends to the existing adapter. Row actions go
 * out through FeedViewModel.action and come back through actionsResult as a (position, action)
 * pair that updates the matching row. The paging fields page, loading, previousTotal and mHasMore
 * are shared by loadData and the scroll listener, and the refresh listener resets them.
 */
package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHome.mainHomeFragment

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import carbon.widget.LinearLayout

import com.wang.avi.AVLoadingIndicatorView

import telteria.apps.nordelia.R
import telteria.apps.nordelia.utils.CachingUtils
import telteria.apps.nordelia.utils.CustomTextView
import telteria.apps.nordelia.utils.CustomTextViewBold
import telteria.apps.nordelia.utils.appStructurePackage.ALayoutableView
import telteria.apps.nordelia.utils.appStructurePackage.BaseView
import telteria.apps.nordelia.utils.appUtils.GeneralUtils
import telteria.apps.nordelia.utils.customViews.CustomRecyclerview.CustomRecyclerView
import telteria.apps.nordelia.utils.customViews.CustomRecyclerview.OnRefreshListener
import telteria.apps.nordelia.utils.statisticsUtils.StatisticsManager
import telteria.apps.nordelia.view.BaseActivity
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHome.FeedViewModel
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHome.Interface.AppMediator
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHome.Interface.AppMediatorInterface
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHome.Interface.FeedInterface
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHome.mainHomeAdapter.FeedListAdapter
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.posts.ArticleFragment
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.posts.VideoArticleFragment

import nordelia.telteria.net.service.store.models.ApiResult
import nordelia.telteria.net.service.store.models.Feed

/**
 * The layout comes from the ALayoutableView annotation, and the fragment passes itself to the
 * adapter and the option dialog.
 */
@ALayoutableView(layoutId = R.layout.fragment_saved)
class MyLibarySaved : BaseView(), FeedInterface,AppMediatorInterface {
    /**
     * AppMediator calls this after onViewCreated registers the fragment; the refresh argument is
     * not read, and the call only turns on the list's refreshing indicator.
     */
    override fun onAppMediatorNotification(refresh: Boolean) {
     recyclerView?.setRefreshing(true)
    Log.d("notifydata","notifydata")
    }

    override fun onBack(): Boolean {
        return super.onBack()
    }
    private var firstVisibleItem: Int = 0
    private var mCurrentlyLoadingMore: Boolean = false
    var fedAdapter: FeedListAdapter? = null
    private var mNewLoadedListCount: Int = 0
    /**
     * Item count seen when the last page landed; the scroll listener compares totalItemCount
     * against it to tell that new rows have arrived.
     */
    private var previousTotal: Int = 0
    private var totalItemCount: Int = 0
    private var visibleItemCount: Int = 0
    var feedList: ArrayList<Any> = ArrayList()
    var recyclerView: CustomRecyclerView? = null
    /**
     * -1 means unset; it is set once, from the size of the first successful page.
     */
    private var mPageSize = -1
    private var mHasMore = true
    /**
     * Next page number to request; loadData sends it and then increments it, and refresh sets it
     * back to 1.
     */
    private var page = 1
    /**
     * True while a page request is pending; it starts true so that the first batch clears it once
     * the list has items.
     */
    private var loading = true

    /**
     * How many rows from the end the first visible row may be before the next page is requested.
     */
    private var visibleThreshold = 1
    var mLayoutManager: LinearLayoutManager? = null
    /**
     * Looked up on every access, but ViewModelProviders returns the same FeedViewModel for this
     * fragment each time, so observers and actions share one instance.
     */
    private val feedViewModel: FeedViewModel
        get() {
            return ViewModelProviders.of(this).get(FeedViewModel::class.java)
        }

    override fun onPostClicked(item: Feed, position: Int) {
        StatisticsManager.onFavoriteItemOpened(item,activity!!)

        // Article and article-with-image posts open in ArticleFragment; any other type opens in
        // VideoArticleFragment.
        val fragment: BaseView = if (item!!.typeInt == Feed.TYPE_ARTICLE || item.typeInt == Feed.TYPE_ARTICLE_IMAGE) {
            ArticleFragment()
        }else{
            VideoArticleFragment()
        }
        // The view count is raised locally and only the clicked row is redrawn before the post is
        // handed to the full-screen fragment under the "post" key.
        item.viewsCount += 1
        fedAdapter!!.notifyItemChanged(position)
        val bundle = Bundle()
        bundle.putSerializable("post", item)
        (activity!! as BaseActivity).addFullScreenFragment(fragment,bundle)
    }

    /**
     * The result arrives later through actionsResult, carrying back the position passed here so
     * that the same row can be updated.
     */
    override fun addToFavorites(feedModel: Feed, position: Int) {
        feedViewModel.action(
            context!!,
            feedModel.id.toString(),
            FeedViewModel.FAVORITE_ACTION,
            position, "feed"
        )
    }

    override fun deleteFromFavorites(feedModel: Feed, postion: Int) {
        feedViewModel.action(
            context!!,
            feedModel.id.toString(),
            FeedViewModel.UN_FAVORITE_ACTION,
            postion, "feed"
        )
    }

    override fun likeVideo(feedModel: Feed, position: Int) {
        feedViewModel.action(context!!, feedModel.id.toString(), FeedViewModel.LIKE_ACTION, position, "feed")

    }

    override fun dislikeVideo(feedModel: Feed, position: Int) {
        feedViewModel.action(
            context!!,
            feedModel.id.toString(),
            FeedViewModel.UNLIKE_ACTION,
            position, "feed"
        )

    }


    override fun share(feedModel: Feed, position: Int) {
        GeneralUtils.shareContent(context!!, feedModel)
    }

    override fun moreOption(feedModel: Feed, position: Int, view: View){
        // The dialog is given this fragment together with the post and its row position.
        val dialog = GeneralUtils.showOptionDialog(context!! as Activity, feedModel, position, this)
        dialog.show()
    }

    /**
     * Both observers are bound to the view's lifecycle.
     */
    @SuppressLint("FragmentLiveDataObserve")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
        // Registration happens on each view creation, while removal happens only in onDestroy.
        AppMediator.addObserver(this)

    /**
     * Handle the actions result (Like, Dislike, Save, Unsave)
     **/
    feedViewModel.actionsResult.observe(viewLifecycleOwner, object :
        Observer<ApiResult<Pair<Int, Int>>> {
        // Reads the value back from actionsResult rather than the parameter; first is the row
        // position and second is the action code sent by the methods above. A result with an error
        // leaves the row unchanged.
        override fun onChanged(result: ApiResult<Pair<Int, Int>>) {
            if (feedViewModel.actionsResult.value?.error == null) {
                val position = feedViewModel.actionsResult.value?.result!!.first
                when (feedViewModel.actionsResult.value?.result!!.second) {
                    FeedViewModel.LIKE_ACTION -> {//Like
                        fedAdapter!!.getItem(position)?.likedByMe = true
                        fedAdapter?.notifyItemChanged(position)
                    }
                    FeedViewModel.UNLIKE_ACTION -> {//DisLike
                        fedAdapter!!.getItem(position)?.likedByMe = false
                        fedAdapter?.notifyItemChanged(position)
                    }
                    FeedViewModel.FAVORITE_ACTION -> {//AddToFav
                        fedAdapter!!.getItem(position)?.favoredByMe = true
                        // Besides redrawing the row, a successful save also turns on the
                        // refreshing indicator.
                        recyclerView?.setRefreshing(true)
                        fedAdapter?.notifyItemChanged(position)
                    }
                    FeedViewModel.UN_FAVORITE_ACTION -> {//Removed
                        // With more than one row, the unsaved post is removed from the adapter,
                        // e.g. itemCount 3 and position 1 leaves 2 rows. For the last row, the
                        // list is hidden behind the empty-favorites view instead.
                        if (fedAdapter?.itemCount!! > 1) {
                            fedAdapter!!.getItem(position)?.favoredByMe = false
                            fedAdapter?.removeAt(position)
                            fedAdapter?.notifyItemChanged(position)
                        } else {
                            showEmptyView()

                        }


                    }
                }
            }
        }
    })
    // Handles each page of favorites; the spinner and the refresh indicator are cleared first,
    // whatever the outcome.
    feedViewModel.favoriteResult.observe(viewLifecycleOwner,object : Observer<ApiResult<ArrayList<Feed>>>{
        override fun onChanged(result: ApiResult<ArrayList<Feed>>) {
            val data = feedViewModel.favoriteResult.value?.result
            requireView().findViewById<AVLoadingIndicatorView>(R.id.pb_progress)?.visibility = View.GONE
            recyclerView!!.setRefreshing(false)

            // Only online, non-null data takes this path; an offline result goes to the else
            // branch even if it carries items.
            if (data != null && feedViewModel.favoriteResult.value != null && !feedViewModel.favoriteResult.value?.isOffline!!) {

                mCurrentlyLoadingMore = false
                // A null adapter means a first load or a refresh, so feedList, just replaced by
                // loadData, is filled and a new adapter is built around it. Otherwise the bottom
                // loading row is removed and the page is appended.
                if (fedAdapter != null) {
                    fedAdapter!!.removeBottomProgress()
                    fedAdapter!!.addData(data)
                } else {
                    feedList.addAll(data)
                    initAdapter()
                }
                // set the new items count that has just been loaded to compare for the next loading requests
                mNewLoadedListCount = data.size
                //if the new loaded data's size is less than 25 it means that this is the last page to have data so no more need to load further
                mHasMore = mNewLoadedListCount >= 25
                requireView().findViewById<LinearLayout>(R.id.data)?.visibility = View.VISIBLE
                if (mPageSize < 0)
                    mPageSize = data.size
                // Visibility follows feedList; when it is empty, the empty-favorites view is shown
                // instead of the list.
                if (feedList.size > 0) {
                    recyclerView?.visibility = View.VISIBLE
                    requireView().findViewById<View>(R.id.no_data).visibility = View.GONE

                } else {
                    showEmptyView()
                }



            } else {
                val error = feedViewModel.favoriteResult.value?.error!!//get the description of the error to check if it's no internet connection
                // A no-internet error raises an alert only when the result carries no items; any
                // other error always raises one.
                if (error == getString(R.string.no_internet_connection)) {
                    if (feedViewModel.favoriteResult.value?.result!!.isEmpty())
                        GeneralUtils.alert(activity!!, error, R.color.alertred).show()
                } else
                    GeneralUtils.alert(activity!!, error, R.color.alertred).show()
                mHasMore = false //marked that there is no more pages to load as the loading has failed
                //check if this is the failure of the first time it's loading
                if (feedList.isEmpty()) {

                    // On a first-load failure, whatever items the result carries are still put
                    // into the list and shown.
                    val data=feedViewModel.favoriteResult.value!!.result!!
                    feedList.addAll(data)

                    requireView().findViewById<AVLoadingIndicatorView>(R.id.pb_progress)?.visibility = View.GONE
                    requireView().findViewById<LinearLayout>(R.id.data)?.visibility = View.VISIBLE
                    initAdapter()
                }


            }




        }

    })
    // initView must run before any result is handled, because the favoriteResult observer
    // dereferences recyclerView with !!.
    initView(view)

    // Starts from page 1, which also replaces feedList with an empty list.
    loadData()
}

    /**
     * Reuses the shared no_data layout, overriding its title and text with empty-favorites strings
     * and hiding the interest prompt.
     */
    private fun showEmptyView() {
        requireView().findViewById<LinearLayout>(R.id.data).visibility = View.GONE
        recyclerView?.visibility = View.GONE
        requireView().findViewById<CustomTextView>(R.id.selectYourIntrest).visibility = View.GONE
        requireView().findViewById<CustomTextViewBold>(R.id.title).text = getString(R.string.empty_favorite)
        requireView().findViewById<CustomTextView>(R.id.text).text = getString(R.string.empty_favorite_text)
        requireView().findViewById<View>(R.id.no_data).visibility = View.VISIBLE

    }

    private fun init() {
        val favoriteList = CachingUtils.getFavorite(activity!!)
        if (favoriteList.isEmpty()) {

            requireView().findViewById<AVLoadingIndicatorView>(R.id.pb_progress)?.visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.data)?.visibility = View.GONE
        } else {
            requireView().findViewById<AVLoadingIndicatorView>(R.id.pb_progress)?.visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.data)?.visibility = View.VISIBLE
            feedList.addAll(favoriteList)
            initAdapter()
        }
    }

    private fun loadData() {
        // feedList is replaced with an empty list only when loading the first page.
        if (page == 1)
            feedList = ArrayList()
        // page++ sends the current page and then advances it, e.g. the first call requests 1 and
        // leaves page at 2; "library" and "my-prescription" are passed to the view model as they
        // stand.
        feedViewModel.getFavoriteFeeds(activity!!, page++, "library", "my-prescription")
    }

    private fun initView(view: View) {
        recyclerView = view.findViewById(R.id.recyclerView)
        recyclerView!!.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh() {
                // reset the paging state before reloading from the first page
                fedAdapter = null
                previousTotal = 0
                loading = true
                mCurrentlyLoadingMore = false
                visibleThreshold = 1
                firstVisibleItem = 0
                visibleItemCount = 0
                totalItemCount = 0
                mHasMore = true
                page = 1
                loadData()
            }



        })
           // Created here but attached to the list only in initAdapter; the scroll listener reads
           // it with !!.
           mLayoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        recyclerView!!.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                visibleItemCount = recyclerView!!.childCount
                totalItemCount = mLayoutManager!!.itemCount
                firstVisibleItem = mLayoutManager!!.findFirstVisibleItemPosition()
                // While a request is pending, an item count above previousTotal means new rows
                // arrived, so loading ends and that count is remembered.
                if (loading) {
                    if (totalItemCount > previousTotal) {
                        loading = false
                        previousTotal = totalItemCount
                    }
                }
                // Fires when the last visible row is within visibleThreshold of the end, e.g. 25
                // items, 5 visible, first visible 19: 25 - 5 = 20 <= 19 + 1 = 20. A progress row
                // is then appended and the next page requested, but only while mHasMore holds and
                // an adapter exists.
                if (!loading && totalItemCount - visibleItemCount <= firstVisibleItem + visibleThreshold && mHasMore && fedAdapter != null) {
                    loading = true
                    fedAdapter!!.addBottomProgress()
                    recyclerView.smoothScrollToPosition(feedList.size+1)
                    loadData()
                }
            }

        })

    }
    private fun initAdapter() {

        // Does nothing while the fragment has no context.
        if (context != null ) {
            recyclerView!!.setRefreshing(false)
            recyclerView!!.setLayoutManager(mLayoutManager)

            // The adapter is given feedList itself and this fragment.
            fedAdapter =FeedListAdapter(feedList,context!!,3,this,true,GeneralUtils.getUserImage())

            // The no_articles string is passed to the list with the adapter. Change animations are
            // then turned off, so notifyItemChanged calls from clicks, likes and saves redraw rows
            // in place without a cross-fade.
            recyclerView!!.setIAdapter(fedAdapter, getString(R.string.no_articles))

            (recyclerView!!.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        }
    }

    override fun onDestroy() {
        // Unregisters before super so that AppMediator stops notifying a fragment that is being
        // destroyed.
        AppMediator.removeObserver(this)
        super.onDestroy()
    }

}
