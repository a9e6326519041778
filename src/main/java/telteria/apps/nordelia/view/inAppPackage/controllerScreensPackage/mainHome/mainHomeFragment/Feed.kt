/*
 * Shows a paged, vertically scrolling feed of posts that first fills from cached feeds and then
 * from pages that FeedViewModel loads. Each loadData call asks the view model for the next page.
 * Its apiResult LiveData feeds an observer that either replaces the list (the first network page
 * after a cached fill, or before any adapter exists) or appends to the adapter. The scroll
 * listener requests further pages near the end until a short or empty page clears mHasMore. Row
 * actions from FeedListAdapter reach feedViewModel.action through the FeedInterface callbacks, and
 * actionsResult then updates the affected row's flags. EventBus subscriptions, active between
 * onStart and onStop, keep read state, scroll position and single rows in sync with events from
 * outside this class.
 */
package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHome.mainHomeFragment

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import carbon.widget.LinearLayout

import com.google.gson.internal.LinkedTreeMap
import com.wang.avi.AVLoadingIndicatorView

import telteria.apps.nordelia.TelteriaApplication
import telteria.apps.nordelia.R
import telteria.apps.nordelia.utils.CachingUtils
import telteria.apps.nordelia.utils.Constants
import telteria.apps.nordelia.utils.CustomTextView
import telteria.apps.nordelia.utils.SharedPreferencesUtils
import telteria.apps.nordelia.utils.appStructurePackage.ALayoutableView
import telteria.apps.nordelia.utils.appStructurePackage.BaseView
import telteria.apps.nordelia.utils.appUtils.GeneralUtils
import telteria.apps.nordelia.view.BaseActivity
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.home.TapEvent
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.home.onTabReselected
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHome.FeedViewModel
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHome.Interface.AppMediator
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHome.Interface.FeedInterface
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHome.Interface.refreshDoctorDataEvent
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHome.isRefreshFinished
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHome.mainHomeAdapter.FeedListAdapter

import nordelia.telteria.net.service.store.models.Feed as FeedModel
import nordelia.telteria.net.service.store.response.UserProfileResponse

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@ALayoutableView(layoutId = R.layout.fragment_feed)
class Feed : BaseView(), FeedInterface {

    internal var mCurrentlyLoadingMore: Boolean = false
    internal var mNewLoadedListCount: Int = 0
    /**
     * Item count recorded when the last load was taken as finished; works together with loading.
     */
    private var previousTotal: Int = 0
    private var recyclerView: RecyclerView? = null
    private var visibleItemCount: Int = 0
    private var totalItemCount: Int = 0
    var mLayoutManager: LinearLayoutManager? = null
    private var firstVisibleItem: Int = 0
    /**
     * Size of the first non-empty page received; stays -1 until then.
     */
    internal var mPageSize = -1
    /**
     * Cleared by any page under 25 items, by an empty page or by an error; the scroll listener
     * loads more only while it is true.
     */
    internal var mHasMore = true
    /**
     * Replaced by each initAdapter call and null until the first list is shown; while it is null,
     * a page rebuilds the list instead of appending to it.
     */
    internal var fedAdapter: FeedListAdapter? = null
    /**
     * Next page number to request; loadData passes the current value and then increments it, so
     * the first request asks for page 1.
     */
    private var page = 1
    /**
     * Starts true, so scrolling requests no page until the item count first grows past
     * previousTotal; it is set again each time a page is requested.
     */
    private var loading = true
    /**
     * How close to the end, in rows, the first visible row may be before the next page is
     * requested.
     */
    private var visibleThreshold = 1
    /**
     * Backing list handed to each new FeedListAdapter; the event handlers cast its entries to
     * FeedModel.
     */
    internal var feedList = ArrayList<Any>()
    /**
     * True after the list was filled from cache, so the next non-empty network page replaces the
     * cached rows instead of being appended to them.
     */
    var fromCached = false
    /**
     * Read from the fragment arguments on first use; Bundle.getBoolean gives false when the key is
     * absent.
     */
    private val isFromRefresh: Boolean? by lazy { arguments!!.getBoolean("isFromRefresh") }


    /**
     * ViewModelProviders scopes the instance to this fragment, so every access returns the same
     * FeedViewModel and the same LiveData.
     */
    internal val feedViewModel: FeedViewModel
        get() = ViewModelProviders.of(this).get(FeedViewModel::class.java!!)

    override fun onPostClicked(item: FeedModel, position: Int) {
        openFeedDeatilesScreen(item, position)
    }

