/*
 * Shows a doctor's feed posts inside the health-center details screen and lets the user like,
 * favor, share and open them. When the view is created, the fragment reads the doctor model from
 * its arguments, sets up the list, registers two LiveData observers and then requests the feeds.
 * Each feed result either fills feedList and rebuilds the adapter, or shows an alert or an
 * empty-state view. Row actions go through the feed view model, whose result carries the row
 * position and action code back so that one item is updated in place. EventBus events, received
 * only between onStart and onStop, scroll the list to the top or reload the feeds.
 */
package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHealthCenter.healthCenterDetails

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.core.view.ViewCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import com.bumptech.glide.request.RequestOptions
import com.wang.avi.AVLoadingIndicatorView

import telteria.apps.nordelia.R
import telteria.apps.nordelia.utils.CustomTextView
import telteria.apps.nordelia.utils.CustomTextViewBold
import telteria.apps.nordelia.utils.appStructurePackage.BaseView
import telteria.apps.nordelia.utils.appUtils.GeneralUtils
import telteria.apps.nordelia.utils.events.DeepLinkingPayloadEvent
import telteria.apps.nordelia.utils.firebase.NotificationEvent
import telteria.apps.nordelia.view.BaseActivity
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.doctorProfile.doctorViewModel.DoctorViewModel
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.doctorProfile.feedsAdapter.DoctorFeedListAdapter
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.doctorProfile.feedsAdapter.EntityInterface
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.home.onTabReselected
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHealthCenter.HealthCenterMainView
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHealthCenter.RefreshAlsoFrom
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHome.FeedViewModel
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHome.Interface.AppMediator
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.posts.ArticleFragment
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.posts.VideoArticleFragment

import nordelia.telteria.net.service.store.models.Entity
import nordelia.telteria.net.service.store.models.Feed
import nordelia.telteria.net.service.store.response.DoctorContent

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Acts as the EntityInterface for its own adapter, so every row callback (open, like, favorite,
 * share, more) lands in the overrides below.
 */
class AlsoFromYourDoctorFragment : BaseView(), EntityInterface {
    /**
     * Replaced by a new instance on every non-empty feed result, so it is null until the first
     * data arrives.
     */
    private var doctorFeedAdapter: DoctorFeedListAdapter? = null
    private var listOfChannelsRecyclerView: RecyclerView? = null
    var mLayoutManager: LinearLayoutManager? = null

    /**
     * Set to true once an adapter has been attached to the list.
     */
    var isResponsedFromServer = false
    /**
     * Evaluated on first access; arguments!! throws if the fragment was created without a bundle.
     */
    private val contentId: String? by lazy { arguments!!.getString("contentId") }
    var doctorContent: DoctorContent?=null
    /**
     * Passed on to opened posts under the key releseNoteDate.
     */
    private val releseFrom: String? by lazy { arguments!!.getString("releseFrom") }
    private val notificationEvent by lazy { arguments!!.getSerializable("deep_linking_extra") as NotificationEvent? }
    /**
     * Each access asks the provider again, but the provider scoped to this fragment returns the
     * same instance every time, so observers and calls share one view model.
     */
    private val feedViewModel: FeedViewModel
        get() {
            return ViewModelProviders.of(this).get(FeedViewModel::class.java)
        }
    private val doctorViewModel: DoctorViewModel
        get() {
            return ViewModelProviders.of(this).get(DoctorViewModel::class.java)
        }

