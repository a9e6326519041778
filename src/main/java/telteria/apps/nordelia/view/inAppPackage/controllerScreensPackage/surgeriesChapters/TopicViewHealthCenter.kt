/*
 * Shows one topic's list of videos and articles, with a header area for the selected item, like
 * and favorite buttons, and a play button. Topic details are read lazily from the arguments. The
 * list is filled first from cache (loadCache) and then from the PrescriptionCategoriesViewModel
 * topicDetailsResult observer, and both end in bindListData. The first item of data becomes
 * trialVideoObject, the Feed that the header and its buttons act on, until a list pick in
 * bindVideoDetails replaces it. Like, favorite and read actions go through FeedViewModel. Read
 * updates post badge events on EventBus, and the fragment listens there only between onStart and
 * onStop.
 */
package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.surgeriesChapters

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import carbon.widget.FrameLayout

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.wang.avi.AVLoadingIndicatorView

import de.hdodenhof.circleimageview.CircleImageView

import java.io.Serializable

import telteria.apps.nordelia.TelteriaApplication
import telteria.apps.nordelia.R
import telteria.apps.nordelia.utils.CachingUtils
import telteria.apps.nordelia.utils.CustomTextView
import telteria.apps.nordelia.utils.SharedPreferencesUtils
import telteria.apps.nordelia.utils.appStructurePackage.BaseView
import telteria.apps.nordelia.utils.appUtils.GeneralUtils
import telteria.apps.nordelia.utils.appUtils.HtmlUtil
import telteria.apps.nordelia.utils.events.DeepLinkingHealthMainEvent
import telteria.apps.nordelia.utils.statisticsUtils.StatisticsManager
import telteria.apps.nordelia.view.BaseActivity
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.home.DeepLinkingNavigationHelper
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHealthCenter.healthCenterDetails.ArticleDoctorBadge
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHealthCenter.healthCenterDetails.DescribeForYouDoctorBadge
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHome.FeedViewModel
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHome.Interface.FeedCallBack
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainPrescription.details.PrescriptionCategoriesViewModel
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainStore.viewHelper.TopicsVideosAdapter
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.posts.ArticleFragment
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.posts.VideoPlayerFragment
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.upgradeToPrimuime.UpgradeToPremiumView

import nordelia.telteria.net.service.store.models.ApiResult
import nordelia.telteria.net.service.store.models.Feed
import nordelia.telteria.net.service.store.response.DoctorContent
import nordelia.telteria.net.service.store.response.MyPrescriptionCategoriesResponse

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Expects arguments holding a Feed under "topic_item_key", plus optional doctor and health-center
 * entries. Fields survive view recreation, so data and trialVideoObject can still hold values from
 * an earlier view when onViewCreated runs again.
 */
class TopicViewHealthCenter : BaseView() {

    /**
     * Defaults to false when the key is missing. When true, list items open without the paid
     * check, and favorites added from the list use the "my-prescription" source instead of
     * "library".
     */
    private  val isFromHealthCenter : Boolean by lazy {
        arguments!!.getBoolean("isFromHealthCenter") }
    /**
     * The cast is to a non-null Feed, so the bundle must carry this key. Its id keys the cache
     * lookups and goes with every favorite action, and its parentId is sent to getTopicDetails.
     */
    private  val topicModel : Feed by lazy {
        arguments!!.getSerializable("topic_item_key") as Feed }
    /**
     * Set to data[0] whenever the list binds, and to the tapped item in bindVideoDetails. The
     * play, like and favorite handlers built outside bindVideoDetails read this field when
     * clicked, not when they are created.
     */
    internal var trialVideoObject: Feed?=null

    /**
     * Replaced whole by the cache or by each topic details response. Index 0 is the default header
     * item, and bindListData shows the loading layout when it is null or empty.
     */
    var data : ArrayList<Feed>? = null

    private val prescriptionCategoriesViewModel by lazy {
        ViewModelProviders.of(this).get(PrescriptionCategoriesViewModel::class.java) }
    /**
     * Post-incremented on each getTopicDetails call, so the first request sends 1 and each later
     * one sends the next number.
     */
    private var page : Int = 1
    private val prescriptionModel by lazy {
        arguments?.getSerializable("prescriptionsModel") as DoctorContent?
    }

    /**
     * Nullable here, but checkChargeabilityApi asserts it non-null, so the topic request needs it
     * in the arguments.
     */
    private val doctorId: String? by lazy {
        arguments?.getSerializable("doctorId") as String?
    }

