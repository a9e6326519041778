/*
 * A screen that shows one channel's trailer video and a two-column grid of its topics. The grid
 * lists either sub-categories or, when the "isFromHealthCenter" argument is set, a doctor's
 * prescription categories. onViewCreated registers LiveData observers on three fragment-scoped
 * view models, binds any cached list and trailer, and then calls init(), which fills the header,
 * sends the network requests and wires the click listeners. Network results arrive only through
 * the observers, which show error alerts and rebind the list and trailer. Tapping a topic opens
 * TopicViewHealthCenter with a bundle built from this screen's arguments, and tapping play opens
 * VideoPlayerFragment and records the trailer as read.
 */
package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHealthCenter.healthCenterDetails

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.google.android.material.appbar.AppBarLayout

import de.hdodenhof.circleimageview.CircleImageView

import kotlin.math.abs

import telteria.apps.nordelia.R
import telteria.apps.nordelia.utils.CachingUtils
import telteria.apps.nordelia.utils.CustomTextView
import telteria.apps.nordelia.utils.CustomTextViewBold
import telteria.apps.nordelia.utils.appStructurePackage.ALayoutableView
import telteria.apps.nordelia.utils.appStructurePackage.BaseView
import telteria.apps.nordelia.utils.appUtils.GeneralUtils
import telteria.apps.nordelia.utils.statisticsUtils.StatisticsManager
import telteria.apps.nordelia.view.BaseActivity
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHome.FeedViewModel
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHome.Interface.FeedCallBack
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainPrescription.details.PrescriptionCategoriesViewModel
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainStore.viewHelper.FeatureContentRecyclerAdapter
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.posts.VideoPlayerFragment
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.surgeriesChapters.ChaptersViewModel
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.surgeriesChapters.TopicViewHealthCenter

import nordelia.telteria.net.service.store.models.ApiResult
import nordelia.telteria.net.service.store.models.ChannelModel
import nordelia.telteria.net.service.store.models.Feed
import nordelia.telteria.net.service.store.models.Topic
import nordelia.telteria.net.service.store.response.CategoryItemResponse
import nordelia.telteria.net.service.store.response.DoctorContent
import nordelia.telteria.net.service.store.response.MyPrescriptionCategoriesResponse

@ALayoutableView(layoutId = R.layout.fragment_topic_view2)
class ChaptersViewHealthCenter : BaseView() {
    /**
     * Replaced by a new instance each time a non-empty list is bound, from the cache or the
     * network.
     */
    var adapter : FeatureContentRecyclerAdapter? = null
    /**
     * Last sub-category response, from the cache or from the observer; the observer overwrites it
     * even with a null result.
     */
    private var data: CategoryItemResponse? = null
    /**
     * Last prescription-category response, used only when the screen is opened from the health
     * center.
     */
    private var prescribtion: MyPrescriptionCategoriesResponse? = null

    /**
     * Trailer topic used by the play button and forwarded to every opened topic; it stays null
     * until the cache or the network supplies it.
     */
    private var trialVideoObject : Topic? = null
    /**
     * Page sent with the prescription request; the post-increment in getMyPrescribtion sends 1
     * first, then 2 if the view is created again.
     */
    private var page: Int = 1

    override fun onStart() {
        super.onStart()
        println("ChaptersView.onStart")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        println("ChaptersView.onCreate")
    }

    /**
     * The scroll-to-top runs 1000 ms later. It is skipped if the view has been destroyed by
     * then.
     */
    fun updateContent() {
        // The public no-argument overload only scrolls; the private three-argument overload near
        // the end records read state.
        println("ChaptersView.updateContent")
        // Handler() binds to the calling thread's Looper, so this must be called from a thread
        // that has one, such as the main thread.
        Handler().postDelayed({
            this@ChaptersViewHealthCenter.view
                ?.findViewById<NestedScrollView>(R.id.scroller)?.scrollTo(0, 0)
        }, 1000)
    }

