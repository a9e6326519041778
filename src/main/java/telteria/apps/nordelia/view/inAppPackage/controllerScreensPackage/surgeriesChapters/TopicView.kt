/*
 * Runs a fragment that shows one topic's video library: a header for a trial video, with like,
 * favourite and view-count controls, and a list of the topic's feeds below it. The arguments
 * supply the topic, the channel and the trial video. onViewCreated binds the header from the trial
 * video, shows any cached topic contents at once, and starts a chargeability request whose result
 * is observed and bound into the list. Picking a video row moves the header to that feed through
 * the shared fields currentVideo, isTrialVideo and selectedVideo, and a reset click moves it back
 * to the trial video. The play button opens whichever one is current, and a premium-upgrade event
 * received while the fragment is started reruns init.
 */
package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.surgeriesChapters

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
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

import java.io.File
import java.io.IOException
import java.io.Serializable

import telteria.apps.nordelia.TelteriaApplication
import telteria.apps.nordelia.R
import telteria.apps.nordelia.utils.CachingUtils
import telteria.apps.nordelia.utils.CustomTextView
import telteria.apps.nordelia.utils.SharedPreferencesUtils
import telteria.apps.nordelia.utils.appStructurePackage.BaseView
import telteria.apps.nordelia.utils.appUtils.GeneralUtils
import telteria.apps.nordelia.utils.appUtils.HtmlUtil
import telteria.apps.nordelia.utils.statisticsUtils.StatisticsManager
import telteria.apps.nordelia.utils.videoUtils.AdModel
import telteria.apps.nordelia.utils.videoUtils.AdsLinkingClick
import telteria.apps.nordelia.utils.videoUtils.DeepLinkingDetails
import telteria.apps.nordelia.utils.videoUtils.VideoGeneralUtils
import telteria.apps.nordelia.view.BaseActivity
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHome.FeedViewModel
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHome.Interface.FeedCallBack
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainPrescription.details.PrescriptionCategoriesViewModel
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainStore.viewHelper.TopicsVideosAdapter
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.posts.ArticleFragment
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.posts.VideoPlayerFragment
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.upgradeToPrimuime.UpgradeToPremiumEvent
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.upgradeToPrimuime.UpgradeToPremiumView
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.video.VideoFragmentView