    override fun addToFavorites(feedModel: FeedModel, position: Int) {
        // The position goes with the request and comes back in actionsResult, so the observer in
        // onViewCreated knows which row to update.
        feedViewModel.action(context!!, feedModel.id.toString(), FeedViewModel.FAVORITE_ACTION, position, "feed", categoryId = feedModel.categoryId)

    }

    override fun deleteFromFavorites(feedModel: FeedModel, postion: Int) {
        feedViewModel.action(context!!, feedModel.id.toString(), FeedViewModel.UN_FAVORITE_ACTION, postion, "feed", categoryId = feedModel.categoryId)
    }

    override fun likeVideo(feedModel: FeedModel, position: Int) {
        feedViewModel.action(context!!, feedModel.id.toString(), FeedViewModel.LIKE_ACTION, position, "feed")
    }

    override fun dislikeVideo(feedModel: FeedModel, position: Int) {
        feedViewModel.action(context!!, feedModel.id.toString(), FeedViewModel.UNLIKE_ACTION, position, "feed")
    }

    override fun share(feedModel: FeedModel, position: Int) {
        GeneralUtils.shareContent(context!!, feedModel)
    }

    override fun moreOption(feedModel: FeedModel, position: Int, view: View) {
        GeneralUtils.showOptionDialog((context as Activity?)!!, feedModel, position, this).show()
    }

    var user: UserProfileResponse? = null

    /**
     * The cached profile is read once, when the fragment object is built; setUserImage uses it
     * each time an adapter is created.
     */
    init {
        user = CachingUtils.getProfile(TelteriaApplication.context!!)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observers are attached 100 ms later and only if the fragment is still added; LiveData
        // then delivers its latest stored value, so a result from the loadData call below is still
        // received.
        Handler().postDelayed({

            if (isAdded) {
                // Each successful action result is a pair of row position and action constant; the
                // matching flag on that item is set and only that row is redrawn. Results that
                // carry an error change nothing.
                feedViewModel.actionsResult.observe(this, Observer { t ->
                    if(feedViewModel.actionsResult.value?.error==null){
                        var position = feedViewModel.actionsResult.value?.result!!.first
                        when(feedViewModel.actionsResult.value?.result!!.second){
                            FeedViewModel.LIKE_ACTION->{
                                fedAdapter!!.getItem(position)?.isLikedByMe=true
                                fedAdapter?.notifyItemChanged(position)

                            }
                            FeedViewModel.UNLIKE_ACTION->{
                                fedAdapter!!.getItem(position)?.isLikedByMe=false
                                fedAdapter?.notifyItemChanged(position)

                            }
                            // Favorite changes also pass true to AppMediator.notifyObservers,
                            // which the like and unlike branches do not.
                            FeedViewModel.FAVORITE_ACTION->{
                                fedAdapter!!.getItem(position)?.isFavoredByMe=true
                                fedAdapter?.notifyItemChanged(position)
                                AppMediator.notifyObservers(true)

                            }
                            FeedViewModel.UN_FAVORITE_ACTION->{
                                fedAdapter!!.getItem(position)?.isFavoredByMe=false

                                fedAdapter?.notifyItemChanged(position)
                                AppMediator.notifyObservers(true)

                            }
                        }
                    }
                })
                // The spinner is hidden for every result, success or failure.
                feedViewModel.apiResult.observe(this, Observer { t ->
                    requireView().findViewById<AVLoadingIndicatorView>(R.id.pb_progress)?.visibility = View.GONE

                    // Only an online result with a list takes this path; offline or null results
                    // fall through to the error handling below.
                    if (feedViewModel.apiResult.value?.result != null && feedViewModel.apiResult.value != null && !feedViewModel.apiResult.value!!.isOffline) {

                        val newLoadedList = feedViewModel.apiResult.value?.result

                        requireView().findViewById<AVLoadingIndicatorView>(R.id.pb_progress)?.visibility = View.GONE
                        requireView().findViewById<View>(R.id.loadingMine).visibility = View.GONE
                        BaseActivity.onNotfiyDataIfRequired()
                        EventBus.getDefault().post(isRefreshFinished())

                        if (newLoadedList != null && newLoadedList.size > 0) {
                            requireView().findViewById<View>(R.id.no_data).visibility = View.GONE
                            requireView().findViewById<LinearLayout>(R.id.data).visibility = View.VISIBLE

                            var loadedList = newLoadedList
                            Log.d("dataa", "" + loadedList?.size + "mmm")
                            requireView().findViewById<View>(R.id.loadingMine).visibility = View.GONE
                            mCurrentlyLoadingMore = false

                            // While fromCached is set, or before any adapter exists, a non-empty
                            // result replaces the whole list, rebuilds the adapter and clears
                            // fromCached. Otherwise the page is appended after the bottom
                            // progress row is removed.
                            if (!fromCached && fedAdapter != null) {
                                // The progress row added by the scroll listener is removed before
                                // the page is appended.
                                fedAdapter?.removeBottomProgress()
                                fedAdapter?.addData(newLoadedList)
                            } else {
                                feedList = ArrayList<Any>()
                                feedList.addAll(newLoadedList)
                                initAdapter()
                                fromCached = false

                            }
                            // A page of exactly 25 items keeps paging on; a page of 24 sets
                            // mHasMore to false, so the scroll listener stops asking for pages.
                            mNewLoadedListCount = newLoadedList.size
                            mHasMore = !(mNewLoadedListCount < 25)

                            requireView().findViewById<LinearLayout>(R.id.data)?.visibility = View.VISIBLE
                            if (mPageSize < 0) {
                                mPageSize = newLoadedList.size
                            }
                        } else {

                            // An empty page ends paging and takes away the bottom progress row.
                            // It shows the no-data state only when nothing is listed yet. Items
                            // already shown stay visible.
                            fedAdapter?.removeBottomProgress()
                            mHasMore = false
                            if (feedList.size == 0) {
                                requireView().findViewById<View>(R.id.loadingMine).visibility = View.GONE
                                requireView().findViewById<LinearLayout>(R.id.data).visibility = View.GONE
                                requireView().findViewById<View>(R.id.no_data).visibility = View.VISIBLE
                                fromCached = false
                            }
                        }

                        return@Observer
                    }

                    // A no-internet error is shown only when the result list is empty; any other
                    // error is always shown. Paging then stops.
                    val error = feedViewModel.apiResult.value?.error

                    if (error.equals(getString(R.string.no_internet_connection))) {
                        if (feedViewModel.apiResult.value?.result!!.isEmpty()) {
                            GeneralUtils.alert(activity!!, error!!, R.color.alertred).show()
                        }
                    } else {
                        GeneralUtils.alert(activity!!, error!!, R.color.alertred).show()
                    }
                    mHasMore = false

                    // With nothing listed yet, whatever list the result still carries is shown in
                    // a fresh adapter.
                    if (feedList.isEmpty()) {
                        var feedModel = feedViewModel.apiResult.value?.result
                        feedList.addAll(feedModel!!)
                        requireView().findViewById<AVLoadingIndicatorView>(R.id.pb_progress)?.visibility = View.GONE
                        requireView().findViewById<LinearLayout>(R.id.data)?.visibility = View.VISIBLE
                        requireView().findViewById<View>(R.id.no_data).visibility = View.GONE

                        initAdapter()

                    }
                })
            }
        }, 100)

        initView(view)
        // Requests the first page right away, before the delayed observers above exist.
        if(isFromRefresh!=null) loadData(isFromRefresh!!) else loadData(false)

        // Unless the stored update-process flag is set, cached feeds are shown at once; during an
        // update only the loadingMine view shows while the request runs.
        if (!SharedPreferencesUtils.getIsUpdateProcess(activity as Context)) {
            init()

        } else {

            requireView().findViewById<View>(R.id.loadingMine).visibility = View.VISIBLE
            requireView().findViewById<AVLoadingIndicatorView>(R.id.pb_progress)?.visibility = View.GONE

        }

    }