    /**
     * Read on first use; the !! throws if the fragment has no arguments, and nearly every request
     * needs channelModel.id or videoContentId.
     */
    private val channelModel : ChannelModel by lazy { this@ChaptersViewHealthCenter.arguments!!.getSerializable("channel_item") as ChannelModel }
    /**
     * Bundle.getBoolean returns false when the key is absent, so a missing flag selects the
     * sub-category path.
     */
    private val isChannelProcess : Boolean by lazy { this@ChaptersViewHealthCenter.arguments!!.getBoolean("isChannelsProcess")  }
    private val parentTitle : String? by lazy { this@ChaptersViewHealthCenter.arguments!!.getSerializable("parent_tag_key") as String?}
    private val isFromHealthCenter : Boolean by lazy { this@ChaptersViewHealthCenter.arguments!!.getBoolean("isFromHealthCenter")  }
    //Doctor prescriptions model
    private val prescriptionModel: DoctorContent? by lazy { this@ChaptersViewHealthCenter.arguments?.getSerializable("prescriptionsModel")as DoctorContent? }
    /**
     * Required by getMyPrescribtion, which applies !! to it, so the health-center path needs this
     * argument.
     */
    private val doctorId: String? by lazy { this@ChaptersViewHealthCenter.arguments?.getSerializable("doctorId")as String? }
    /**
     * This and the next two values are only forwarded to the topic screen.
     */
    private val doctorName: String? by lazy { this@ChaptersViewHealthCenter.arguments!!.getString("doctorName") }
    private val doctorImage: String? by lazy { this@ChaptersViewHealthCenter.arguments!!.getString("doctorImage") }
    private val relesNote: String? by lazy { this@ChaptersViewHealthCenter.arguments!!.getString("releseNoteDate") }


    /**
     * Each access asks the provider again, but the provider returns the same instance for this
     * fragment and class, so state survives between calls.
     */
    private val feedViewModel: FeedViewModel
        get() {
            return ViewModelProviders.of(this).get(FeedViewModel::class.java)
        }

    private val viewModel: ChaptersViewModel
        get() {
            return ViewModelProviders.of(this).get(ChaptersViewModel::class.java)
        }
    private val prescriptionCategoriesViewModel: PrescriptionCategoriesViewModel
        get() {
            return ViewModelProviders.of(this).get(PrescriptionCategoriesViewModel::class.java)
        }

    /**
     * Observers are registered before init() sends any request, so no result is missed. The cached
     * list of the kind init() requests and the trailer are bound first to fill the screen, and
     * fresh results from the network then overwrite them.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initObserver()
        initObserverHealthCenter()
        if (isFromHealthCenter) loadCachedDatapPrescribtion() else loadCachedData()
        init()

    }

    /**
     * The observers use the fragment as lifecycle owner and read the current value from the
     * LiveData rather than from the lambda argument.
     */
    fun initObserver(){
        // Sub-categories, requested when the screen is not opened from the health center. An
        // error is alerted as for the prescriptions below, and a cached result is still bound.
        viewModel.apiResult.observe(this , Observer<ApiResult<CategoryItemResponse>>{
            // The observer only fires after a value is posted, so the !! relies on a value
            // existing; a null error means the request succeeded.
            val message = viewModel.apiResult.value!!.error
            if (isAdded) {
                // For example, a no-internet error that comes with a cached result shows no alert
                // and the cached list is bound, while any other error always alerts.
                if (message != null && (message != getString(R.string.no_internet_connection) || viewModel.apiResult.value?.result == null)) {
                    GeneralUtils.alert(activity!!, message, R.color.alertred).show()
                }
                // A null result reaches bindOthersList, which then clears the topic count text.
                this.data = viewModel.apiResult.value?.result
                bindOthersList(this.data)
            }
        })
        viewModel.trailerVideoResult.observe(this , Observer<ApiResult<Topic>>{
            // Success path: a result that exists and is not marked offline.
            if (viewModel.trailerVideoResult.value!!.result != null &&
                viewModel.trailerVideoResult.value?.isOffline !=  true ){
                trialVideoObject = viewModel.trailerVideoResult.value?.result!!
                bindTrialDetails(viewModel.trailerVideoResult.value!!.result!!)
                // The title is set here because bindChannelData ran before the trailer was known
                // and may have shown an empty title.
                requireView().findViewById<CustomTextViewBold>(R.id.article_title).setText(viewModel.trailerVideoResult.value!!.result!!.title)

            }else{
                // OFFLINE

                val message = viewModel.trailerVideoResult.value!!.error!!

                if (message == getString(R.string.no_internet_connection)){
                    //here means no data at all in the cache > show message
                    if (viewModel.trailerVideoResult.value?.result == null){
                        GeneralUtils.alert(activity!!,message, R.color.alertred).show()
                    }
                }else{
                    GeneralUtils.alert(activity!!,message, R.color.alertred).show()
                }
                // A cached trailer delivered with an error is still bound, but unlike the success
                // path the title is not updated.
                trialVideoObject = viewModel.trailerVideoResult.value?.result
                if (trialVideoObject != null) {
                    bindTrialDetails(viewModel.trailerVideoResult.value!!.result!!)
                }

            }
        })
    }
    /**
     * Mirrors the trailer observer's pattern for the prescription-category result and stores it in
     * prescribtion.
     */
    private fun initObserverHealthCenter(){
        prescriptionCategoriesViewModel.apiResult.observe(this , Observer<ApiResult<MyPrescriptionCategoriesResponse>>{
            if (prescriptionCategoriesViewModel.apiResult.value != null){
                prescriptionCategoriesViewModel.apiResult.value?.result?.content
                if (prescriptionCategoriesViewModel.apiResult.value!!.result != null &&
                    prescriptionCategoriesViewModel.apiResult.value?.isOffline != true){
                    // The isAdded check guards only the success path; the error path below calls
                    // activity!! directly.
                    if (isAdded) {
                        this.prescribtion = prescriptionCategoriesViewModel.apiResult.value!!.result
                        this.bindPrescribtionOthersList(prescribtion!!)
                    }
                } else {

                    //Error Offline
                    val message = prescriptionCategoriesViewModel.apiResult.value!!.error!!

                    if (message == getString(R.string.no_internet_connection)) {
                        //here means no data at all in the cache > show message
                        if (prescriptionCategoriesViewModel.apiResult.value?.result == null) {
                            GeneralUtils.alert(activity!!, message, R.color.alertred).show()
                        }
                    } else {
                        GeneralUtils.alert(activity!!, message, R.color.alertred).show()
                    }

                    // An offline or failed result can still carry cached content, which is bound
                    // when present.
                    this.prescribtion = prescriptionCategoriesViewModel.apiResult.value!!.result
                    if (prescribtion != null) {
                        bindPrescribtionOthersList(prescribtion!!)

                    }
                }
            }
        })
    }
    override fun onAttach(context: Context) {
        super.onAttach(context)
        println("ChaptersView.onAttach")
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        println("ChaptersView.onViewStateRestored")
    }

