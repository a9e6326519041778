/*
 * Shows the user's saved feed posts in a paged list with pull-to-refresh, and applies like and
 * favorite actions to single rows. onViewCreated registers with AppMediator, subscribes to
 * FeedViewModel's favoriteResult and actionsResult, sets up the list, then requests the first
 * page. favoriteResult builds the adapter or appends to it. actionsResult updates or removes the
 * row whose position was sent with the action. The scroll listener, the refresh listener and the
 * result observer share the paging fields, which decide when the next page is requested.
 */
package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHome.mainHomeFragment

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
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

@ALayoutableView(R.layout.fragment_saved)
class OthersSaved : BaseView(), FeedInterface, AppMediatorInterface {
    /**
     * The refresh flag is ignored; a notification only puts the list into its refreshing state.
     */
    override fun onAppMediatorNotification(refresh: Boolean) {
        recyclerView?.setRefreshing(true)
        Log.d("notifydata", "notifydata")
    }

    /**
     * Undoes the AppMediator.addObserver call made in onViewCreated, so the mediator stops
     * notifying this fragment once it is destroyed.
     */
    override fun onDestroy() {
        AppMediator.removeObserver(this)
        super.onDestroy()
    }

    /**
     * The getter runs on every access, but ViewModelProviders scopes the instance to this
     * fragment, so every lookup here shares the same LiveData and request state.
     */
    private val feedViewModel: FeedViewModel
        get() = ViewModelProviders.of(this).get(FeedViewModel::class.java)


    var fedAdapter: FeedListAdapter? = null
    var mLayoutManager: androidx.recyclerview.widget.LinearLayoutManager? = null
    var recyclerView: CustomRecyclerView? = null
    /**
     * This is the list the adapter is built over in initAdapter; loadData swaps in a new list
     * before each first-page request.
     */
    var feedList = ArrayList<Any>()

    /**
     * mPageSize is taken from the first successful page only. mHasMore turns false after a short
     * page or any error, which stops further paging.
     */
    private var mPageSize = -1
    private var mHasMore = true
    private var mCurrentlyLoadingMore = false
    private var mNewLoadedListCount = 0
    private var page = 1


    /**
     * Endless-scroll state: previousTotal is the item count seen when the last load completed, and
     * loading blocks new requests until that count grows.
     */
    private var previousTotal = 0
    private var loading = true
    private var visibleThreshold = 1
    private var firstVisibleItem: Int = 0
    private var visibleItemCount: Int = 0
    private var totalItemCount: Int = 0


    /**
     * Replaces the data container and the list with the no_data panel and fills it with the
     * empty-favorites title and text; it needs the fragment's view to exist.
     */
    private fun showEmptyView() {

        requireView().findViewById<LinearLayout>(R.id.data).visibility = View.GONE
        recyclerView?.visibility = View.GONE
        requireView().findViewById<CustomTextView>(R.id.selectYourIntrest).visibility =
            View.GONE
        requireView().findViewById<CustomTextViewBold>(R.id.title).text =
            getString(R.string.empty_favorite)

        requireView().findViewById<CustomTextView>(R.id.text).text =
            getString(R.string.empty_favorite_text)

        requireView().findViewById<View>(R.id.no_data).visibility = View.VISIBLE

    }

    override fun onPostClicked(item: Feed,position : Int) {

        StatisticsManager.onFavoriteItemOpened(item,activity!!)
        // Article types open ArticleFragment; every other type opens VideoArticleFragment.
        var name: BaseView = if (item.typeInt == Feed.TYPE_ARTICLE || item.typeInt == Feed.TYPE_ARTICLE_IMAGE) {
            ArticleFragment()
        } else {
            VideoArticleFragment()
        }

        // The view count is raised only locally and the row is redrawn before the detail screen
        // opens.
        item.viewsCount++
        fedAdapter!!.notifyItemChanged(position)


        // The whole Feed is passed as a Serializable under the key "post".
        val args = Bundle()
        args.putSerializable("post", item)
        (activity as BaseActivity).addFullScreenFragment(name, args)

    }




    /**
     * The position travels with the request and comes back as the first element of the
     * actionsResult pair, so the observer can find the row to update.
     */
    override fun addToFavorites(feedModel: Feed, position: Int) {
        this.feedViewModel.action(
            context!!,
            feedModel.id.toString(),
            FeedViewModel.FAVORITE_ACTION,
            position,
            "feed"
        )
    }