    /**
     * Holds the rows handed to the adapter; loadData swaps in a new empty list before each
     * request, so a reload does not stack new items on old ones.
     */
    var feedList = ArrayList<Any>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_describe_foryou, container, false)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Reads the key written by newInstance; init and loadData rely on doctorContent and its
        // poc id being set here.
        doctorContent= arguments?.getSerializable("doctorModel") as DoctorContent
        Log.d("doctorModel",doctorContent?.poc?.id+"  cccc")
        init(view)
    }
    /**
     * Gives the empty-state view the height stored in HealthCenterMainView.theEmptyViewHeight,
     * editing its layout params in place.
     */
    private fun setUpNoDataViewHeight() {
        System.out.println("DescribeForYouFragment.setUpNoDataViewHeight EmptyDataHeight =: ${HealthCenterMainView.theEmptyViewHeight}")
        val noDataSection = view!!.findViewById<View>(R.id.no_data)
        val viewGroupParams = noDataSection.layoutParams
        viewGroupParams.height = HealthCenterMainView.theEmptyViewHeight
    }
    /**
     * The layout manager is kept in a field and reused by every later adapter rebuild.
     */
    private fun init(view:View){
        listOfChannelsRecyclerView = view.findViewById(R.id.listOfFeedsRecyclerView)
        mLayoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        // Observers are registered before loadData runs inside initFeedObserve, so the first feed
        // result is not missed.
        initFeedObserve()
    }
    private fun initFeedObserve() {
        doctorViewModel.doctorFeedsResult.observe(viewLifecycleOwner, Observer {
            // Handles a missing result or an offline result. For example, an offline result
            // carrying cached items with the no-internet error shows no alert, because result is
            // not null, and the cached items are still shown by the block below.
            if (doctorViewModel.doctorFeedsResult.value?.result == null || doctorViewModel.doctorFeedsResult.value?.isOffline!!) {
                with(doctorViewModel.doctorFeedsResult.value?.error!!) {
                    // The error text is compared with the localized no-internet string to tell a
                    // lost connection apart from other errors.
                    if (this == getString(R.string.no_internet_connection)) {
                        if (doctorViewModel.doctorFeedsResult.value?.result == null) {
                            GeneralUtils.alert(activity!!, this, R.color.alertred).show()
                            view!!.findViewById<AVLoadingIndicatorView>(R.id.pb_progress)?.visibility = View.GONE
                        }
                    } else {
                        // Any other error is always alerted and the spinner hidden.
                        GeneralUtils.alert(activity!!, this, R.color.alertred).show()
                        view!!.findViewById<AVLoadingIndicatorView>(R.id.pb_progress)?.visibility = View.GONE
                    }

                }
                // After the error handling, whatever items came with an offline result are still
                // displayed.
                if (doctorViewModel.doctorFeedsResult.value?.result != null && !doctorViewModel.doctorFeedsResult.value?.result!!.isEmpty() && doctorViewModel.doctorFeedsResult.value?.result != null) {
                    feedList.addAll(doctorViewModel.doctorFeedsResult.value?.result!!)
                    initAdapter(listOfChannelsRecyclerView!!)
                    view!!.findViewById<AVLoadingIndicatorView>(R.id.pb_progress)?.visibility = View.GONE
                    view!!.findViewById<LinearLayout>(R.id.dataView).visibility = View.VISIBLE
                    listOfChannelsRecyclerView?.visibility = View.VISIBLE
                } else
                    view!!.findViewById<AVLoadingIndicatorView>(R.id.pb_progress)?.visibility = View.GONE

            } else {
                // Online path: result is expected to be non-null here, and an empty list switches
                // to the empty-state view instead of the list.
                feedList.addAll(doctorViewModel.doctorFeedsResult.value?.result!!)
                // Checks the whole feedList, which loadData emptied before this request, so it
                // equals the number of items just received.
                if (feedList.size > 0) {
                    initAdapter(listOfChannelsRecyclerView!!)
                    view!!.findViewById<AVLoadingIndicatorView>(R.id.pb_progress)?.hide()
                    view!!.findViewById<AVLoadingIndicatorView>(R.id.pb_progress)?.animation?.cancel()
                    view!!.findViewById<AVLoadingIndicatorView>(R.id.pb_progress)?.visibility = View.GONE
                    view!!.findViewById<LinearLayout>(R.id.dataView).visibility = View.VISIBLE
                    listOfChannelsRecyclerView?.visibility = View.VISIBLE
                }else{
                    view!!.findViewById<View>(R.id.no_data).visibility = View.VISIBLE
                    setUpNoDataViewHeight()
                    // Puts the doctor's name into the localized empty-state message; the name may
                    // be null if poc is missing.
                    val nodataColor = String.format(getString(R.string.no_prescription_detailes_msg), doctorContent?.poc?.name)
                    view!!.findViewById<CustomTextView>(R.id.text).setText(nodataColor)
                    view!!.findViewById<CustomTextViewBold>(R.id.title).visibility = View.GONE
                    view!!.findViewById<LinearLayout>(R.id.dataView).visibility = View.GONE
                }
            }



        })

        // Action results arrive as a pair of row position and action code; the position must still
        // point to the same adapter item when the result comes back.
        feedViewModel.actionsResult.observe(viewLifecycleOwner, Observer {
            if ( feedViewModel.actionsResult.value?.error==null){
                val position = feedViewModel.actionsResult.value?.result!!.first
                // Action codes: 0 like, 1 unlike, 2 add to favorites, 3 remove from favorites
                when ( feedViewModel.actionsResult.value?.result!!.second) {
                    FeedViewModel.LIKE_ACTION -> {
                        // Only the local flag is flipped and that one row redrawn; the list is not
                        // reloaded.
                        doctorFeedAdapter!!.getItem(position)?.entity?.setLikedByMe(true)
                        doctorFeedAdapter?.notifyItemChanged(position)
                    }
                    FeedViewModel.UNLIKE_ACTION -> {
                        doctorFeedAdapter!!.getItem(position)?.entity?.setLikedByMe(false)
                        doctorFeedAdapter?.notifyItemChanged(position)

                    }

                    FeedViewModel.FAVORITE_ACTION -> {
                        doctorFeedAdapter!!.getItem(position)?.entity?.setFavoredByMe(true)
                        doctorFeedAdapter?.notifyItemChanged(position)
                        // Favorite changes are also broadcast through AppMediator, which like and
                        // unlike do not do.
                        AppMediator.notifyObservers(true)
                    }

                    FeedViewModel.UN_FAVORITE_ACTION -> {
                        doctorFeedAdapter!!.getItem(position)?.entity?.setFavoredByMe(false)
                        doctorFeedAdapter?.notifyItemChanged(position)
                        AppMediator.notifyObservers(true)
                    }
                }
            }
        })

        loadData()

    }
    /**
     * Skipped when the fragment has no context; otherwise a fresh adapter is built over the
     * current feedList on every call.
     */
    private fun initAdapter(recyclerView: RecyclerView) {
        if (context != null) {
            isResponsedFromServer = true
            // Turning off nested scrolling makes the list scroll with its parent instead of on its
            // own.
            ViewCompat.setNestedScrollingEnabled(recyclerView, false)
            recyclerView.layoutManager = mLayoutManager
            doctorFeedAdapter = DoctorFeedListAdapter(feedList, context!!, 5, this, false)
            recyclerView.adapter = doctorFeedAdapter
            (recyclerView.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false

        }
    }
    /**
     * isFromRefresh is true only on the refresh event path and is passed straight to the view
     * model. The spinner is shown until the feed observer hides it.
     */
    private fun loadData(isFromRefresh:Boolean=false) {
        feedList = ArrayList()
        doctorViewModel.getDoctorFeeds(activity as Context, doctorContent!!.poc!!.id,isFromRefresh)
        view!!.findViewById<AVLoadingIndicatorView>(R.id.pb_progress).visibility = View.VISIBLE
    }
    /**
     * Assumes every item in feedList is an Entity; when no id matches, an alert is shown instead
     * of opening a post.
     */
    fun openPostUsingId(id: String) {

        val result = feedList.firstOrNull { (it as Entity).id.toString() == id } as Entity?
        val index = feedList.indexOf(result as Any?)
        if (result != null) this.onPostClicked(result, index)
        else GeneralUtils.customAlert(activity!!, getString(R.string.content_not_found), Bundle()).show()
    }
    /**
     * Chooses ArticleFragment for both article types and VideoArticleFragment for every other
     * type, then passes the post and doctor details in the bundle.
     */
    override fun onPostClicked(item: Entity, position: Int) {

        var fragment: BaseView
        if (item.entity?.typeInt == Feed.TYPE_ARTICLE ) {
            fragment = ArticleFragment()
        } else if (item.entity?.typeInt == Feed.TYPE_ARTICLE_IMAGE ) {
            fragment = ArticleFragment()
        }else{
            fragment = VideoArticleFragment()
        }
        val args = Bundle()
        args.putSerializable("post", item.entity)
        args.putSerializable("isEntity", item.type)
        args.putSerializable("doctorName", this.doctorContent?.poc?.name)
        args.putSerializable("doctorId", this.doctorContent?.poc?.id)
        args.putSerializable("doctorImage", doctorContent?.poc?.image?.url)
        args.putSerializable("releseNoteDate", releseFrom)
        args.putSerializable("prescriptionsModel", doctorContent)
        args.putSerializable("CategoryId", item.entity?.categoryId)
        args.putSerializable("isFromDescribe",false)
        // Views are counted locally for every item except broadcasts, before the row is redrawn,
        // so the new count shows at once.
        if (item.type != "broadcast") {
            item.entity!!.viewsCount = item.entity?.viewsCount!! +1
        }
        doctorFeedAdapter!!.notifyItemChanged(position)
        (activity as BaseActivity).addFullScreenFragment(fragment, args)
        // The read flag is set after the post screen is added, and the row is redrawn a second
        // time to show it.
        item.entity?.setRead(true)
        doctorFeedAdapter?.notifyItemChanged(position)
        updateData()
    }
    /**
     * Each of the four action methods sends the feed id, action code, row position, the
     * "pre-content" tag, the doctor id and the category. The outcome comes back through the
     * actionsResult observer, not as a return value.
     */
    override fun addToFavorites(feedModel: Feed, position: Int) {
        feedViewModel.action(context!!, "${feedModel.id}", FeedViewModel.FAVORITE_ACTION, position, "pre-content",doctorContent?.poc?.id ,feedModel.categoryId)
    }
    override fun deleteFromFavorites(feedModel: Feed, postion: Int) {
        feedViewModel.action(context!!, "${feedModel.id}", FeedViewModel.UN_FAVORITE_ACTION, postion, "pre-content",doctorContent?.poc?.id ,feedModel.categoryId)
    }
    override fun likeVideo(feedModel: Feed, position: Int) {
        feedViewModel.action(context!!, "${feedModel.id}", FeedViewModel.LIKE_ACTION, position, "pre-content",doctorContent?.poc?.id ,feedModel.categoryId)
    }
    override fun dislikeVideo(feedModel: Feed, position: Int) {
        feedViewModel.action(context!!, "${feedModel.id}", FeedViewModel.UNLIKE_ACTION, position, "pre-content",doctorContent?.poc?.id ,feedModel.categoryId)
    }
    override fun share(feedModel: Feed, position: Int) {
        GeneralUtils.shareContent(context!!, feedModel)
    }
    /**
     * Requires the fragment's context to be an Activity, because of the cast.
     */
    override fun moreOption(feedModel: Feed, position: Int, view: View) {
        GeneralUtils.showOptionDialog(context = context as Activity, dataObject = feedModel, position = position ,entityInterface = this).show()
    }
    /**
     * Registration is tied to the visible lifetime, so events posted while the fragment is stopped
     * are not delivered to it. Any registration error is printed and swallowed.
     */
    override fun onStart() {
        super.onStart()
        try {
            EventBus.getDefault().register(this)
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
    }
    /**
     * Matches onStart; an unregister error is printed and swallowed.
     */
    override fun onStop() {
        super.onStop()
        try {
            EventBus.getDefault().unregister(this)
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
    }
    /**
     * Runs on the main thread and scrolls the feed list back to its first item; a missing view is
     * caught and only printed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onTabReselected(reselected: onTabReselected) {
        try {
            view!!.findViewById<RecyclerView>(R.id.listOfFeedsRecyclerView).smoothScrollToPosition(0)
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
        @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
        fun onDeepLinkingPayloadEvent(deepLinkingPayloadEvent: DeepLinkingPayloadEvent) {
        }
    }
    /**
     * Reloads the feeds in refresh mode, then posts onTabReselected, which this fragment also
     * receives while registered, so the list scrolls back to the top.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun isRefreshHelathCenter(isNeedRefresh: RefreshAlsoFrom) {
          try {
                  Log.d("refreshData","AlsoFromYourDoctorFragment")
                  loadData(true)
                  EventBus.getDefault().post(onTabReselected(1))

          } catch (exception: Exception) {
              exception.printStackTrace()
          }
    }
    private fun updateData(){}
    companion object {
        val requestOptions = RequestOptions()
        /**
         * Stores the deep-linking event and the doctor model under the keys that notificationEvent
         * and onViewCreated read back. Either value may be null.
         */
        fun newInstance(doctorModel:DoctorContent?, event: NotificationEvent?): AlsoFromYourDoctorFragment {
            val args = Bundle()
            val channelsFrag = AlsoFromYourDoctorFragment()
            args.putSerializable("deep_linking_extra", event)
            args.putSerializable("doctorModel", doctorModel)
            channelsFrag.arguments = args
            return channelsFrag
        }
    }


}