    override fun onResume() {
        super.onResume()
        println("ChaptersView.onResume")

    }

    /**
     * Cached chapter lookup is keyed by channel id and the trailer lookup by video content id; on
     * a cache miss nothing is bound for that part.
     */
    fun loadCachedData(){
        this.data = CachingUtils.getChapter(this@ChaptersViewHealthCenter.activity!! , channelModel.id!!)

        if (this.data != null){ bindOthersList(this.data) }

        this.trialVideoObject = CachingUtils.getTrailerVideo(this@ChaptersViewHealthCenter.activity!! , channelModel.videoContentId!!)

        if (this.trialVideoObject != null){
            bindTrialDetails(trialVideoObject!!)
        }
    }
    /**
     * Same as loadCachedData, but reads cached prescription categories for the channel id instead
     * of sub-categories.
     */
    fun loadCachedDatapPrescribtion(){
        this.prescribtion = CachingUtils.getPrescriptionCategory(this@ChaptersViewHealthCenter.activity!! , channelModel.id!!)

        if (this.prescribtion != null){ bindPrescribtionOthersList(this.prescribtion!!) }

        this.trialVideoObject = CachingUtils.getTrailerVideo(this@ChaptersViewHealthCenter.activity!! , channelModel.videoContentId!!)

        if (this.trialVideoObject != null){
            bindTrialDetails(trialVideoObject!!)
        }
    }
    /**
     * The header is filled before the requests go out, so the tag shows at once; the click
     * listeners are attached last.
     */
    private fun init() {
        handleIsChannelProcess()
        bindChannelData(channelModel)

        //Call New API When we open Health Center
        if(isFromHealthCenter) {
            getMyPrescribtion()
        }else{
            getAllSubCategories()
        }
        // The trailer is requested on both paths; its result reaches the trailer observer in
        // initObserver.
        getTrailerVideo(channelModel.videoContentId!!)

        handlePlayButtonClick()

        requireView().findViewById<FrameLayout>(R.id.close_view).setOnClickListener {
            this.activity?.onBackPressed()
        }

        // The listener keeps hidden true when the bar is collapsed to within 200 px of its full
        // range; for example, with a range of 600 and an offset of -450, 450 >= 400 gives true.
        requireView().findViewById<AppBarLayout>(R.id.appBarLayout)
            .addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
                var hidden: Boolean = false
                override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {


                    println(" degree = [" + verticalOffset + "]")
                    val degree = abs(verticalOffset)
                    hidden = degree >= requireView().findViewById<AppBarLayout>(R.id.appBarLayout)
                            .getTotalScrollRange() - 200

                }
            })
    }

    /**
     * Any exception inside the click, such as a tap before the trailer has loaded, is caught and
     * only printed, so nothing opens.
     */
    private fun handlePlayButtonClick() {
        requireView().findViewById<ImageView>(R.id.play_button).setOnClickListener {
            try {
                StatisticsManager.onTrialVideoOpened(trialVideoObject!!, this.activity!!)

                val bundle = Bundle()
                // The player receives the trailer's media under "videoObject".
                bundle.putSerializable("videoObject", trialVideoObject!!.media!!)

                //update the read content state
                this@ChaptersViewHealthCenter.updateContent(trialVideoObject!!.id!! , "" ,trialVideoObject!!.isRead)

                (activity as BaseActivity).addFullScreenFragmentNotBase(VideoPlayerFragment(), bundle)
            }catch (e:Exception){
                e.printStackTrace()
            }
        }
    }

    /**
     * Applies the gradient toolbar and shows the surgeries icon instead of the channels icon;
     * isChannelProcess is not read here.
     */
    private fun handleIsChannelProcess() {
        requireView().findViewById<Toolbar>(R.id.tool_bar_view).background = ContextCompat.getDrawable(this.activity!! , R.drawable.gradient_log_in_background)
        requireView().findViewById<CircleImageView>(R.id.iv_channels).visibility = View.GONE
        requireView().findViewById<CircleImageView>(R.id.iv_surgeries).visibility = View.VISIBLE
    }

    private fun getMyPrescribtion(){
        // The post-increment sends the current page and then advances the field, so the first call
        // sends page 1.
        prescriptionCategoriesViewModel.getCategoryDetails(this@ChaptersViewHealthCenter.activity!!, doctorId!! , channelModel.id!! , page++)
    }

    private fun getTrailerVideo(trialVideo : String) {
        viewModel.getTrailerVideoDetails(this@ChaptersViewHealthCenter.activity!! , trialVideo)
    }

    /**
     * The description is set through runOnUiThread, and a null description becomes an empty
     * string.
     */
    private fun bindTrialDetails(trialData:Topic){
        try {
            this.activity!!.runOnUiThread{
                if(trialData.description != null) {
                    requireView().findViewById<CustomTextView>(R.id.article_description)
                        .setText(trialData.description)
                }else{
                    requireView().findViewById<CustomTextView>(R.id.article_description)
                        .setText("")
                }
            }

            // Loads the thumbnail of the first video; missing media or an empty video list throws
            // and is caught, leaving the image unchanged.
            Glide.with(activity!!).load(trialData.media!!.videos!![0].thumbnailUrl)
                .into(requireView().findViewById<ImageView>(R.id.videoBackground))

        }catch (e : Exception){
            e.printStackTrace()
        }
    }

    private fun getAllSubCategories(){
        viewModel.getAllSubCategories(this@ChaptersViewHealthCenter.activity!! , channelModel.id!!)
    }

    /**
     * Lists with content get a fresh adapter in a two-column grid; for null or empty input only
     * the count text is cleared, and the grid keeps its previous adapter.
     */
    private fun bindOthersList(data: CategoryItemResponse?){
        if (data != null && data.result != null && data.result.size != 0){
            // The click bundle forwards the channel, the tapped topic, the trailer, both flags and
            // the doctor fields to TopicViewHealthCenter.
            adapter = FeatureContentRecyclerAdapter(this@ChaptersViewHealthCenter.activity!! , data.result , object : FeatureContentRecyclerAdapter.OnItemClicked {
                override fun onFeatureContentClicked(featureContentModel : Feed , position : Int) {
                    val bundle = Bundle()
                    bundle.putSerializable("channel_item", channelModel)
                    bundle.putSerializable("topic_item_key",featureContentModel )
                    bundle.putSerializable("trail_video_item_key",trialVideoObject )
                    bundle.putBoolean("isFromHealthCenter", isFromHealthCenter )
                    bundle.putBoolean("isChannelProcess", isChannelProcess )
                    //Health Center
                    bundle.putSerializable("doctorName", doctorName)
                    bundle.putSerializable("doctorId", doctorId)
                    bundle.putSerializable("doctorImage", doctorImage)
                    bundle.putSerializable("releseNoteDate", relesNote)
                    //Article Details
                    bundle.putSerializable("prescriptionsModel", prescriptionModel)
                    (activity as BaseActivity).addFullScreenFragment(TopicViewHealthCenter(), bundle)
                }
            } , isFromHealthCenter)
            // channelModel has a non-null type, so this always runs; it must come before the count
            // is set, because bindChannelData clears the topics text.
            if (channelModel != null) {
                bindChannelData((channelModel))
            }
            requireView().findViewById<RecyclerView>(R.id.topics_list).layoutManager = GridLayoutManager( this@ChaptersViewHealthCenter.activity!! , 2)
            requireView().findViewById<RecyclerView>(R.id.topics_list).adapter = adapter
            // The result count is formatted into the all_topics string, for example 12 items gives
            // the format filled with "12".
            requireView().findViewById<CustomTextView>(R.id.topics).setText(String.format(getString(R.string.all_topics) , data.result.size.toString()))

        }else{
            requireView().findViewById<CustomTextView>(R.id.topics).setText("")
        }

    }
    /**
     * Same flow as bindOthersList, but it reads the content list of the prescription response.
     */
    private fun bindPrescribtionOthersList(data: MyPrescriptionCategoriesResponse?){
        if (data != null && data.content != null && data.content.size != 0){
            adapter = FeatureContentRecyclerAdapter(this@ChaptersViewHealthCenter.activity!! , data.content , object : FeatureContentRecyclerAdapter.OnItemClicked {
                override fun onFeatureContentClicked(featureContentModel : Feed , position : Int) {
                    val bundle = Bundle()
                    bundle.putSerializable("channel_item", channelModel)
                    bundle.putSerializable("topic_item_key",featureContentModel )
                    bundle.putSerializable("trail_video_item_key",trialVideoObject )
                    bundle.putBoolean("isFromHealthCenter", isFromHealthCenter )
                    bundle.putBoolean("isChannelProcess", isChannelProcess )
                    //Health Center
                    bundle.putSerializable("doctorName", doctorName)
                    bundle.putSerializable("doctorId", doctorId)
                    bundle.putSerializable("doctorImage", doctorImage)
                    bundle.putSerializable("releseNoteDate", relesNote)
                    //Article Details
                    bundle.putSerializable("prescriptionsModel", prescriptionModel)
                    (activity as BaseActivity).addFullScreenFragment(TopicViewHealthCenter(), bundle)
                }
            } , isFromHealthCenter)
            // Runs before the count is written because bindChannelData clears the topics text.
            if (channelModel != null) {
                bindChannelData((channelModel))
            }
            requireView().findViewById<RecyclerView>(R.id.topics_list).layoutManager = GridLayoutManager( this@ChaptersViewHealthCenter.activity!! , 2)
            requireView().findViewById<RecyclerView>(R.id.topics_list).adapter = adapter
            requireView().findViewById<CustomTextView>(R.id.topics).setText(String.format(getString(R.string.all_topics) , data.content.size.toString()))

        }else{
            requireView().findViewById<CustomTextView>(R.id.topics).setText("")
        }

    }

    /**
     * The title comes from the trailer, not the model, so it is blank until a trailer has been
     * bound.
     */
    private fun bindChannelData(model: ChannelModel){
        println("ChaptersView.bindChannelData")
        requireView().findViewById<CustomTextViewBold>(R.id.article_title).setText(this.trialVideoObject?.title)
        requireView().findViewById<CustomTextView>(R.id.tagView).setText("") // set defult text
        requireView().findViewById<CustomTextView>(R.id.topics).setText("")

        // Example tag: with title "Heart" and no parent title this gives "#Heart"; with parent
        // "Surgery" it gives "#Heart #Surgery".
        if(requireView().findViewById<CustomTextView>(R.id.tagView) != null && model.title != null){
            if(parentTitle == null){
                requireView().findViewById<CustomTextView>(R.id.tagView).setText("#"+model.title)
            }else{
                requireView().findViewById<CustomTextView>(R.id.tagView).setText("#"+model.title+" #"+parentTitle)
            }
        }
    }

    /**
     * Asks FeedViewModel to mark the content read; the play button passes an empty pocID, and
     * isRead is not passed on.
     */
    private fun updateContent(contentId: String, pocID: String , isRead : Boolean) {
        Log.d("notifyyyyycountScusess" , "EnterUpdate//"+pocID)
        feedViewModel.updateReadContent(this.context!!, contentId, pocID, object : FeedCallBack {
            override fun onSuccess() {
                BaseActivity.onNotfiyDataIfRequired()
            }

            override fun onFailed(message: String) {
                Log.d("notifyyyyycountScusess" , message+pocID)
                // Both outcomes call onNotfiyDataIfRequired, so dependent screens refresh either
                // way.
                BaseActivity.onNotfiyDataIfRequired() // just refresh if its on failed
            }
        })
    }

}