import nordelia.telteria.net.service.store.models.ApiResult
import nordelia.telteria.net.service.store.models.ChannelModel
import nordelia.telteria.net.service.store.models.Content
import nordelia.telteria.net.service.store.models.Feed
import nordelia.telteria.net.service.store.models.Topic
import nordelia.telteria.net.service.store.response.DoctorContent
import nordelia.telteria.net.service.store.response.MyPrescriptionCategoriesResponse

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class TopicView : BaseView() {

    /**
     * Set by findViews; these fields stay null until onViewCreated has run, so the bind methods
     * must not be called earlier.
     */
    private var topicsList: RecyclerView? = null
    private var articleTitle: TextView? = null
    private var articleDescription: TextView? = null
    private var tagView: TextView? = null
    private var collapsing: CollapsingToolbarLayout? = null
    private var videoBackground: ImageView? = null
    private var videoFragmentView: VideoFragmentView? = null

    /**
     * The lazy argument readers use arguments!!, so the first access throws if the fragment was
     * created without a Bundle. Each value is read once and then cached for the fragment's
     * lifetime.
     */
    private val isChannelProcess : Boolean by lazy {
        arguments!!.getBoolean("isChannelProcess")
    }

    private val isFromHealthCenter : Boolean by lazy {
        arguments!!.getBoolean("isFromHealthCenter")
    }

    private val channelModel : ChannelModel by lazy {
        arguments!!.getSerializable("channel_item") as ChannelModel
    }


    /**
     * The trial video shown in the header by default. init and bindTopicData dereference it with
     * !!, so this screen requires the argument to be present.
     */
    internal val trialVideoObject : Topic? by lazy {
        arguments!!.getSerializable("trail_video_item_key") as Topic?
    }

    /**
     * The topic whose id keys both the cache lookup in loadCache and the chargeability request in
     * checkChargeabilityApi.
     */
    private val topicModel : Feed by lazy {
        arguments!!.getSerializable("topic_item_key") as Feed
    }

    /**
     * Scoped to this fragment, so the same TopicViewModel, and the same apiResult LiveData, is
     * returned each time.
     */
    private val viewModel: TopicViewModel by lazy {
        ViewModelProviders.of(this).get(TopicViewModel::class.java)
    }

    /**
     * Unlike most of the readers above, this one and doctorId use a safe call, so they give null
     * when there are no arguments instead of throwing.
     */
    private val prescriptionModel: DoctorContent? by lazy {
        arguments?.getSerializable("prescriptionsModel") as DoctorContent?
    }
    private val doctorId: String? by lazy {
        arguments?.getSerializable("doctorId") as String?
    }
    private val doctorName: String? by lazy {
        arguments!!.getString("doctorName")
    }
    private val doctorImage: String? by lazy {
        arguments!!.getString("doctorImage")
    }
    private val parentTitle: String? by lazy {
        arguments!!.getString("parentTitle")
    }
    private val relesNote: String? by lazy {
        arguments!!.getString("releseNoteDate")
    }


    /**
     * The list feed currently shown in the header. It is null while the trial video is shown, and
     * the play button reads it only when isTrialVideo is false.
     */
    private var currentVideo : Feed? = null
    /**
     * Adapter position of the last video picked from the list. It is used after a successful read
     * update to refresh that row.
     */
    var selectedVideo : Int? = null
    /**
     * Topic contents from the cache or the API. Its result list backs both the adapter and
     * bindVideoDetails, so changes to a row's view count show in both.
     */
    var data : Content? = null
    /**
     * true while the header shows the trial video. bindTopicData sets it to true and
     * bindVideoDetails sets it to false, and the play button uses it to pick the media to open.
     */
    internal var isTrialVideo = true
    var adapter: TopicsVideosAdapter? = null


    /**
     * These getters call ViewModelProviders on every access, but the provider returns the instance
     * already stored for this fragment, so state is kept between calls.
     */
    private val prescriptionCategoriesViewModel: PrescriptionCategoriesViewModel
        get() = ViewModelProviders.of(this).get(PrescriptionCategoriesViewModel::class.java)
    internal val feedViewModel: FeedViewModel
        get() = ViewModelProviders.of(this).get(FeedViewModel::class.java)

    private  var prescribtion: MyPrescriptionCategoriesResponse? = null


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_topic_libary, container, false)
    }

    /**
     * The order matters. Views are found before init binds them. init shows the loader through
     * checkChargeabilityApi, and loadCache can then hide it again if cached data exists. The
     * observer is attached last, so a response replaces any cached list.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        findViews(view)
        init()

        // Clears the topic-count header. It stays empty until bindListData writes the count from
        // cached or fetched data.
        requireView().findViewById<CustomTextView>(R.id.topics).text = ""
        loadCache()
        viewModel.apiResult.observe(viewLifecycleOwner, object : Observer<ApiResult<Content>>{
            override fun onChanged(result: ApiResult<Content>?) {


                // Treats a missing result or an offline flag as the error path. The error text
                // must then be non-null, because it is read with !!.
                if (viewModel.apiResult.value!!.result == null || (viewModel.apiResult.value != null && viewModel.apiResult.value!!.isOffline)) {
                    requireView().findViewById<AVLoadingIndicatorView>(R.id.gettingChargabilityLoader).visibility = View.GONE

                    val error = viewModel.apiResult.value!!.error!!
                    // A no-internet error is shown only when there is no result to display. For
                    // example, when offline but with a cached result, no alert appears and the
                    // list is still bound below. Any other error is always alerted.
                    if(error == getString(R.string.no_internet_connection)) {
                        if (viewModel.apiResult.value?.result == null) {
                            GeneralUtils.alert(activity!!, error, R.color.alertred).show()
                        }
                    } else {
                        GeneralUtils.alert(activity!!, error, R.color.alertred).show()
                    }

                    // Even on the error path, a result that came with the response, such as
                    // offline data, is still bound into the list.
                    data = viewModel.apiResult.value!!.result
                    if (data != null) {
                        bindListData()
                    }

                } else {
                    // Binds only while the fragment is attached, because bindListData needs
                    // activity and requireView.
                    if(isAdded) {
                        data = viewModel.apiResult.value!!.result

                        requireView().findViewById<AVLoadingIndicatorView>(R.id.gettingChargabilityLoader).visibility = View.GONE

                        bindListData()
                    }
                }

            }
        })

        Handler().postDelayed(ViewCreatedRunnable(this), 100)

    }

    /**
     * Shows cached topic contents before the network answers. With a cache hit the list is bound
     * and the loader hidden; with a miss the loader stays visible until the apiResult observer
     * hides it.
     */
    private fun loadCache() {

        data = CachingUtils.getTopic(activity as Context, topicModel.id!!)
        if(data != null) {
            bindListData()
            requireView().findViewById<AVLoadingIndicatorView>(R.id.gettingChargabilityLoader).visibility = View.GONE
        } else {
            requireView().findViewById<AVLoadingIndicatorView>(R.id.gettingChargabilityLoader).visibility = View.VISIBLE
        }
    }


    private fun findViews(view : View) {
        articleTitle = view.findViewById(R.id.articleTitle)
        articleDescription = view.findViewById(R.id.articleDescription)
        tagView = view.findViewById(R.id.tag)
        collapsing = view.findViewById(R.id.collapsing)
        videoBackground = view.findViewById(R.id.videoBackground)
        topicsList = view.findViewById(R.id.topicsList)
    }

    /**
     * Sets the play button's background drawable. Because init calls it, it runs again on each
     * premium refresh.
     */
    private fun handleIsChannelProcess() {
        // change the play icon
        requireView().findViewById<ImageView>(R.id.play_button)!!.setBackgroundResource(R.drawable.play_video)

    }

    private fun addVideoFragment() {

        val TAG_FRAGMENT = VideoFragmentView::class.java.name
        var fragmentArguments = Bundle()
        var list = getTestAdsVideoList()
        var videoUrl = "https://player.vimeo.com/external/156196762.m3u8?s=YOUR_SIGNATURE&oauth2_token_id=YOUR_TOKEN_ID"

        fragmentArguments.putSerializable("adsList", list)
        fragmentArguments.putSerializable("videoUrl", videoUrl)
        fragmentArguments.putString("videoName", "Introduction Video")
        fragmentArguments.putString("videoId", "0")

        videoFragmentView = Fragment.instantiate(context!!, TAG_FRAGMENT, fragmentArguments) as VideoFragmentView

        if (videoFragmentView != null) {
            videoFragmentView!!.retainInstance = true
            val fragmentTransaction = childFragmentManager.beginTransaction()
            fragmentTransaction.add(R.id.video_container, videoFragmentView as Fragment, TAG_FRAGMENT)
            fragmentTransaction.commit()
            childFragmentManager.executePendingTransactions()
        }

        try {
            videoFragmentView!!.adsLinkingClick = object : AdsLinkingClick() {
                override fun onDeepLinkingProceeded(adModel: AdModel?) {
                    ((activity as BaseActivity).addOrUpdateFullScreenFragment(ChaptersView() as BaseView, Bundle()) as ChaptersView).updateContent()
                }

                override fun onVideoStop() {

                }
            }
        } catch (e : Exception) {
            e.printStackTrace()
        }

    }

    private fun getTestAdsVideoList(): Serializable {
        var list = ArrayList<AdModel>()

        var file : File? = null
        try
        {
            // copy the bundled sample ad into the app's files directory
            val `is` = context!!.getAssets().open("1.mp4")
            val outFile = File(context!!.filesDir, "1.mp4")
            VideoGeneralUtils.copyFile(`is`, outFile)
            file = outFile

        }
        catch (e: IOException)
        {
            Log.e("tag", "Failed to copy asset file: 4", e)
        }

        var adModel  = AdModel()
        adModel.adPosition = 20000000
        adModel.canBeSkippedAfter = 3
        adModel.adsUri = Uri.fromFile(file)
        adModel.isSkippable = true
        adModel.positionPercentageFromTheSourceVideo = 20.toDouble()
        adModel.duration = 10
        var deepLinkingDetails = DeepLinkingDetails("1190",null,"deepLinking","إشترك بقناة النوبة القلبية")
        adModel.deepLinkingDetails = deepLinkingDetails
        list.add(adModel)

        return list
    }

    /**
     * Binds the whole header and all its click handlers. It is called from onViewCreated and again
     * by isNeedRefersh, so every call resets the header to the trial video and sends another
     * chargeability request.
     */
    private fun init() {

        if(trialVideoObject != null) {
            bindTrialDetails(trialVideoObject!!)
        }
        bindTopicData()
        checkChargeabilityApi(topicModel.id)
        handleIsChannelProcess()
        handlePlayClickingProcess()

        requireView().findViewById<CustomTextView>(R.id.txt_title).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.categroyParent).visibility = View.VISIBLE
        requireView().findViewById<View>(R.id.divider).visibility = View.GONE

        // When the topic has a title, its first media image is loaded into the category avatar.
        // This expects media.images to hold at least one entry.
        if (topicModel?.title != null) {

            requireView().findViewById<CustomTextView>(R.id.categoryTitle).text = topicModel.title
            requireView().findViewById<CustomTextView>(R.id.txt_title).text = channelModel.title
            Glide.with(context!!).load(topicModel.media?.images!![0].url).into(requireView().findViewById<CircleImageView>(R.id.categoryImage))
        }

        // The paid flag picks the header controls: paid users get the play button and the action
        // row, and others get only the lock icon, which leads to the upgrade screen.
        if(TelteriaApplication.isPaid) {
            requireView().findViewById<RelativeLayout>(R.id.actionLayout).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.play_button).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.lock).visibility = View.GONE
        } else {
            requireView().findViewById<ImageView>(R.id.play_button).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.lock).visibility = View.VISIBLE
            requireView().findViewById<RelativeLayout>(R.id.actionLayout).visibility = View.GONE
        }

        // Written right away, but fillNumberOfViews below posts a replacement text, and that text
        // wins once the posted runnable runs.
        requireView().findViewById<CustomTextView>(R.id.viewTxt).text = "${trialVideoObject?.viewsCount} ${context!!.getString(R.string.views)}"

        requireView().findViewById<ImageView>(R.id.lock).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {

                // The upgrade screen gets a boolean flag in its Bundle only when the user is not
                // paid and the stored payment source type equals one specific value. In every
                // other case it opens with an empty Bundle.
                val sourceType = SharedPreferencesUtils.getInstance().getStringValue("app_payment_source_type", "")

                if(TelteriaApplication.isPaid || sourceType != "zain-iraq") {
                    (activity as BaseActivity).addFullScreenFragment(UpgradeToPremiumView() as BaseView, Bundle())
                } else {
                    val fragmentManager = UpgradeToPremiumView()
                    val bundle = Bundle()

                    bundle.putBoolean("isZain", true)
                    (activity as BaseActivity).addFullScreenFragment(fragmentManager as BaseView, bundle)

                }

            }
        })

        fillNumberOfViews(trialVideoObject!!.viewsCount)
        fillFavoriteValue(trialVideoObject!!.isFavoredByMe)
        // Toggles the trial video's favourite state from its isFavoredByMe value, with source type
        // "library" and this topic's id as category. The star is redrawn at once, without waiting
        // for the request.
        requireView().findViewById<LinearLayout>(R.id.favBtn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (trialVideoObject!!.isFavoredByMe == true) {
                    feedViewModel.action(context!!, trialVideoObject!!.id.toString(), FeedViewModel.UN_FAVORITE_ACTION, position = 0, sourceType = "library",pocId = doctorId ,categoryId = topicModel.id)
                    fillFavoriteValue(false)
                } else {
                    feedViewModel.action(context!!, trialVideoObject?.id.toString(), FeedViewModel.FAVORITE_ACTION, position  = 0,sourceType = "library",pocId = doctorId,categoryId = topicModel.id)
                    fillFavoriteValue(true)
                }
            }
        })
    }

    /**
     * Both branches post to the view's queue, so the text is set on a later UI pass. A null count
     * shows as 0, and for example 57 shows as "57" followed by the views string.
     */
    private fun fillNumberOfViews(viewsCount: Int?) {
        if (viewsCount == null) {
            requireView().findViewById<CustomTextView>(R.id.viewTxt).post(object : Runnable {
                override fun run() {
                    requireView().findViewById<CustomTextView>(R.id.viewTxt).text = "0 ${context!!.getString(R.string.views)}"
                }
            })
        } else {
            requireView().findViewById<CustomTextView>(R.id.viewTxt).post(object : Runnable {
                override fun run() {
                    requireView().findViewById<CustomTextView>(R.id.viewTxt).text = "$viewsCount ${context!!.getString(R.string.views)}"
                }
            })
        }
    }

    /**
     * Swaps the star icon and sets the favourite text's tag to "save" or "remove" according to the
     * state passed in.
     */
    internal fun fillFavoriteValue(favoredByMe : Boolean) {
        if (favoredByMe) {
            requireView().findViewById<ImageView>(R.id.favIcon).setImageResource(R.drawable.ic_star_faved)
            requireView().findViewById<CustomTextView>(R.id.favTxt).setText(context!!.getString(R.string.save))
            requireView().findViewById<CustomTextView>(R.id.favTxt).setTag("save")
        } else {
            requireView().findViewById<ImageView>(R.id.favIcon).setImageResource(R.drawable.ic_star_fav)
            requireView().findViewById<CustomTextView>(R.id.favTxt).setText(context!!.getString(R.string.save))
            requireView().findViewById<CustomTextView>(R.id.favTxt).setTag("remove")
        }
    }

    /**
     * On click, the trial video's media goes to VideoPlayerFragment under the key "videoObject"
     * while isTrialVideo is true; otherwise currentVideo's media is used. Either way a read update
     * is sent before the player opens. Any exception is printed and the click does nothing
     * further.
     */
    private fun handlePlayClickingProcess() {

        requireView().findViewById<ImageView>(R.id.play_button).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                try {
                    println("TopicView.handlePlayClickingProcess: play the video...")
                    if(isTrialVideo) {
                        // Only trial-video plays are reported to StatisticsManager.
                        StatisticsManager.onTrialVideoOpened(trialVideoObject!!, activity!!)
                        val bundle = Bundle()
                        bundle.putSerializable("videoObject", trialVideoObject!!.media)
                        updateContent(trialVideoObject!!.id!!,"",trialVideoObject!!.isRead)
                        (activity as BaseActivity).addFullScreenFragmentNotBase(VideoPlayerFragment() as Fragment, bundle)
                    }else{
                        val bundle = Bundle()
                        bundle.putSerializable("videoObject", currentVideo!!.media)
                        updateContent(trialVideoObject!!.id!!,"",currentVideo!!.isRead)
                        (activity as BaseActivity).addFullScreenFragmentNotBase(VideoPlayerFragment() as Fragment, bundle)

                    }
                } catch (e : Exception) {
                    e.printStackTrace()
                }

            }
        })

    }

    /**
     * Resets the header to the trial video: title, description, tags, thumbnail, favourite, views
     * and like state. Clearing currentVideo and setting isTrialVideo makes the play button open
     * the trial video again. The adapter's reset click calls this.
     */
    private fun bindTopicData() {

        if (topicModel != null ) {
            articleTitle?.text = trialVideoObject?.title
            articleDescription!!.text = trialVideoObject?.description
            tagView!!.text = "#${topicModel.title} #${channelModel!!.title}"

            // The thumbnail is taken from the first entry of the video list, so the list must not
            // be empty. Failures are caught and the previous image is kept.
            if(trialVideoObject!!.media != null && trialVideoObject!!.media!!.videos != null) {
                try {
                    if(videoBackground != null) {
                        Glide.with(activity!!).load(trialVideoObject!!.media!!.videos!![0].thumbnailUrl).into(videoBackground!!)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            isTrialVideo = true
            currentVideo  = null

            if (trialVideoObject?.isFavoredByMe != null) {
                fillFavoriteValue(trialVideoObject?.isFavoredByMe!!)
            } else {
                fillFavoriteValue(false)
            }
            fillNumberOfViews(trialVideoObject?.viewsCount)

            /// update like
            fillLikeValue(trialVideoObject!!.isLikedByMe)
            requireView().findViewById<LinearLayout>(R.id.likeBtn).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    println("TopicView.bindVideoDetails: clicked")
                    // The like state is read from the button tag that fillLikeValue writes. A null
                    // tag or "un-liked" sends LIKE_ACTION, and any other tag sends UNLIKE_ACTION,
                    // both for position 0.
                    if(requireView().findViewById<LinearLayout>(R.id.likeBtn).tag != null && requireView().findViewById<LinearLayout>(R.id.likeBtn).tag != "un-liked") {
                        feedViewModel.action(context!!,trialVideoObject!!.id.toString(),FeedViewModel.UNLIKE_ACTION,0,"")
                    } else {
                        feedViewModel.action(context!!,trialVideoObject!!.id.toString(),FeedViewModel.LIKE_ACTION,0,"")
                    }
                }
            })

        }
    }



    /**
     * Loads the first video's thumbnail into the background. Any null media, null or empty video
     * list, or missing view is caught and only printed.
     */
    private fun bindTrialDetails(data: Topic) {
        try {
            Glide.with(activity!!).load(data.media!!.videos!![0].thumbnailUrl).into(videoBackground!!)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Shows the loader and starts the request. Its result arrives through viewModel.apiResult,
     * whose observer in onViewCreated hides the loader again. A null id throws here.
     */
    private fun checkChargeabilityApi(id : String?) {
        println("TopicView.checkChargeabilityApi")
        requireView().findViewById<AVLoadingIndicatorView>(R.id.gettingChargabilityLoader).visibility = View.VISIBLE
        viewModel.checkChargeabilityApi(activity!!, id!!)
    }

    /**
     * Uses the same rule as the lock icon: the upgrade screen gets the extra boolean flag only for
     * an unpaid user whose stored payment source type matches the one specific value.
     */
    private fun  openPaymentScreen(){
        val sourceType = SharedPreferencesUtils.getInstance().getStringValue("app_payment_source_type", "")

        if(TelteriaApplication.isPaid || sourceType != "zain-iraq") {
            (activity as BaseActivity).addFullScreenFragment(UpgradeToPremiumView() as BaseView, Bundle())
        } else {
            val fragmentManager = UpgradeToPremiumView()
            val bundle = Bundle()

            bundle.putBoolean("isZain", true)
            (activity as BaseActivity).addFullScreenFragment(fragmentManager as BaseView, bundle)

        }
    }

    /**
     * Called for cached data and again for each API result, so every call builds a new adapter and
     * replaces the old one. The adapter holds the same result list that bindVideoDetails later
     * changes.
     */
    private fun bindListData() {
        adapter = TopicsVideosAdapter(activity!!, data!!.result, object : TopicsVideosAdapter.OnItemClicked {
            override fun onFeatureContentClicked(categoryItemModel: Feed, position: Int,isReset : Boolean)
            {
                // Unpaid users who did not come from the health center are sent to the payment
                // screen instead of the content.
                if(!(TelteriaApplication.isPaid || isFromHealthCenter)){
                    openPaymentScreen()
                }else {
                    var bundle = Bundle()
                    // Articles of either article type open in ArticleFragment. All other types are
                    // treated as videos and shown in this screen's header.
                    if (categoryItemModel.typeInt == Feed.TYPE_ARTICLE || categoryItemModel.typeInt == Feed.TYPE_ARTICLE_IMAGE) {
                        bundle.putSerializable("post", categoryItemModel)
                        bundle.putSerializable("isEntity", "")
                        bundle.putSerializable("isFromDescribe", false)
                        (activity as BaseActivity).addFullScreenFragment(ArticleFragment() as BaseView, bundle)
                    } else {
                        println("TopicView.onFeatureContentClicked:  clicked....")
                        // A reset click returns the header to the trial video. A normal click
                        // records the position so later read updates can refresh that row, then
                        // binds the feed and scrolls back to the top.
                        if (isReset) {
                            bindTopicData()
                        } else {
                            selectedVideo = position
                            bindVideoDetails(allFeeds = data!!.result, position = position,prescriptionModel = prescriptionModel,doctorId = doctorId,doctorImage = doctorImage,doctorName = doctorName,relesNote = relesNote)
                            requireView().findViewById<NestedScrollView>(R.id.scroller)?.smoothScrollTo(0,0)

                        }
                    }
                }
            }

            override fun onSavedContentClicked(featureContentModel: Feed, position: Int) {
                // Un-favouriting always uses source type "library". Favouriting uses
                // "my-prescription" when the screen was opened from the health center and
                // "library" otherwise.
                if (featureContentModel.isFavoredByMe == true) {
                    feedViewModel.action(context!!, featureContentModel.id.toString(), FeedViewModel.UN_FAVORITE_ACTION, position = position, sourceType = "library", pocId = doctorId, categoryId = topicModel.id)
                } else {

                    if (isFromHealthCenter) {
                        feedViewModel.action(context!!, featureContentModel.id.toString(), FeedViewModel.FAVORITE_ACTION, position = position, sourceType = "my-prescription", pocId = doctorId, categoryId = topicModel.id)
                    } else {
                        feedViewModel.action(context!!, featureContentModel.id.toString(), FeedViewModel.FAVORITE_ACTION, position = position,sourceType = "library",pocId = doctorId,categoryId = topicModel.id)
                    }
                }
            }
        },isFromHealthCenter)
        topicsList!!.layoutManager = LinearLayoutManager(activity!!)
        topicsList!!.adapter = adapter

        // Fills the all_topics format string with the item count. For example, 12 results put "12"
        // into the template.
        requireView().findViewById<CustomTextView>(R.id.topics).text = String.format(getString(R.string.all_topics),data!!.result.size.toString())

        requireView().findViewById<FrameLayout>(R.id.close_view).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                activity!!.onBackPressed()
            }
        })

    }

    inner class ViewCreatedRunnable(private val cls: TopicView) : Runnable {
        override fun run() {


        }
    }

    /**
     * Callback for read updates sent from bindVideoDetails. On success the selected row is redrawn
     * as read through updateReadItem, and BaseActivity is asked to refresh its data. A failure is
     * ignored.
     */
    inner class UpdateContentCallback(
        private val isFromDescribe: Boolean?,
        private val isRead: Boolean,
        private val localItem: Feed?
    ) : FeedCallBack {
        override fun onSuccess() {

            if (selectedVideo != null && adapter != null) {
                adapter!!.updateReadItem(selectedVideo!!)
            }
            BaseActivity.onNotfiyDataIfRequired()
        }

        override fun onFailed(message: String) {

        }
    }

    /**
     * Like handler for a video picked from the list. It reads the same "liked" / "un-liked" tag
     * rule as the trial video's handler, but sends the row's position with the action.
     */
    class LikeClickListener(
        private val topicView: TopicView,
        private val feed: Feed,
        private val position: Int
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            val likeBtn = topicView.requireView().findViewById<LinearLayout>(R.id.likeBtn)
            if (likeBtn.tag != null && likeBtn.tag != "un-liked") {
                topicView.feedViewModel.action(topicView.context!!, feed.id.toString(), FeedViewModel.UNLIKE_ACTION, position, "")
            } else {
                topicView.feedViewModel.action(topicView.context!!, feed.id.toString(), FeedViewModel.LIKE_ACTION, position, "")
            }
        }
    }


    /**
     * Both the feed and its id must be non-null, because the id is read with !!. The result is
     * handled by UpdateContentCallback.
     */
    private fun updateContent(feed : Feed?, pocID : String, isFromDescribe: Boolean?,isRead :Boolean) {
        val id: String = feed?.id!!
        feedViewModel.updateReadContent(context!!, id, pocID,UpdateContentCallback(isFromDescribe,isRead,feed))
    }


    /**
     * Moves the header to the feed at the given position in the list, sends a read update, and
     * rebinds the like and favourite handlers to that feed. Indexes outside the list take the else
     * branch only when the guard catches them.
     */
    private fun bindVideoDetails(allFeeds : ArrayList<Feed>?, position : Int,prescriptionModel: DoctorContent?, relesNote: String?, doctorImage: String?, doctorId: String?, doctorName: String?) {
        if (allFeeds!=null && allFeeds.size >= position && allFeeds[position] !=null){
            var feed = allFeeds[position]!!

            fillLikeValue(feed!!.isLikedByMe)
            currentVideo = feed

            isTrialVideo = false

            feed.viewsCount!!
            // Adds one view locally each time the row is selected, and the feed then takes the new
            // value. For example, a feed at 41 views shows 42 right away. No server count is read
            // here.
            data!!.result[position].viewsCount = data!!.result[position].viewsCount+1
            feed.viewsCount = data!!.result[position].viewsCount
            fillNumberOfViews(data!!.result[position].viewsCount)

            updateContent(feed, pocID = "",isFromDescribe = false,feed!!.isRead)
            if (feed.isFavoredByMe == true) {
                requireView().findViewById<ImageView>(R.id.favIcon).setImageResource(R.drawable.ic_star_faved)
                requireView().findViewById<CustomTextView>(R.id.favTxt).setText(context!!.getString(R.string.remove))
            } else {
                requireView().findViewById<ImageView>(R.id.favIcon).setImageResource(R.drawable.ic_star_fav)
                requireView().findViewById<CustomTextView>(R.id.favTxt).setText(context!!.getString(R.string.save))
            }

            var options = RequestOptions()
            options.placeholder(R.drawable.image_place_holder_rectangle)
            options.error(R.drawable.image_place_holder_rectangle)
            try {
                // Feeds with media but no video list use the media's own thumbnail, while video
                // feeds use the first video's thumbnail. The placeholder is shown while loading
                // and on error.
                if ((currentVideo!!.media != null && currentVideo!!.media!!.videos == null)) {
                    Glide.with(activity!!).load(currentVideo!!.media!!.thumbnailUrl).apply(options).into(videoBackground!!)
                } else if (currentVideo!!.media !=null && currentVideo!!.media!!.videos != null) {
                    Glide.with(activity!!).load(currentVideo!!.media!!.videos!![0].thumbnailUrl).apply(options).into(videoBackground!!)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            try {

                // For "medium" and "tips" types, compared case-sensitively, the title comes from
                // feed.data. It is cast to String, rendered through HtmlUtil, and turned back into
                // plain text. Other types use feed.title.
                if (feed.type.equals("medium",ignoreCase = false) || feed.type.equals("tips",ignoreCase = false)) {
                    var articleTitleText = feed.data as String
                    if(articleTitleText != null) {
                        articleTitleText = HtmlUtil.getSpannedFromStringsWithSpans(articleTitleText,articleTitle!!,context!!).toString()

                        // trim leading and trailing whitespace and control characters
                        var start = 0
                        var end = articleTitleText.length - 1

                        var startFlag = false

                        // Trims every character up to and including the space from both ends.
                        // start moves forward until it reaches a visible character, then end moves
                        // back. For example, "  Hi\n" gives start 2 and end 3, so the result is
                        // "Hi". An all-blank string leaves start past end, which gives an empty
                        // string.
                        while (start <= end) {

                            val charAtStart : Char = articleTitleText[if (startFlag) end else start]
                            var curc = if (charAtStart > ' ') false else true

                            if (!startFlag) {
                                if (!curc) {
                                    startFlag = true
                                } else {
                                    start++
                                }
                            } else {
                                if (!curc) {
                                    break
                                }
                                end--
                            }
                        }
                        val trimmedText: String = articleTitleText.subSequence(start, end + 1).toString()

                        articleTitle?.text = trimmedText
                    }
                } else {
                    articleTitle?.text = feed!!.title
                }
            } catch (e : Exception) {
                e.printStackTrace()
            }
            articleDescription?.text = feed!!.description
            requireView().findViewById<LinearLayout>(R.id.likeBtn).setOnClickListener(LikeClickListener(this, feed, position))
            // isFavoredByMe must be non-null here, because it is read with !!.
            fillFavoriteValue(feed.isFavoredByMe!!)
            requireView().findViewById<LinearLayout>(R.id.favBtn).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Reads the favourite state from the shared list at click time, so it follows
                    // changes made to that row after this binding.
                    if (data!!.result[position].isFavoredByMe == true) {
                        feedViewModel.action(context!!, data!!.result[position]?.id.toString(), FeedViewModel.UN_FAVORITE_ACTION, position = position,sourceType = "library",pocId = doctorId,categoryId = topicModel.id)
                        fillFavoriteValue(false)
                    } else {
                        feedViewModel.action(context!!, data!!.result[position]?.id.toString(), FeedViewModel.FAVORITE_ACTION, position = position,sourceType = "library",pocId = doctorId,categoryId = topicModel.id)
                        fillFavoriteValue(true)
                    }
                }
            })
        }else{
            println("TopicView.bindVideoDetails: item not accessable")
        }
    }

    /**
     * Sets the like icon and stores "liked" or "un-liked" in the like button's tag. Both like
     * click handlers decide between like and unlike from that tag.
     */
    internal fun fillLikeValue(likedByMe : Boolean) {
        if (likedByMe) {
            requireView().findViewById<ImageView>(R.id.likeIcon).setImageResource(R.drawable.ic_liked_icon)
            requireView().findViewById<CustomTextView>(R.id.likeTxt).setText(context!!.getString(R.string.like))
            requireView().findViewById<LinearLayout>(R.id.likeBtn).setTag("liked")
        } else {
            requireView().findViewById<ImageView>(R.id.likeIcon).setImageResource(R.drawable.ic_like_icon)
            requireView().findViewById<CustomTextView>(R.id.likeTxt).setText(context!!.getString(R.string.like))
            requireView().findViewById<LinearLayout>(R.id.likeBtn).setTag("un-liked")

        }
    }

    /**
     * Sends a read update for the played content. On success the selected row is redrawn.
     * BaseActivity is asked to refresh its data on both success and failure.
     */
    private fun updateContent(contentId: String,pocID:String,isRead :Boolean) {
        Log.d("notifyyyyycountScusess","EnterUpdate//" + pocID)

        feedViewModel.updateReadContent(context!!, contentId, pocID,object : FeedCallBack {
            override fun onSuccess() {


                if (selectedVideo!= null)
                {
                    if (adapter != null)
                        adapter!!.notifyItemChanged(selectedVideo!!)
                }
                BaseActivity.onNotfiyDataIfRequired()
            }
            override fun onFailed(message: String) {
                Log.d("notifyyyyycountScusess",message + pocID)
                BaseActivity.onNotfiyDataIfRequired()
            }
        })
    }

    /**
     * Registering only between onStart and onStop means upgrade events are delivered only while
     * the fragment is started.
     */
    override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Runs on the main thread after an upgrade event and reruns init, so the paid state picks the
     * header controls again. This also resets the header to the trial video and sends a new
     * chargeability request. Exceptions are printed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun isNeedRefersh(upgradeToPremiumEvent: UpgradeToPremiumEvent){

        try {
            init()
        }catch (e:Exception){e.printStackTrace()}
    }
}