    /**
     * Fills the list from CachingUtils when the cache has entries and sets fromCached, so the
     * first network page replaces these rows rather than extending them; with an empty cache only
     * the spinner shows.
     */
    private fun init() {

        var feeds = CachingUtils.getFeeds(activity as Context)

        if (feeds.isEmpty()) {
            requireView().findViewById<AVLoadingIndicatorView>(R.id.pb_progress)?.visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.data)?.visibility = View.GONE
        } else {
            requireView().findViewById<AVLoadingIndicatorView>(R.id.pb_progress)?.visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.data)?.visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.no_data).visibility = View.GONE
            feedList.addAll(feeds!!)
            initAdapter()
            fromCached = true
        }

    }

    /**
     * Also posts refreshDoctorDataEvent on every load, including pages requested by scrolling.
     */
    private fun loadData(isFromRefresh:Boolean) {
        feedViewModel.getFeeds(activity as Context, page++,isFromRefresh)
        EventBus.getDefault().post(refreshDoctorDataEvent())
    }


    /**
     * Posts a TapEvent with tapPostion 3 to the default bus for subscribers outside this class;
     * bound to the selectYourIntrest text.
     */
    fun changeTap() {
        val tapEvent = TapEvent()
        tapEvent.tapPostion=3
        EventBus.getDefault().post( tapEvent)
    }


    private fun initView(view: View) {

        val selectYourIntrest = requireView().findViewById(R.id.selectYourIntrest) as CustomTextView?
        selectYourIntrest?.setOnClickListener { changeTap() }

        recyclerView = view.findViewById(R.id.listview)

        // Created here but attached to the RecyclerView only in initAdapter.
        mLayoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)

        recyclerView!!.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                visibleItemCount = recyclerView.childCount
                totalItemCount = mLayoutManager!!.itemCount
                firstVisibleItem = mLayoutManager!!.findFirstVisibleItemPosition()
                // A load counts as finished once the adapter holds more items than at the last
                // check, and that new total is recorded.
                if (loading) {
                    if (totalItemCount > previousTotal) {
                        loading = false
                        previousTotal = totalItemCount
                    }
                }
                // Request the next page once the list is scrolled close to its end
                if (!loading && totalItemCount - visibleItemCount <= firstVisibleItem + visibleThreshold && mHasMore) {
                    // For example, with 25 items, 6 children on screen and the first visible at
                    // 18: 25 - 6 = 19 <= 18 + 1, so loading is set, a bottom progress row is added
                    // and the next page is requested.
                    loading = true
                    fedAdapter!!.addBottomProgress()
                    recyclerView.smoothScrollToPosition(feedList.size + 1)
                    loadData(false)
                }
            }
        })

    }

    /**
     * Rebuilds the adapter over feedList with the current profile image and returns to the top;
     * used for the cached fill, for the first network page and for the error fallback.
     */
    internal fun initAdapter() {
        recyclerView!!.layoutManager = mLayoutManager
        fedAdapter = FeedListAdapter(feedList, context!!, 0, this,true,setUserImage())
        recyclerView!!.adapter = fedAdapter
        val animator = recyclerView!!.itemAnimator as SimpleItemAnimator
        // Without change animations, notifyItemChanged redraws a row in place instead of
        // cross-fading it.
        animator.supportsChangeAnimations = false
        recyclerView!!.scrollToPosition(0)
    }

    override fun onStart() {
        super.onStart()
        // The subscriber methods below receive events only while the fragment is started.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Marks the event's item as read, redraws every row whose id matches, then redraws the event's
     * own position; any exception, such as a row that is not a FeedModel, is printed and ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNotificationRefreshRequired(isreadEvent: isReadEvent) {
        try {
            isreadEvent.items?.isRead=true

            for (i in feedList.indices) {
                if ((feedList.get(i) as FeedModel).id == isreadEvent.items!!.id) {
                    (feedList.get(i) as FeedModel).isRead=true
                    fedAdapter?.notifyItemChanged(i)

                }
            }

            fedAdapter?.notifyItemChanged(isreadEvent.position!!)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onTabReselected(onTabReselected: onTabReselected) {
        try {
            recyclerView?.smoothScrollToPosition(0)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Redraws the single row named by the event; a null position does nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefreshData(refreshData: refreshData) {
        try {
            if (refreshData.position != null) fedAdapter?.notifyItemChanged(refreshData.position!!)

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


      /**
       * Opens FeedDetailesFragment with the feed and its position as arguments, and counts the
       * view locally by raising viewsCount and redrawing the row before the fragment is shown.
       */
      fun openFeedDeatilesScreen(item: FeedModel, position: Int) {

        val rescheduleDetailesFragment = FeedDetailesFragment()
          val bundle = Bundle()
          bundle.putSerializable("feed", item)
          bundle.putSerializable("position",position)
          rescheduleDetailesFragment.arguments=bundle
        if (feedList == null)
            println("feedArrayList.Feed.onPostClicked: the feedSize = null")
        else
            println("feedArrayList.Feed.onPostClicked: the feedSize = " + feedList.size)
          item.viewsCount=item.viewsCount+1
          fedAdapter!!.notifyItemChanged(position)
        val transaction = fragmentManager!!.beginTransaction()
        // The fragment is added on top of R.id.container rather than replacing it, with a
        // back-stack entry so Back removes it; executePendingTransactions runs the transaction at
        // once.
        transaction.add(R.id.container, rescheduleDetailesFragment, Constants.FULL_SCREEN_FRAGMENT)
        transaction.addToBackStack(Constants.FULL_SCREEN_FRAGMENT)
        transaction.commit()
        fragmentManager!!.executePendingTransactions()
    }

    /**
     * Returns the url entry when the profile image was parsed by Gson into a LinkedTreeMap; in
     * every other case the initial value is returned unchanged.
     */
    fun setUserImage(): String? {

        var image = ""
        if (user?.image != null) {
            if (user?.image is LinkedTreeMap<*, *>) {
                image=(user?.image as LinkedTreeMap<String, String>).get("url") as String
            }
        }
        return image
    }


}
