/*
 * A screen that shows a channel's list of content items under a trailer-video header, read from
 * cache first and then refreshed from the network. On view creation it registers LiveData
 * observers on ChaptersViewModel and PrescriptionCategoriesViewModel, binds any cached list and
 * trailer, then starts the requests. The isFromHealthCenter argument picks the source:
 * prescription categories in a two-column grid, or subcategories in a one-column grid. Cache loads
 * and observer results all go through the same bind methods, which rebuild
 * FeatureContentRecyclerAdapter and the header texts. Tapping an item opens TopicView with the
 * arguments passed on; tapping play opens VideoPlayerFragment and reports the trailer as read
 * through FeedViewModel.
 */
package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.surgeriesChapters

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.ImageView

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import carbon.widget.FrameLayout

import com.bumptech.glide.Glide
import com.google.android.material.appbar.AppBarLayout

import de.hdodenhof.circleimageview.CircleImageView

import telteria.apps.nordelia.R
import telteria.apps.nordelia.utils.CachingUtils
import telteria.apps.nordelia.utils.CustomTextView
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

import nordelia.telteria.net.service.store.models.ChannelModel
import nordelia.telteria.net.service.store.models.Feed
import nordelia.telteria.net.service.store.models.Topic
import nordelia.telteria.net.service.store.response.CategoryItemResponse
import nordelia.telteria.net.service.store.response.DoctorContent
import nordelia.telteria.net.service.store.response.MyPrescriptionCategoriesResponse

/**
 * Arguments are read lazily from the fragment's Bundle; "channel_item" must be present, since
 * every path casts it to a non-null ChannelModel.
 */
@ALayoutableView(layoutId = R.layout.fragment_topic_libary)
class ChaptersView : BaseView() {

    /**
     * Replaced with a new adapter each time a non-empty list is bound, whether from cache or from
     * the network.
     */
    var adapter: FeatureContentRecyclerAdapter? = null
    /**
     * Last subcategory response bound, from cache or from the observer; used only on the
     * non-health-center path.
     */
    private var data: CategoryItemResponse? = null
    private var prescribtion: MyPrescriptionCategoriesResponse? = null
    /**
     * Trailer topic, null until the cache or the trailer request supplies one; the play button and
     * the TopicView bundle both read it.
     */
    var trialVideoObject: Topic? = null

    /**
     * Post-incremented in getMyPrescribtion, so the first request sends page 1 and leaves 2 here;
     * nothing else changes it.
     */
    private var page=1

    /**
     * Throws on first access if arguments are null or "channel_item" is missing, because of the
     * non-null cast.
     */
    private val channelModel by lazy {
        arguments!!.getSerializable("channel_item") as ChannelModel
    }

    /**
     * getBoolean gives false when the key is absent; the value is only forwarded into the
     * TopicView bundle.
     */
    private val isChannelProcess by lazy {
        arguments!!.getBoolean("isChannelsProcess")
    }
    /**
     * May be null; bindChannelData adds it as a second hashtag only when present.
     */
    private val parentTitle by lazy {
        arguments!!.getSerializable("parent_tag_key") as String?
    }
    /**
     * Chooses between the prescription-category path and the subcategory path in onViewCreated,
     * init and the adapters.
     */
    private val isFromHealthCenter by lazy {
        arguments!!.getBoolean("isFromHealthCenter")
    }

    /**
     * Uses a safe call, so missing arguments yield null instead of throwing; the value is only
     * forwarded.
     */
    private val prescriptionModel by lazy {

        arguments?.getSerializable("prescriptionsModel") as DoctorContent?

    }

    /**
     * Nullable here, but getMyPrescribtion asserts it non-null, so the health-center path needs
     * "doctorId" in the arguments.
     */
    private val doctorId by lazy {
        arguments?.getSerializable("doctorId") as String?
    }
    /**
     * These three getString values are null when their keys are missing and are only forwarded to
     * TopicView.
     */
    private val doctorName by lazy {
        arguments!!.getString("doctorName")
    }

    private val doctorImage by lazy {
        arguments!!.getString("doctorImage")
    }

    private val relesNote by lazy {
        arguments!!.getString("releseNoteDate")
    }