    private val doctorName by lazy {
        arguments!!.getString("doctorName") }
    private val doctorImage by lazy {
        arguments!!.getString("doctorImage") }
    private val parentTitle by lazy {
        arguments!!.getString("parentTitle") }
    /**
     * Only forwarded to bindVideoDetails.
     */
    private val relesNote by lazy {
        arguments!!.getString("releseNoteDate") }
    /**
     * True while the header shows the first item (bindTopicData) and false after a list pick. It
     * is only written in this class.
     */
    internal var isTrialVideo = true
    /**
     * Null while the header shows the default item, and set to the item picked in
     * bindVideoDetails.
     */
    private var currentVideo: Feed? = null
    private var articleTitle: TextView? = null
    private var articleDescription: TextView? = null
    private var tagView: TextView? = null
    private var collapsing: CollapsingToolbarLayout? = null
    private var videoBackground: ImageView? = null
    private var topicsList: RecyclerView? = null
    var adapter: TopicsVideosAdapter?=null
    /**
     * Row refreshed with notifyItemChanged after a read update succeeds. It starts at 0, so before
     * any pick the play button refreshes the first row.
     */
    var selectedVideo:Int?=0

    /**
     * ViewModelProviders scoped to this fragment returns the same FeedViewModel instance on every
     * call, so the many calls below share one view model.
     */
    private fun getFeedViewModel(): FeedViewModel {
        return ViewModelProviders.of(this).get(FeedViewModel::class.java)
    }
    /**
     * Looks the view model up again on each access.
     */
    internal val feedViewModel: FeedViewModel
        get() = getFeedViewModel()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Not attached to the container here. The container only supplies layout params, and the
        // fragment manager adds the view.
        val view = inflater.inflate(R.layout.fragment_topic_libary, container, false)
        return view
    }

    /**
     * findViews must run before init, because init and bindTopicData use the cached header views.
     * init also starts the topic request. loadCache binds any cached list before the observer is
     * registered, so a cached list shows first and the network result replaces it.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        findViews(view)
        init()

        val categories = requireView().findViewById<CustomTextView>(R.id.topics)
        // Cleared until bindListData writes the item count.
        categories.text = ""
        loadCache()
        // Bound to viewLifecycleOwner, so delivery stops when the view is destroyed. The observer
        // runs for each new topicDetailsResult value, including one already held when it is
        // registered.
        prescriptionCategoriesViewModel.topicDetailsResult.observe(viewLifecycleOwner, object : Observer<ApiResult<MyPrescriptionCategoriesResponse>> {
            override fun onChanged(Result:ApiResult<MyPrescriptionCategoriesResponse>) {
                // Treated as a failure when the result is missing or offline. A no-internet error
                // is alerted only when apiResult also has no result, and any other error is always
                // alerted. The fallback list is then taken from apiResult, not from
                // topicDetailsResult.
                if (prescriptionCategoriesViewModel.topicDetailsResult.value?.result == null || prescriptionCategoriesViewModel.topicDetailsResult.value?.isOffline() == true) {
                    requireView().findViewById<AVLoadingIndicatorView>(R.id.gettingChargabilityLoader)?.visibility = View.GONE

                    if (prescriptionCategoriesViewModel != null) {
                        val error = prescriptionCategoriesViewModel.apiResult?.value?.error
                        if (error!! == getString(R.string.no_internet_connection)) {
                            if (prescriptionCategoriesViewModel.apiResult?.value?.result == null) {
                                GeneralUtils.alert(activity!!, error, R.color.alertred).show()
                            }
                        } else {
                            GeneralUtils.alert(activity!!, error, R.color.alertred).show()
                        }
                        data = prescriptionCategoriesViewModel.apiResult.value?.result!!.content
                        if(data != null)bindListData()
                        else  {
                            requireView().findViewById<RelativeLayout>(R.id.lodingLayout).visibility = View.VISIBLE
                        }
                    }
                } else {
                            // Success path: the loader is hidden and the response content becomes
                            // data.
                            requireView().findViewById<AVLoadingIndicatorView>(R.id.gettingChargabilityLoader)?.visibility = View.GONE

                    data = prescriptionCategoriesViewModel.topicDetailsResult.value?.result!!.content
                    if(data != null){
                        requireView().findViewById<RelativeLayout>(R.id.lodingLayout).visibility = View.GONE
                        // The first entry becomes the header item before bindListData, which sets
                        // it again from data[0].
                        val Feed=data!![0]
                        trialVideoObject=Feed
                        bindListData()
                    }
                    else {
                        // A null content list leaves the loading layout showing.
                        requireView().findViewById<RelativeLayout>(R.id.lodingLayout).visibility = View.VISIBLE
                    }

                }
            }

        })

        // Starts observing the feed actions 100 ms later on the looper of the calling thread. For
        // onViewCreated this is the main thread.
        Handler().postDelayed(ObserveActionsRunnable(this@TopicViewHealthCenter), 100)

    }
    /**
     * getPrescriptionDetails is only used as a presence check keyed by the topic id. When it finds
     * nothing, the method returns and leaves the loader as checkChargeabilityApi set it. Otherwise
     * the list comes from getTopic for the same id.
     */
    private fun loadCache() {
        if (CachingUtils.getPrescriptionDetails(activity as Context, topicModel.id!!) == null) return
        val topic = CachingUtils.getTopic(activity as Context, topicModel.id!!)
        data=topic!!.result

            // A cached list hides the loader. A cached entry with a null list keeps it visible
            // until the network result arrives.
            if(data != null){
                bindListData()
                requireView().findViewById<AVLoadingIndicatorView>(R.id.gettingChargabilityLoader)?.visibility = View.GONE
            }else
              requireView().findViewById<AVLoadingIndicatorView>(R.id.gettingChargabilityLoader)?.visibility = View.VISIBLE

    }
    /**
     * Caches the header views once per view. They stay null if an id is missing from the layout,
     * and later code reaches them with ?. or !!.
     */
    private fun findViews(view: View) {
        articleTitle = view.findViewById(R.id.article_title)
        articleDescription = view.findViewById(R.id.article_body)
        tagView = view.findViewById(R.id.header_tag)
        collapsing = view.findViewById(R.id.toolbar_layout)
        videoBackground = view.findViewById(R.id.background_video)
        topicsList = view.findViewById(R.id.topics_list)
    }