    override fun deleteFromFavorites(feedModel: Feed, postion: Int) {
        this.feedViewModel.action(
            context!!,
            feedModel.id.toString(),
            FeedViewModel.UN_FAVORITE_ACTION,
            postion,
            "feed"
        )
    }

    override fun likeVideo(feedModel: Feed, position: Int) {
        this.feedViewModel.action(
            context!!,
            feedModel.id.toString(),
            FeedViewModel.LIKE_ACTION,
            position,
            "feed"
        )
    }

    override fun dislikeVideo(feedModel: Feed, position: Int) {
        this.feedViewModel.action(
            context!!,
            feedModel.id.toString(),
            FeedViewModel.UNLIKE_ACTION,
            position,
            "feed"
        )
    }

    override fun share(feedModel: Feed, position: Int) {
        GeneralUtils.shareContent(context!!, feedModel)
    }

    override fun moreOption(feedModel: Feed, position: Int, view: View) {
        GeneralUtils.showOptionDialog((context as Activity?)!!, feedModel, position, this).show()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        AppMediator.addObserver(this)

        // On success, result.first is the row index and result.second is the action that finished;
        // failed actions change nothing.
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
                    // Favoriting from this screen also turns on the list's refreshing state.
                    FeedViewModel.FAVORITE_ACTION -> {
                        fedAdapter!!.getItem(index)?.favoredByMe = true
                        recyclerView?.setRefreshing(true)
                        fedAdapter?.notifyItemChanged(index)

                    }
                    FeedViewModel.UN_FAVORITE_ACTION -> {
                        // Example: with 3 rows, removing index 1 leaves 2. With a single row, the
                        // row is not removed and the empty view replaces the whole list instead.
                        if ((fedAdapter?.itemCount!!) > 1) {
                            fedAdapter!!.getItem(index)?.favoredByMe = false
                            fedAdapter?.removeAt(index)
                            fedAdapter?.notifyItemChanged(index)
                        } else {
                            showEmptyView()
                        }
                    }
                }
            }
        })

        // Both the progress indicator and the refresh spinner are hidden first, whatever the
        // outcome.
        feedViewModel.favoriteResult.observe(viewLifecycleOwner, Observer {
            val list = feedViewModel.favoriteResult.value?.result
            requireView().findViewById<AVLoadingIndicatorView>(R.id.pb_progress)?.visibility =
                View.GONE
            recyclerView!!.setRefreshing(false)
            // Only a non-null list that is not marked offline counts as a fresh page; offline
            // results take the error branch below.
            if (list != null && !feedViewModel.favoriteResult.value?.isOffline!!) {
                mCurrentlyLoadingMore = false
                // A null adapter means either first load or a pull-to-refresh, which clears the
                // adapter. Otherwise the bottom loading row added by the scroll listener is
                // removed before the new items are appended.
                if (fedAdapter != null) {
                    fedAdapter!!.removeBottomProgress()
                    fedAdapter!!.addData(list)
                } else {
                    feedList.addAll(list)
                    initAdapter()
                }
                mNewLoadedListCount = list.size
                // A full page implies more may follow: 25 items gives true, 24 gives false.
                mHasMore = mNewLoadedListCount >= 25

                requireView().findViewById<LinearLayout>(R.id.data)?.visibility = View.VISIBLE
                if (mPageSize < 0) mPageSize = list.size
                if (feedList.size > 0) {
                    recyclerView?.visibility = View.VISIBLE
                    requireView().findViewById<View>(R.id.no_data).visibility = View.GONE
                } else {
                    showEmptyView()
                }
            } else {
                // A no-internet error raises an alert only when the returned list is empty; any
                // other error always raises one.
                if (feedViewModel.favoriteResult.value?.error == getString(R.string.no_internet_connection)) {
                    if (feedViewModel.favoriteResult.value?.result!!.isEmpty()) {
                        GeneralUtils.alert(
                            activity!!,
                            feedViewModel.favoriteResult.value?.error!!,
                            R.color.alertred
                        ).show()
                    }
                } else
                    GeneralUtils.alert(
                        activity!!,
                        feedViewModel.favoriteResult.value?.error!!,
                        R.color.alertred
                    ).show()
                mHasMore = false

                // If nothing is shown yet, whatever list came back with the error (for example
                // offline data) is displayed, so the screen does not stay blank.
                if (feedList.isEmpty()) {
                    feedList.addAll(feedViewModel.favoriteResult.value?.result!!)
                    requireView().findViewById<AVLoadingIndicatorView>(R.id.pb_progress)?.visibility =
                        View.GONE
                    requireView().findViewById<LinearLayout>(R.id.data)?.visibility = View.VISIBLE
                    initAdapter()
                }


            }
        })

        // initView must run before loadData so the layout manager and listeners exist by the time
        // a result builds the adapter.
        initView(view)
        loadData()
    }


    /**
     * Shows cached favorites at once when there are any; otherwise shows the progress indicator
     * and hides the data container.
     */
    private fun init() {

        val favorite = CachingUtils.getFavorite(activity as Context)

        if (favorite.isEmpty()) {
            requireView().findViewById<AVLoadingIndicatorView>(R.id.pb_progress)?.visibility =
                View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.data)?.visibility = View.GONE
        } else {
            requireView().findViewById<AVLoadingIndicatorView>(R.id.pb_progress)?.visibility =
                View.GONE
            requireView().findViewById<LinearLayout>(R.id.data)?.visibility = View.VISIBLE
            feedList.addAll(favorite)
            initAdapter()
        }
    }

    private fun loadData() {
        // feedList is replaced before each first-page request. The current page number is sent and
        // then incremented, so the first call asks for page 1.
        if (page == 1) feedList = ArrayList()
        feedViewModel.getFavoriteFeeds(activity as Context, page++, "feed", "pre-content")
    }


    override fun onBack(): Boolean {
        return super.onBack()
    }

    private fun initView(view: View) {
        recyclerView = view.findViewById(R.id.recycler_view)
        // Refresh resets every paging field and drops the adapter. loadData then starts again from
        // page 1 with a new feedList, and the next result builds a fresh adapter.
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
                page = 1
                loadData()
            }


        })
        // Created here but only attached to the list in initAdapter.
        mLayoutManager = androidx.recyclerview.widget.LinearLayoutManager(
            context,
            androidx.recyclerview.widget.LinearLayoutManager.VERTICAL,
            false
        )

        this.recyclerView!!.addOnScrollListener(object :
            androidx.recyclerview.widget.RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                visibleItemCount = recyclerView.childCount

                totalItemCount = mLayoutManager!!.itemCount

                firstVisibleItem = mLayoutManager!!.findFirstVisibleItemPosition()
                // The loading flag clears only when the item count has grown past the count
                // recorded at the last load, so one page triggers at most one request.
                if (loading) {
                    if (totalItemCount > previousTotal) {
                        loading = false
                        previousTotal = totalItemCount
                    }
                }
                // Example: 25 items, 5 children visible, first visible 19, threshold 1. Since 25 -
                // 5 = 20 and 20 <= 19 + 1, the next page is requested. No request is made while no
                // adapter exists or after mHasMore turns false.
                if (!loading && (totalItemCount - visibleItemCount)
                    <= (firstVisibleItem + visibleThreshold) && mHasMore && fedAdapter != null
                ) {

                    // End has been reached: load the next page
                    loading = true

                    // A loading row is appended and scrolled into view; the favoriteResult
                    // observer removes it when the page arrives.
                    fedAdapter!!.addBottomProgress()
                    recyclerView.smoothScrollToPosition(feedList.size + 1)

                    loadData()
                }
            }
        })

    }

    private fun initAdapter() {
        // Skipped when the fragment is detached, since the adapter and its strings need a context.
        if (context != null) {
            recyclerView!!.setRefreshing(false)
            recyclerView!!.layoutManager = mLayoutManager
            fedAdapter = FeedListAdapter(
                feedList,
                context!!,
                3,
                this,
                true,
                GeneralUtils.getUserImage()
            )
            recyclerView!!.setIAdapter(fedAdapter, getString(R.string.no_articles))

            (recyclerView!!.getItemAnimator() as SimpleItemAnimator).setSupportsChangeAnimations(
                false
            )
        }
    }


}