    override fun onStart() {
        super.onStart()
        println("ChaptersView.onStart")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        println("ChaptersView.onCreate")
    }

    /**
     * Scrolls the scroller back to the top one second later; the safe call on view skips the
     * scroll if the view is gone by then.
     */
    fun updateContent(){
        println("ChaptersView.updateContent")
        Handler().postDelayed({ view?.findViewById<NestedScrollView>(R.id.scroller)?.scrollTo(0, 0) }, 1000)
    }

    /**
     * Observers are registered before the cached data is bound and before init starts the
     * requests, so the cached content shows first and network results replace it.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initObserver()
        initObserverHealthCenter()

        if (isFromHealthCenter){
            loadCachedDatapPrescribtion()
        }
        else{
            loadCachedData()

        }
        init()
    }

    /**
     * Registers two observers; each reads the current value again from the view model instead of
     * using the lambda parameter.
     */
    private fun initObserver() {

        viewModel.apiResult.observe(this, androidx.lifecycle.Observer { _ ->

            if (viewModel.apiResult.value!!.result != null && !viewModel.apiResult.value!!.isOffline!!) {
                if (this.isAdded) {
                    data = viewModel.apiResult.value!!.result
                    bindOthersList(data!!)
                }

            } else {
                val error = viewModel.apiResult.value!!.error!!
                // A no-internet error raises an alert only when there is no result to show, so
                // cached offline data appears without an alert.
                if (error == getString(R.string.no_internet_connection)) {
                    if (viewModel.apiResult.value?.result == null)
                        GeneralUtils.alert(activity!!, error, R.color.alertred).show()
                } else {
                    GeneralUtils.alert(activity!!, error, R.color.alertred).show()
                }
                // Whatever result the offline value carries is still bound, so a cached list
                // replaces the empty state.
                data = viewModel.apiResult.value!!.result
                if (data != null) bindOthersList(data!!)
            }
        })

        // Same online/offline rule as the list observer, with the trailer's title also written
        // into the header.
        viewModel.trailerVideoResult.observe(this, androidx.lifecycle.Observer { _ ->

            if (viewModel.trailerVideoResult.value!!.result != null && !viewModel.trailerVideoResult.value!!.isOffline!!) {

                trialVideoObject = viewModel.trailerVideoResult.value!!.result!!
                bindTrialDetails(viewModel.trailerVideoResult.value!!.result!!)

                requireView().findViewById<CustomTextView>(R.id.article_title).text=viewModel.trailerVideoResult.value!!.result!!.title
            } else {
                val error = viewModel.trailerVideoResult.value!!.error!!
                if (error == getString(R.string.no_internet_connection)) {
                    if (viewModel.trailerVideoResult.value?.result == null)
                        GeneralUtils.alert(activity!!, error, R.color.alertred).show()
                } else {
                    GeneralUtils.alert(activity!!, error, R.color.alertred).show()
                }
                // Keeps the offline trailer, if any, so the play button can still open it.
                trialVideoObject = viewModel.trailerVideoResult.value?.result
                if (trialVideoObject != null) bindTrialDetails(viewModel.trailerVideoResult.value!!.result!!)
            }
        })

    }