/**
 * Only sets the play button's background drawable. It runs once from init.
 */
private fun handleIsChannelProcess(){
        val playButton = requireView().findViewById<ImageView>(R.id.play_button)
        playButton.setBackgroundResource(R.drawable.play_video)
}

    /**
     * On a fresh instance trialVideoObject is still null here, so bindTrialDetails only runs when
     * the instance kept an item from an earlier view.
     */
    private fun init() {
        if(trialVideoObject!=null) bindTrialDetails(trialVideoObject!!)
        requireView().findViewById<RelativeLayout>(R.id.actionLayout).visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.play_button).visibility = View.VISIBLE
        requireView().findViewById<CustomTextView>(R.id.txt_title).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.categroyParent).visibility = View.VISIBLE

        // When the topic has a title, both title views show it and the first image of the topic
        // media loads into the round image. In that case media.images must be non-null and
        // non-empty.
        requireView().findViewById<View>(R.id.divider).visibility = View.GONE
        if (topicModel.title != null) {
            requireView().findViewById<CustomTextView>(R.id.categoryTitle).text = topicModel.title
            requireView().findViewById<CustomTextView>(R.id.txt_title).text = topicModel.title
            Glide.with(context!!)
                    .load(topicModel.media?.images.let { it!![0].url })
                    .into(requireView().findViewById<CircleImageView>(R.id.categoryImage))
        }
        requireView().findViewById<ImageView>(R.id.lock).visibility = View.GONE

        // Binds from whatever data holds (empty on first creation) before the request starts. The
        // header is filled later by bindListData.
        bindTopicData()
        checkChargeabilityApi(topicModel.id)
        handleIsChannelProcess()
        handlePlayClickingProcess()

        // Both close views do the same thing: a back press on the host activity.
        requireView().findViewById<FrameLayout>(R.id.close_view).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                activity!!.onBackPressed()
            }
        })
        requireView().findViewById<android.widget.FrameLayout>(R.id.close_view2).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                activity!!.onBackPressed()
            }
        })
    }

    /**
     * Does nothing until a header item exists. Any exception is printed and not rethrown, so a
     * failed click leaves the screen unchanged.
     */
    private fun handlePlayClickingProcess(){
        requireView().findViewById<ImageView>(R.id.play_button).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                try {
                        if( trialVideoObject!= null) {
                            // Records the open, marks the item read through the String overload of
                            // updateContent (which posts no badge events), and then opens the
                            // player full screen with the item's media as "videoObject".
                            StatisticsManager.onTrialVideoOpened(trialVideoObject!!,activity!!)
                            val videoPlayerFragment = VideoPlayerFragment()
                            val bundle = Bundle()
                            bundle.putSerializable("videoObject", trialVideoObject!!.media as Serializable?)
                            updateContent(trialVideoObject!!.id!!, "", trialVideoObject!!.isRead)
                            (activity as BaseActivity).addFullScreenFragmentNotBase(videoPlayerFragment, bundle)
                        }
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }
        })
    }

    /**
     * Resets the header to data[0], and also serves the adapter's reset callback. It clears
     * currentVideo and sets isTrialVideo so the header counts as the default item again. The like
     * and favorite handlers are rebound whenever trialVideoObject is set, even when data is empty
     * and the item came from an earlier bind.
     */
    private fun bindTopicData() {
        if (data != null && data!!.size > 0) {
            articleTitle?.text = data!![0].title
            articleDescription!!.text = data!![0].description
           trialVideoObject=this.data!![0]
            isTrialVideo = true
            currentVideo = null
            Glide.with(activity!!)
                .load(this.data!![0].media!!.videos!![0].thumbnailUrl)
                .into(videoBackground!!)
        }

        if(trialVideoObject!=null) {
            val isLicked=trialVideoObject!!.isLikedByMe
            fillLikeValue(trialVideoObject!!.isLikedByMe)
            requireView().findViewById<LinearLayout>(R.id.likeBtn).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    println("TopicView.bindVideoDetails: clicked")
                    // The choice follows the likeBtn tag written by fillLikeValue: "liked" sends
                    // UNLIKE, while "un-liked" or no tag sends LIKE. The tag is not changed here,
                    // so the button keeps its state until fillLikeValue runs again.
                    if (requireView().findViewById<LinearLayout>(R.id.likeBtn).tag != null && requireView().findViewById<LinearLayout>(R.id.likeBtn).tag != "un-liked") {
                        getFeedViewModel().action(context!!, trialVideoObject!!.id.toString(), FeedViewModel.UNLIKE_ACTION, 0,"")
                    } else {
                        getFeedViewModel().action(context!!, trialVideoObject!!.id.toString(), FeedViewModel.LIKE_ACTION, 0,"")
                    }
                }
            })

            requireView().findViewById<LinearLayout>(R.id.favBtn).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // The choice follows the Feed's isFavoredByMe. The icon is updated right after
                    // sending, without waiting for a result, and the Feed's flag is not written
                    // here.
                    if (trialVideoObject!!.isFavoredByMe) {
                        getFeedViewModel().action(context!!, trialVideoObject!!.id.toString(), FeedViewModel.UN_FAVORITE_ACTION, 0,"library",doctorId,topicModel.id)
                        fillFavoriteValue(false)
                    } else {
                        getFeedViewModel().action(context!!, trialVideoObject!!.id.toString(), FeedViewModel.FAVORITE_ACTION, 0,"library",doctorId,topicModel.id)
                        fillFavoriteValue(true)
                    }
                }
            })
        }
    }


    /**
     * The thumbnail comes from the passed Feed, but the favorite, views and like state come from
     * the trialVideoObject field. Everything is inside one try, so missing media or a null
     * isFavoredByMe skips the remaining steps and only prints the error.
     */
    private fun bindTrialDetails(Feed: Feed) {
        try {
            Glide.with(activity!!)
                .load(Feed.media!!.videos!![0].thumbnailUrl)
                .into(videoBackground!!)

            if(this.trialVideoObject!=null){
                fillFavoriteValue(this.trialVideoObject?.isFavoredByMe!!)
                fillNumberOfViews(this.trialVideoObject?.viewsCount)
                val isLicked=trialVideoObject!!.isLikedByMe
                fillLikeValue(trialVideoObject!!.isLikedByMe)
                requireView().findViewById<LinearLayout>(R.id.likeBtn).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        println("TopicView.bindVideoDetails: clicked")
                        if (requireView().findViewById<LinearLayout>(R.id.likeBtn).tag != null && requireView().findViewById<LinearLayout>(R.id.likeBtn).tag != "un-liked") {
                            getFeedViewModel().action(context!!, trialVideoObject!!.id.toString(), FeedViewModel.UNLIKE_ACTION, 0,"")
                        } else {
                            getFeedViewModel().action(context!!, trialVideoObject!!.id.toString(), FeedViewModel.LIKE_ACTION, 0,"")
                        }
                    }
                })

            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Shows the loader and starts the topic details request. The reply comes back through the
     * topicDetailsResult observer, which hides the loader again. The doctor id, the topic's
     * parentId and topicId must be non-null.
     */
    private fun checkChargeabilityApi(topicId: String?) {
        println("TopicView.checkChargeabilityApi")
        val gettingChargabilityLoader = requireView().findViewById<AVLoadingIndicatorView>(R.id.gettingChargabilityLoader)
        gettingChargabilityLoader?.visibility = View.VISIBLE


        prescriptionCategoriesViewModel.getTopicDetails(context as Activity, doctorId!!, topicModel.parentId!!, topicId!!,page++)

    }

    /**
     * Reads the stored payment source type, with "" when unset. An unpaid user whose source type
     * matches the checked value gets UpgradeToPremiumView with a boolean flag set. Everyone else
     * gets the same view with an empty bundle.
     */
    private fun openPaymentScreen() {
        val sourceType = SharedPreferencesUtils.getInstance().getStringValue("app_payment_source_type", "")

        TelteriaApplication.isPaid
        if (!TelteriaApplication.isPaid && sourceType == "zain-iraq") {
            //Zain
            val zainPaymentView = UpgradeToPremiumView()
            val bundle = Bundle()
            bundle.putBoolean("isZain", true)
            (activity as BaseActivity).addFullScreenFragment(zainPaymentView, bundle)
        } else {
            //all - zain other than iraq
            val paymentView = UpgradeToPremiumView()
            val bundle = Bundle()
            (activity as BaseActivity).addFullScreenFragment(paymentView, bundle)
        }
    }

    /**
     * Requires a non-empty data list, or shows the loading layout instead. Binding fills the
     * header from data[0], builds a new adapter, sets the "all topics" count and rebinds the like
     * and favorite handlers to data[0].
     */
    private fun bindListData() {
        if (data != null && data!!.size != 0) {
            requireView().findViewById<RelativeLayout>(R.id.lodingLayout).visibility = View.GONE
            articleTitle?.text = data!![0].title
            articleDescription!!.text = data!![0].description

            try {
                // The null checks cover media and videos. An empty videos list throws here, and
                // the empty catch skips the thumbnail.
                if (data != null && data!![0].media != null && data!![0].media!!.videos != null) {
                    Glide.with(activity!!)
                            .load(data!![0].media!!.videos!![0].thumbnailUrl)
                            .into(videoBackground!!)
                }
            } catch (ex: Exception) {
            }
            trialVideoObject = this.data!![0]
            // A separate ArrayList from data holding the same Feed objects in the same order, so
            // the adapter's list does not change when data is replaced later.
            var temp= arrayListOf<Feed>()
            temp.addAll(data!!)

            adapter = TopicsVideosAdapter(activity as Context,temp , object : TopicsVideosAdapter.OnItemClicked {
                override fun onFeatureContentClicked(categoryItemModel: Feed, position: Int ,reset : Boolean) {
                    // Unpaid users outside the health center go to the payment screen for any tap.
                    // Otherwise articles open ArticleFragment, a reset restores the default
                    // header, and any other item is shown in the header with the scroller moved
                    // back to the top.
                    if (!TelteriaApplication.isPaid && !isFromHealthCenter) {
                        openPaymentScreen()
                    } else {
                        val bundle = Bundle()

                        if (categoryItemModel.typeInt == Feed.TYPE_ARTICLE || categoryItemModel.typeInt == Feed.TYPE_ARTICLE_IMAGE) {
                            bundle.putSerializable("post", categoryItemModel as Serializable)
                            bundle.putSerializable("isEntity", "" as Serializable)
                            bundle.putSerializable("CategoryId", topicModel.id as Serializable?)
                            bundle.putSerializable("isFromDescribe", true as Serializable)
                            (activity as BaseActivity).addFullScreenFragment(ArticleFragment(), bundle)
                        } else if (reset) {
                                bindTopicData()
                        } else {
                            selectedVideo=position
                            // temp and data hold the same items in the same order when this
                            // adapter is built, so one position indexes both inside
                            // bindVideoDetails.
                            bindVideoDetails(temp,position,prescriptionModel,relesNote,doctorImage,doctorId,doctorName)
                            val scrollTo =requireView().findViewById<NestedScrollView>(R.id.scroller)
                            scrollTo?.smoothScrollTo(0, 0)
                        }
                    }
                }

                // Unfavoriting always uses the "library" source. Favoriting uses "my-prescription"
                // from the health center and "library" otherwise, and passes the row position to
                // the view model.
                override fun onSavedContentClicked(featureContentModel: Feed, position: Int) {
                    if (featureContentModel.isFavoredByMe) {
                        getFeedViewModel().action(context!!, featureContentModel.id.toString(), FeedViewModel.UN_FAVORITE_ACTION, position ,"library",doctorId,topicModel.id)
                    } else {
                        if(isFromHealthCenter){
                        getFeedViewModel().action(context!!, featureContentModel.id.toString(), FeedViewModel.FAVORITE_ACTION, position ,"my-prescription",doctorId,topicModel.id)
                        }else{
                            getFeedViewModel().action(context!!, featureContentModel.id.toString(), FeedViewModel.FAVORITE_ACTION, position ,"library",doctorId,topicModel.id)
                        }
                    }

                }
            },isFromHealthCenter)
            topicsList!!.layoutManager = LinearLayoutManager(activity as Context)
            topicsList!!.adapter = adapter
            val categories = requireView().findViewById<CustomTextView>(R.id.topics)
            // The count is inserted as a string. For example, 12 items fill the all_topics format
            // with "12".
            categories.text = String.format(getString(R.string.all_topics), data!!.size.toString())

            if(trialVideoObject!=null) {

                if(trialVideoObject?.isFavoredByMe!=null)
                    fillFavoriteValue(trialVideoObject?.isFavoredByMe!!)
                else
                    fillFavoriteValue(false)

                fillNumberOfViews(trialVideoObject?.viewsCount)
                val isLicked=trialVideoObject!!.isLikedByMe
                fillLikeValue(trialVideoObject!!.isLikedByMe)
                requireView().findViewById<LinearLayout>(R.id.likeBtn).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        println("TopicView.bindVideoDetails: clicked")
                        if (requireView().findViewById<LinearLayout>(R.id.likeBtn).tag != null && requireView().findViewById<LinearLayout>(R.id.likeBtn).tag != "un-liked") {
                            getFeedViewModel().action(context!!, trialVideoObject!!.id.toString(), FeedViewModel.UNLIKE_ACTION, 0,"")
                        } else {
                            getFeedViewModel().action(context!!, trialVideoObject!!.id.toString(), FeedViewModel.LIKE_ACTION, 0,"")
                        }
                    }
                })

                requireView().findViewById<LinearLayout>(R.id.favBtn).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        if (trialVideoObject!!.isFavoredByMe) {
                            getFeedViewModel().action(context!!, trialVideoObject!!.id.toString(), FeedViewModel.UN_FAVORITE_ACTION, 0,"library",doctorId,topicModel.id)
                            fillFavoriteValue(false)
                        } else {
                            getFeedViewModel().action(context!!, trialVideoObject!!.id.toString(), FeedViewModel.FAVORITE_ACTION, 0,"library",doctorId,topicModel.id)
                            fillFavoriteValue(true)
                        }
                    }
                })
            }


        }else{
            requireView().findViewById<RelativeLayout>(R.id.lodingLayout).visibility = View.VISIBLE
        }
    }
    /**
     * Marks the content read with the given pocId. Success and failure both call
     * BaseActivity.onNotfiyDataIfRequired, and success also refreshes the selectedVideo row. This
     * overload posts no badge events.
     */
    private fun updateContent(contentId: String, pocId: String, isRead: Boolean) {
        android.util.Log.d("notifyyyyycountScusess", "EnterUpdate//${pocId}")

        getFeedViewModel().updateReadContent(context!!, contentId, pocId, object : FeedCallBack {
            override fun onSuccess() {
                if (selectedVideo !=null)
                adapter?.notifyItemChanged(selectedVideo!!)

                BaseActivity.onNotfiyDataIfRequired()
            }

            override fun onFailed(message: String) {
                android.util.Log.d("notifyyyyycountScusess", "${message}${pocId}")

                BaseActivity.onNotfiyDataIfRequired()
            }
        })
    }
    /**
     * Same request as the String overload, keyed by feed.id, which must be non-null. On success it
     * also posts ArticleDoctorBadge carrying the isRead value captured at call time. When the item
     * was unread, it flags the Feed read and posts DescribeForYouDoctorBadge. For example, a first
     * open with isRead false posts both events, and a later open posts only the article badge with
     * isRead true.
     */
    private fun updateContent(feed: Feed?, pocId: String, isRead: Boolean) {
        android.util.Log.d("notifyyyyycountScusess", "EnterUpdate//${pocId}")

        getFeedViewModel().updateReadContent(context!!, feed?.id!!, pocId, object : FeedCallBack {
            override fun onSuccess() {
                if (selectedVideo !=null)
                adapter?.notifyItemChanged(selectedVideo!!)

                BaseActivity.onNotfiyDataIfRequired()

                // tell the health center screens that this content was opened
                val articleDoctorBadge = ArticleDoctorBadge()
                articleDoctorBadge.isFromDescribe = true
                articleDoctorBadge.isRead = isRead
                EventBus.getDefault().post(articleDoctorBadge)
                if (!isRead) {
                    feed?.isRead = true
                    val describeForYouDoctorBadge = DescribeForYouDoctorBadge()
                    describeForYouDoctorBadge.isRead = true
                    EventBus.getDefault().post(describeForYouDoctorBadge)
                }
            }

            override fun onFailed(message: String) {
                android.util.Log.d("notifyyyyycountScusess", "${message}${pocId}")

                BaseActivity.onNotfiyDataIfRequired()
            }
        })
    }
    /**
     * Pairs with onStop, so deep-link events reach this screen only while it is started. A failed
     * register, such as a second register of the same instance, is printed and ignored.
     */
    override fun onStart() {
        super.onStart()
        try {
            EventBus.getDefault().register(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onStop() {
        super.onStop()
        try {
            EventBus.getDefault().unregister(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * MAIN_ORDERED queues delivery on the main thread without blocking the poster. The screen is
     * closed with a back press first, and the notification is then handed to
     * DeepLinkingNavigationHelper.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    fun onDeepLinkingHealthMainEvent(deepLinkingHealthMainEvent: DeepLinkingHealthMainEvent){
        try {
            this.activity!!.onBackPressed()
            DeepLinkingNavigationHelper.openFromHealthMainCenter(deepLinkingHealthMainEvent.notificationEvent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    /**
     * The text is posted to the view's queue, so it is set on the main thread after the current
     * work. A null count shows "0 " plus the views string. A count of 41 shows "41 " plus the
     * views string.
     */
    private fun fillNumberOfViews(viewsCount: Int?) {
        if (viewsCount == null) {
            requireView().findViewById<CustomTextView>(R.id.viewTxt).post(Runnable {
                requireView().findViewById<CustomTextView>(R.id.viewTxt).text = "0 " + context!!.getString(R.string.views)
            })


        } else {
            requireView().findViewById<CustomTextView>(R.id.viewTxt).post(Runnable {
                requireView().findViewById<CustomTextView>(R.id.viewTxt).text = viewsCount.toString() + " " + context!!.getString(R.string.views)
            })

        }
    }

    /**
     * The icon follows the flag: a filled star when favored, an outline when not. The label is the
     * save string in both cases, and the favTxt tag is set to "save" or "remove".
     */
    fun fillFavoriteValue(favoredByMe: Boolean) {
        if (favoredByMe) {
            requireView().findViewById<ImageView>(R.id.favIcon).setImageResource(R.drawable.ic_star_faved)
            requireView().findViewById<CustomTextView>(R.id.favTxt).text = context!!.getString(R.string.save)
            requireView().findViewById<CustomTextView>(R.id.favTxt).tag = "save"
        } else {
            requireView().findViewById<ImageView>(R.id.favIcon).setImageResource(R.drawable.ic_star_fav)
            requireView().findViewById<CustomTextView>(R.id.favTxt).text = context!!.getString(R.string.save)
            requireView().findViewById<CustomTextView>(R.id.favTxt).tag = "remove"
        }
    }

    /**
     * Besides the icon, this writes the likeBtn tag that the like listeners read to choose between
     * LIKE and UNLIKE.
     */
    fun fillLikeValue(likedByMe: Boolean) {
        if (likedByMe) {
            requireView().findViewById<ImageView>(R.id.likeIcon).setImageResource(R.drawable.ic_liked_icon)
            requireView().findViewById<CustomTextView>(R.id.likeTxt).text = context!!.getString(R.string.like)
            requireView().findViewById<LinearLayout>(R.id.likeBtn).tag = "liked"
        } else {
            requireView().findViewById<ImageView>(R.id.likeIcon).setImageResource(R.drawable.ic_like_icon)
            requireView().findViewById<CustomTextView>(R.id.likeTxt).text = context!!.getString(R.string.like)
            requireView().findViewById<LinearLayout>(R.id.likeBtn).tag = "un-liked"
        }
    }

    /**
     * Makes the item at position the header item and bumps its view count by one locally. For
     * example, 7 becomes 8 and "8 views" is shown. It then sends the read update through the Feed
     * overload of updateContent, which posts the badge events. position must index both allFeeds
     * and data.
     */
    private fun bindVideoDetails(allFeeds: ArrayList<Feed>?, position: Int, model: DoctorContent?,RelesNote : String? ,doctorImage: String?,doctorId : String? ,doctorName : String?) {
        if (allFeeds != null && allFeeds.size >= position && allFeeds[position] != null) {
            val item = allFeeds[position]
            fillLikeValue(item.isLikedByMe)
            currentVideo = item
            isTrialVideo = false
            this.trialVideoObject=this.data!![position]
            val currentViewsCount=item.viewsCount
            this.data!![position].viewsCount=this.data!![position].viewsCount+1
            item.viewsCount=this.data!![position].viewsCount
            this.fillNumberOfViews(this.data!![position].viewsCount)
            updateContent(item, "", item.isRead)


            if (item.isFavoredByMe ) {
                requireView().findViewById<ImageView>(R.id.favIcon).setImageResource(R.drawable.ic_star_faved)
                requireView().findViewById<CustomTextView>(R.id.favTxt).text = context!!.getString(R.string.remove)
            } else {
                requireView().findViewById<ImageView>(R.id.favIcon).setImageResource(R.drawable.ic_star_fav)
                requireView().findViewById<CustomTextView>(R.id.favTxt).text = context!!.getString(R.string.save)
            }


            // The same placeholder is used while loading and on error.
            val options = RequestOptions()
            options.placeholder(R.drawable.image_place_holder_rectangle)
            options.error(R.drawable.image_place_holder_rectangle)

            try {
                // Media without videos shows the media thumbnail, otherwise the first video's
                // thumbnail. An empty videos list throws, and the error is only printed.
                if (item.media != null && item.media!!.videos == null) {
                    Glide.with(activity as Context)
                        .load(item.media!!.thumbnailUrl)
                        .apply(options)
                        .into(videoBackground!!)
                } else if (item.media != null && item.media!!.videos != null) {
                    Glide.with(activity as Context)
                        .load(item.media!!.videos!![0].thumbnailUrl)
                        .apply(options)
                        .into(videoBackground!!)
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
            }


            try {
                // For "medium" or "tips" types, matched case-insensitively, item.data must be an
                // HTML string. It is turned into plain text trimmed of leading and trailing
                // characters at or below a space, and shown as the title. Any failure leaves the
                // previous title.
                if (item.type.equals("medium",false) || item.type.equals("tips",false)) {
                    val bodyTextFromHTML = HtmlUtil.getSpannedFromStringsWithSpans(
                            item.data as String,
                            articleTitle!!,
                            context!!)
                            .toString()
                            .trim { it <= ' ' }
                    articleTitle?.text = bodyTextFromHTML
                } else {
                    articleTitle?.text = item.title
                }
            } catch (ex: java.lang.Exception) {
                ex.printStackTrace()
            }

            articleDescription?.text = item.description

            // Replaces the tag-based like listener with VideoLikeClickListener, built from this
            // fragment, the item and its position.
            requireView().findViewById<LinearLayout>(R.id.likeBtn).setOnClickListener(
                VideoLikeClickListener(this, item, position)
            )

            // fillFavoriteValue runs after the text set above, so its label is what stays on
            // screen.
            fillFavoriteValue(item.isFavoredByMe)
            // Reads data[position] at click time, so the toggle follows whatever list data holds
            // when tapped.
            requireView().findViewById<LinearLayout>(R.id.favBtn).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (data!![position].isFavoredByMe) {
                        getFeedViewModel().action(context!!, data!![position]?.id.toString(), FeedViewModel.UN_FAVORITE_ACTION, position,"library",doctorId,topicModel.id)
                        fillFavoriteValue(false)
                    } else {
                        getFeedViewModel().action(context!!, data!![position]?.id.toString(), FeedViewModel.FAVORITE_ACTION, position,"library",doctorId,topicModel.id)
                        fillFavoriteValue(true)
                    }
                }
            })


        } else {
            // An unavailable position leaves the header unchanged and only prints a line.
            println("TopicView.bindVideoDetails: item not accessable")
        }
    }

}