    /**
     * Mirrors the list observer in initObserver but stores a MyPrescriptionCategoriesResponse and
     * binds it as a two-column grid.
     */
    private fun initObserverHealthCenter(){
        // An online result is bound only while the fragment is added. Otherwise any error is
        // alerted, and the offline or cached result still in the value is bound.
        prescriptionCategoriesViewModel.apiResult.observe(this, androidx.lifecycle.Observer { _ ->
            if (prescriptionCategoriesViewModel.apiResult.value != null) {
                prescriptionCategoriesViewModel.apiResult.value?.result?.content

                if (prescriptionCategoriesViewModel.apiResult.value!!.result != null && !prescriptionCategoriesViewModel.apiResult.value!!.isOffline!!) {
                    if (this.isAdded) {
                        prescribtion = prescriptionCategoriesViewModel.apiResult.value!!.result
                        bindPrescribtionOthersList(prescribtion!!)
                    }

                } else {
                    val error = prescriptionCategoriesViewModel.apiResult.value!!.error!!
                    // The no-internet alert is suppressed whenever the value still carries a
                    // result.
                    if (error == getString(R.string.no_internet_connection)) {
                        if (prescriptionCategoriesViewModel.apiResult.value?.result == null)
                            GeneralUtils.alert(activity!!, error, R.color.alertred).show()
                    } else {
                        GeneralUtils.alert(activity!!, error, R.color.alertred).show()
                    }
                    prescribtion = prescriptionCategoriesViewModel.apiResult.value!!.result
                    if (prescribtion != null) bindPrescribtionOthersList(prescribtion!!)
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
     * Each access asks the provider again; it returns the same instance for this fragment's scope,
     * so request state survives between calls.
     */
    private val viewModel: ChaptersViewModel
        get() = ViewModelProviders.of(this).get(ChaptersViewModel::class.java)

    private val prescriptionCategoriesViewModel: PrescriptionCategoriesViewModel
        get() = ViewModelProviders.of(this).get(PrescriptionCategoriesViewModel::class.java)


    /**
     * Reads the subcategory list cached under the channel id and the trailer cached under
     * videoContentId; both ids are asserted non-null.
     */
    fun loadCachedData(){

        data = CachingUtils.getChapter(activity as Context, channelModel.id!!)
        if (data != null) bindOthersList(data!!)

        trialVideoObject = CachingUtils.getTrailerVideo(activity as Context, channelModel.videoContentId!!)
        if (trialVideoObject != null) bindTrialDetails(trialVideoObject!!)
    }


    /**
     * Same as loadCachedData, but the list comes from the prescription-category cache for the
     * channel id.
     */
    fun loadCachedDatapPrescribtion(){

        prescribtion= CachingUtils.getPrescriptionCategory(activity as Context, channelModel.id!!)
        if (prescribtion!= null) bindPrescribtionOthersList(prescribtion!!)

        trialVideoObject = CachingUtils.getTrailerVideo(activity as Context, channelModel.videoContentId!!)
        if (trialVideoObject != null) bindTrialDetails(trialVideoObject!!)
    }

    /**
     * Sets up the toolbar and header, then starts the list request for the chosen path and the
     * trailer request, then wires clicks.
     */
    private fun init() {


        handleIsChannelProcess()
        // Runs again after any cached bind; it clears the topics count until a network result
        // binds the list again.
        bindChannelData(channelModel)
        if (isFromHealthCenter){
            getMyPrescribtion()
        }
        else{
            getAllSubCategories()
        }



        // With no channel title the title frame stays INVISIBLE rather than GONE, so it keeps its
        // space in the layout.
        if (channelModel.title!= null){
            requireView().findViewById<FrameLayout>(R.id.title).visibility=View.VISIBLE
            requireView().findViewById<CustomTextView>(R.id.txt_title).text=channelModel.title?:""
        }
        else{
            requireView().findViewById<FrameLayout>(R.id.title).visibility=View.INVISIBLE
        }

        // Hidden even though bindTrialDetails fills its text later.
        requireView().findViewById<CustomTextView>(R.id.article_description).visibility=View.GONE

        // Requested on both paths; the result arrives through the trailerVideoResult observer.
        getTrailerVideo(channelModel.videoContentId!!)

        handlePlayButtonClick()

        requireView().findViewById<FrameLayout>(R.id.close_view).setOnClickListener {
            activity?.onBackPressed()
        }

        requireView().findViewById<AppBarLayout>(R.id.appBarLayout).addOnOffsetChangedListener(object :
            AppBarLayout.OnOffsetChangedListener {
            var hidden = false

            override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
                println(" degree = [$verticalOffset]")
                // the header counts as hidden once it is scrolled to within 200px of its full range
                val totalScrollRange = Math.abs(verticalOffset)
                // Example: with a scroll range of 600 and an offset of -450, 450 >= 400, so hidden
                // becomes true.
                hidden = totalScrollRange >= requireView().findViewById<AppBarLayout>(R.id.appBarLayout).totalScrollRange - 200
            }
        })


    }

    /**
     * The whole click is in try/catch, so a tap before any trailer has loaded fails on the
     * non-null assertion and only prints the trace.
     */
    private fun handlePlayButtonClick() {
        requireView().findViewById<ImageView>(R.id.play_button).setOnClickListener {

            try {
                StatisticsManager.onTrialVideoOpened(trialVideoObject!!, activity!!)

                val bundle = Bundle()
                bundle.putSerializable("videoObject", trialVideoObject!!.media!!)
                // Marks the trailer as read with an empty pocID before the player opens.
                updateContent(trialVideoObject!!.id!!,"",trialVideoObject!!.isRead)

                (activity as BaseActivity).addFullScreenFragmentNotBase(VideoPlayerFragment(), bundle)

            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    /**
     * Always sets the gradient toolbar and shows the surgeries icon instead of the channels icon;
     * it never reads isChannelProcess.
     */
    private fun handleIsChannelProcess() {

        requireView().findViewById<Toolbar>(R.id.tool_bar_view).background = ContextCompat.getDrawable(activity!!, R.drawable.gradient_log_in_background)
        requireView().findViewById<CircleImageView>(R.id.iv_channels).visibility = View.GONE
         requireView().findViewById<CircleImageView>(R.id.iv_surgeries).visibility = View.VISIBLE


    }



      /**
       * Sends the current page and then advances it, so each further call asks for the next page.
       */
      private fun getMyPrescribtion(){
          prescriptionCategoriesViewModel.getCategoryDetails(activity as Context ,doctorId!!, channelModel.id!!,page++)

      }
    private fun getTrailerVideo(trialVideo: String) {
        viewModel.getTrailerVideoDetails(activity!!, trialVideo)
    }

    /**
     * Text is set on the UI thread; the thumbnail comes from the first entry of media.videos, and
     * a missing media or empty list throws, which is caught and leaves the previous image.
     */
    private fun bindTrialDetails(trialData: Topic) {


        try {
            activity!!.runOnUiThread {
                if (trialData.description!=null){
                    requireView().findViewById<CustomTextView>(R.id.article_description).text=trialData.description

                }
                else{
                    requireView().findViewById<CustomTextView>(R.id.article_description).text=""
                }
            }

            Glide.with(activity!!)
                .load(trialData.media!!.videos!![0].thumbnailUrl)
                .into(requireView().findViewById<ImageView>(R.id.videoBackground))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The result arrives through viewModel.apiResult and is bound by initObserver.
     */
    private fun getAllSubCategories() {
        viewModel.getAllSubCategories(activity!!, channelModel.id!!)
    }

    /**
     * A null or empty result clears the topics count and leaves the previous adapter in place.
     */
    private fun bindOthersList(data:CategoryItemResponse?) {
        if (data!=null&&data.result!=null &&data.result!!.isNotEmpty()) {
            // The click handler hands channel, item, trailer and every forwarded argument to
            // TopicView; trialVideoObject is read at click time, so a trailer loaded later is
            // included.
            adapter = FeatureContentRecyclerAdapter(activity as Context, data.result!!, object : FeatureContentRecyclerAdapter.OnItemClicked {
                override fun onFeatureContentClicked(featureContentModel: Feed, position: Int) {
                    val bundle = Bundle()
                    bundle.putSerializable("channel_item", channelModel)
                    bundle.putSerializable("topic_item_key", featureContentModel)
                    bundle.putSerializable("trail_video_item_key", trialVideoObject)
                    bundle.putBoolean("isFromHealthCenter", isFromHealthCenter)
                    bundle.putBoolean("isChannelProcess", isChannelProcess)
                    bundle.putSerializable("doctorName", doctorName)
                    bundle.putSerializable("doctorId", doctorId)
                    bundle.putSerializable("doctorImage", doctorImage)
                    bundle.putSerializable("releseNoteDate", relesNote)
                    bundle.putSerializable("prescriptionsModel", prescriptionModel)
                    (activity as BaseActivity).addFullScreenFragment(TopicView(), bundle)
                }

            }, isFromHealthCenter)

            // bindChannelData clears the topics text, so it has to run before the count is written
            // below.
            if (channelModel != null) {
                bindChannelData(channelModel)
            }


            // One column on this path, two on the prescription path.
            requireView().findViewById<RecyclerView>(R.id.topics_list).layoutManager = GridLayoutManager(activity as Context, 1)
            requireView().findViewById<RecyclerView>(R.id.topics_list).adapter = adapter


           // The item count is passed as a string into all_topics; five items give "5" as the
           // format argument.
           requireView().findViewById<CustomTextView>(R.id.topics).text = String.format(getString(R.string.all_topics), data.result!!.size.toString())
        }
        else{
            requireView().findViewById<CustomTextView>(R.id.topics).text=""

        }

    }

    /**
     * Same flow as bindOthersList, but it reads data.content and lays the items out in two
     * columns.
     */
    private fun bindPrescribtionOthersList(data:MyPrescriptionCategoriesResponse?) {
        if (data!=null&&data.content!=null &&data.content!!.isNotEmpty() ) {
        adapter = FeatureContentRecyclerAdapter(activity as Context,data.content!!, object : FeatureContentRecyclerAdapter.OnItemClicked {
        override fun onFeatureContentClicked(featureContentModel: Feed, position: Int) {
        val bundle = Bundle()
        bundle.putSerializable("channel_item", channelModel)
        bundle.putSerializable("topic_item_key", featureContentModel)
        bundle.putSerializable("trail_video_item_key", trialVideoObject)
        bundle.putBoolean("isFromHealthCenter", isFromHealthCenter)
        bundle.putBoolean("isChannelProcess", isChannelProcess)
        bundle.putSerializable("doctorName", doctorName)
        bundle.putSerializable("doctorId", doctorId)
        bundle.putSerializable("doctorImage", doctorImage)
        bundle.putSerializable("releseNoteDate", relesNote)
        bundle.putSerializable("prescriptionsModel", prescriptionModel)
        (activity as BaseActivity).addFullScreenFragment(TopicView(), bundle)
        }

        }, isFromHealthCenter)

        if (channelModel != null) {
        bindChannelData(channelModel)
        }


        requireView().findViewById<RecyclerView>(R.id.topics_list).layoutManager = GridLayoutManager(activity as Context, 2)
        requireView().findViewById<RecyclerView>(R.id.topics_list).adapter = adapter


        requireView().findViewById<CustomTextView>(R.id.topics).text = String.format(getString(R.string.all_topics), data.content!!.size.toString())
        }
        else{
            requireView().findViewById<CustomTextView>(R.id.topics).text=""

        }

    }

    /**
     * Resets the header: the article title comes from the trailer (empty if none yet), the topics
     * count is cleared, and tagView gets hashtags.
     */
    private fun bindChannelData(model: ChannelModel) {
        println("ChaptersView.bindChannelData")
        requireView().findViewById<CustomTextView>(R.id.article_title).text = trialVideoObject?.title

        requireView().findViewById<CustomTextView>(R.id.tagView).text=""
        requireView().findViewById<CustomTextView>(R.id.topics).text=""
        if (requireView().findViewById<CustomTextView>(R.id.tagView) != null) {
            if (model.title != null) {
                if (parentTitle==null){
                    requireView().findViewById<CustomTextView>(R.id.tagView).text = "#${model.title}" }
                else {
                    // For example, title "Knee" with parentTitle "Ortho" gives "#Knee #Ortho";
                    // with no parentTitle only "#Knee".
                    requireView().findViewById<CustomTextView>(R.id.tagView).text = "#${model.title} #$parentTitle"

                }


            }
        }

    }


    /**
     * Both the success and the failure callback call BaseActivity.onNotfiyDataIfRequired, so other
     * screens refresh either way; context!! throws if the fragment is detached.
     */
    private fun updateContent(contentId:String,pocID:String,isRead:Boolean){
         Log.d ("notifyyyyycountScusess","EnterUpdate//${pocID}")
          feedViewModel.updateReadContent(context!!,contentId,pocID,object: FeedCallBack {
              override fun onSuccess() {
                  BaseActivity.onNotfiyDataIfRequired()
              }

              override fun onFailed(message: String) {
                  Log.d ("notifyyyyycountScusess","${message}${pocID}")
                  BaseActivity.onNotfiyDataIfRequired()
              }

          })
     }


     /**
      * Resolved from the provider on each access, like the other view-model getters.
      */
     private val feedViewModel: FeedViewModel
         get() = ViewModelProviders.of(this).get(FeedViewModel::class.java)


}
