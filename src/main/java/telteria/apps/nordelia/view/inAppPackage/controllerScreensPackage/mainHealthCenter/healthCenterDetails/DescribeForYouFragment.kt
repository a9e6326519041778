/*
 * Shows the channels and topics that a doctor's content holds, read from the ChannelsViewModel
 * prescription-details result, along with a self-selection prompt when self enrollment is open.
 * onViewCreated reads the DoctorContent argument, then init sets up the list and calls
 * initPrescription. initPrescription registers an observer on channelsViewModel.apiResult before
 * it sends the first request. Each result either flattens the channels' topics into one Feed list
 * for doctorChannelsListAdapter, shows the self-select view, or shows a sized no-data view, and it
 * may pop the self-selection dialog. Opening a topic, and the EventBus events received between
 * onStart and onStop, trigger reloads that arrive through the same observer.
 */
package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHealthCenter.healthCenterDetails

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.view.ViewCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import kotlinx.android.synthetic.main.fragment_haelth_also_foryou.view.*

import telteria.apps.nordelia.R
import telteria.apps.nordelia.utils.SharedPreferencesUtils
import telteria.apps.nordelia.utils.appStructurePackage.BaseView
import telteria.apps.nordelia.utils.appUtils.GeneralUtils
import telteria.apps.nordelia.utils.events.UpdateDoctorListEvent
import telteria.apps.nordelia.utils.firebase.NotificationEvent
import telteria.apps.nordelia.view.BaseActivity
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.doctorProfile.doctorChannelsListAdapter
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.doctorProfile.doctorViewModel.DoctorViewModel
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.home.onTabReselected
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHealthCenter.CategoreyBadge
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHealthCenter.ChannelsViewModel
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHealthCenter.HealthCenterMainView
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHealthCenter.OnTopicDetailesInterface
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHealthCenter.RefreshDescribeForYou
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHealthCenter.healthCenterDetails.selfSelection.SelfSelectCategoryFragment
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHome.FeedViewModel
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHome.Interface.FeedInterface
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainPrescription.mainPrescriptionInterface.OnChannelsDetailesInterface
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainProfile.isNeedRefresh
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.posts.ArticleFragment
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.posts.VideoArticleFragment
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.surgeriesChapters.TopicViewHealthCenter

import nordelia.telteria.net.service.store.models.ApiResult
import nordelia.telteria.net.service.store.models.ChannelModel
import nordelia.telteria.net.service.store.models.Feed
import nordelia.telteria.net.service.store.models.MyPrescriptionDetails
import nordelia.telteria.net.service.store.response.DoctorContent
import nordelia.telteria.net.service.store.response.MyPrescriptionDetailsResponse

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class DescribeForYouFragment : BaseView(), FeedInterface, OnChannelsDetailesInterface {
    /**
     * Filled from the "doctorModel" argument in onViewCreated. loadData, updateData and the
     * observer dereference it with !!, so it must be set before any request is made.
     */
    var doctorContent: DoctorContent? = null
    var mLayoutManager: LinearLayoutManager? = null
    /**
     * Set from the "SELECTIONALERT" boolean in the "PrefFile" preferences each time
     * initPrescription runs.
     */
    var isShowen = false
    var isSelfSelectCategoryShow: Boolean? = false
    /**
     * Copied from the doctor's self_enrollment_count on every successful result, and used with
     * selectionCount to decide whether the self-selection dialog pops.
     */
    var selfUnrolmentCount: Int? = null
    var selectionCount: Int? = null
    /**
     * Overwritten in onViewCreated from the arguments. When true, it forces the dialog on the
     * first successful result and is then cleared, so a later reload does not force it again.
     */
    var isFromDeepLink: Boolean = false
    private lateinit var channelsListAdapter: doctorChannelsListAdapter
    private var listOfChannelsRecyclerView: RecyclerView? = null
    private val contentId by lazy { arguments!!.getString("contentId") }
    /**
     * Read lazily on first use and forwarded as "releseNoteDate". Bundle.getString gives null for
     * an absent key, and newInstance does not store this key.
     */
    private val releseFrom by lazy { arguments!!.getString("releseFrom") }
    /**
     * Replaced by the result content on each non-empty success. initAdapter flattens it into the
     * adapter list.
     */
    private var channelsLisOfData: ArrayList<MyPrescriptionDetails> = ArrayList()
    var categoreyBadge: CategoreyBadge = CategoreyBadge()
    /**
     * Each access asks ViewModelProviders for this fragment's store, which hands back the same
     * instance for the fragment's lifetime rather than creating a new one.
     */
    private val feedViewModel: FeedViewModel
        get() = ViewModelProviders.of(this).get(FeedViewModel::class.java)
    var currentChannelViewModelObserver: Observer<ApiResult<MyPrescriptionDetailsResponse>>? = null
    private val doctorViewModel: DoctorViewModel
        get() = ViewModelProviders.of(this).get(DoctorViewModel::class.java)
    /**
     * Its apiResult LiveData drives the whole screen. loadData and updateData both request into
     * it, and the single observer from initPrescription renders whatever arrives.
     */
    private val channelsViewModel: ChannelsViewModel
        get() = ViewModelProviders.of(this).get(ChannelsViewModel::class.java)

    /**
     * Channel-level action from OnChannelsDetailesInterface. It opens the topic the same way as a
     * tap on a topic row, which also triggers updateData.
     */
    override fun onAction(channelsModel: Feed) {
        val bundle = Bundle()
        openTopicView(channelsModel, doctorContent?.poc?.name, doctorContent?.poc?.id)
    }

    /**
     * Packs the channel and the doctor's name, id, image url and content into the bundle, then
     * adds ChaptersViewHealthCenter as a full-screen fragment.
     */
    private fun openChaptersView(channelModel: ChannelModel) {
        val moduleBundle = Bundle()
        moduleBundle.putSerializable("channel_item", channelModel)
        moduleBundle.putBoolean("isChannelsProcess", true)
        moduleBundle.putBoolean("isFromHealthCenter", true)
        moduleBundle.putSerializable("doctorName", doctorContent?.poc?.name)
        moduleBundle.putSerializable("doctorId", doctorContent?.poc?.id)
        moduleBundle.putSerializable("doctorImage", doctorContent?.poc?.image?.url)
        moduleBundle.putSerializable("releseNoteDate", releseFrom)
        moduleBundle.putSerializable("prescriptionsModel", doctorContent)
        val module = ChaptersViewHealthCenter()
        (activity as BaseActivity).addFullScreenFragment(module, moduleBundle)

    }

    /**
     * After the topic screen is added, updateData reloads this list and notifies the doctor list,
     * so both are requested again each time a topic opens.
     */
    private fun openTopicView(topic: Feed, doctorName: String?, doctorId: String?) {
        val bundle = Bundle()
        bundle.putSerializable("topic_item_key", topic)
        bundle.putSerializable("doctorName", doctorName)
        bundle.putSerializable("doctorId", doctorId)
        bundle.putBoolean("isFromHealthCenter", true)
        (activity as BaseActivity).addFullScreenFragment(TopicViewHealthCenter(), bundle)
        updateData()
    }

    companion object {
        /**
         * doctorModel must not be null, because onViewCreated casts it to non-null DoctorContent
         * and a null value makes that cast throw. isFromDeepLink is stored as a Serializable and
         * read back with a Boolean cast.
         */
        fun newInstance(doctorModel: DoctorContent?, notificationEvent: NotificationEvent?, isFromDeepLink: Boolean): DescribeForYouFragment {
            val fragment = DescribeForYouFragment()
            val bundle = Bundle()
            bundle.putSerializable("deep_linking_extra", notificationEvent)
            bundle.putSerializable("doctorModel", doctorModel)
            bundle.putSerializable("isFromDeepLink", isFromDeepLink)
            fragment.arguments = bundle
            return fragment
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_haelth_also_foryou, container, false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        System.out.println("TrackSelf: DescribeForYouFragment.onViewCreated")
        // Must run before init, because init and the request it sends read doctorContent.
        doctorContent = arguments?.getSerializable("doctorModel") as DoctorContent
        isFromDeepLink = arguments?.getSerializable("isFromDeepLink") as Boolean
        Log.d("doctorModel", doctorContent?.poc?.id + "  cccc")
        init(view)
    }

    /**
     * The list and mLayoutManager are created before initPrescription, because initAdapter uses
     * mLayoutManager with !! once data arrives. this.view is already available here, since
     * onCreateView has returned.
     */
    private fun init(view: View) {
        doctorContent?.poc?.self_enrollment_count?.let {
            val subText = GeneralUtils.getSelfSelectionSubjectContErrorTxt(it)
            val finalTxt = String.format(subText, it)
            this.view!!.countText.text = finalTxt
        }
        listOfChannelsRecyclerView = view.findViewById(R.id.listOfChannels)
        mLayoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        initPrescription()

        this.view!!.selfSelectView?.setOnClickListener {
            // A null or zero self_enrollment_count makes the click do nothing. Only a count above
            // zero opens SelfSelectCategoryFragment, which the manager adds by class together with
            // the doctor bundle.
            if (doctorContent?.poc!!.self_enrollment_count != null) {
                if (doctorContent?.poc!!.self_enrollment_count!! > 0) {
                    val bundle = Bundle()
                    bundle.putSerializable("doctorModel", doctorContent)
                    val selfSelectCategoryFragment = SelfSelectCategoryFragment()
                    selfSelectCategoryFragment.arguments = bundle
                    BaseActivity.manager!!.addFullScreenFragment(selfSelectCategoryFragment::class.java, bundle)
                }
            }
        }
    }

    /**
     * Shows the progress bar and requests the details for the doctor's poc id. isFromRefresh is
     * false by default, and only the RefreshDescribeForYou event passes true.
     */
    private fun loadData(isFromRefresh: Boolean = false) {
        view!!.pb_progress.visibility = View.VISIBLE
        channelsViewModel.getMyPrescriptionDetails(activity as Context, doctorContent!!.poc.id, isFromRefresh)
    }

    private fun initPrescription() {
        isShowen = SharedPreferencesUtils.getBooleanFromPreference(context!!, "PrefFile", "SELECTIONALERT")
        System.out.println("TrackSelf:  DescribeForYouFragment.initPrescription, sending request to get")

        // The observer reads channelsViewModel.apiResult.value instead of its result parameter,
        // and both are the same value at dispatch. A non-null result means success. Otherwise the
        // error text is expected to be set.
        currentChannelViewModelObserver = Observer { result ->
            if (channelsViewModel.apiResult.value!!.result != null) {
                listOfChannelsRecyclerView?.visibility = View.VISIBLE
                view!!.pb_progress?.visibility = View.GONE

                selfUnrolmentCount = doctorContent?.poc?.self_enrollment_count
                selectionCount = channelsViewModel.apiResult.value!!.result!!.subscription_count
                Log.d("self_enrollment_count", selfUnrolmentCount.toString() + " aaaa")

                // Example: a count of 3 with a subscription_count of 0 or null pops the dialog. A
                // count of 3 with a subscription_count of 2 pops it only when isFromDeepLink is
                // true. A count of 0 or null never pops it.
                if (selfUnrolmentCount != null && selfUnrolmentCount!! > 0 && (selectionCount == 0 || selectionCount == null || isFromDeepLink)) {
                    isFromDeepLink = false
                    System.out.println("TrackSelf: DescribeForYouFragment.initPrescription here to show the popup")
                    // The dialog is skipped while SelfSelectCategoryFragment is in front, whether
                    // as a full-screen or a regular fragment. It is also skipped while the shared
                    // isSelfSelectShowing flag, which isNeedRefresh sets, is true.
                    if ((BaseActivity.manager!!.getCurrentFullScreenFragment() !is SelfSelectCategoryFragment) && (BaseActivity.manager!!.getCurrentFragment() !is SelfSelectCategoryFragment)) {
                        if (!GeneralUtils.isSelfSelectShowing) {
                            // show the popup only when the self select view is not already showing
                            GeneralUtils.customAlertDialogForSelect(activity!!, doctorContent!!).show()
                        }
                    } else {
                        // the self select screen is already in front of the user
                        System.out.println("TrackSelf: DescribeForYouFragment.initPrescription Don't open it")
                    }
                }

                // With at least one channel, the no-data view is hidden and the adapter is rebuilt
                // from the new content.
                if (channelsViewModel.apiResult.value!!.result!!.content.size > 0) {
                    view!!.no_data.visibility = View.GONE
                    view!!.dataView.visibility = View.VISIBLE
                    listOfChannelsRecyclerView?.visibility = View.VISIBLE
                    channelsLisOfData = channelsViewModel.apiResult.value!!.result!!.content
                    Log.d("doctorModel", channelsLisOfData.size.toString() + " aaaa")
                    initAdapter(listOfChannelsRecyclerView!!)
                } else {
                    // self enrollment count > 0: show the self select view instead of the no data view
                    doctorContent?.poc?.self_enrollment_count?.let {
                        // return@Observer leaves only this callback, skipping the no-data setup
                        // below. The progress bar was already hidden at the start of the success
                        // path.
                        if (it > 0) {
                            view!!.selfSelectView.visibility = View.VISIBLE
                            view!!.no_data.visibility = View.GONE
                            view!!.title.visibility = View.GONE
                            view!!.dataView.visibility = View.VISIBLE
                            listOfChannelsRecyclerView?.visibility = View.GONE
                            return@Observer
                        }
                    }

                    // default behaviour with no data view
                    var finalText = String.format(getString(R.string.no_describe_detailes_msg), doctorContent?.poc?.name)
                    // The no_describe_detailes_msg format gets the doctor's name in place of its
                    // placeholder.
                    view!!.text.text = finalText
                    view!!.title.visibility = View.GONE
                    view!!.no_data.visibility = View.VISIBLE
                    // The no-data view takes the height that
                    // HealthCenterMainView.theEmptyViewHeight holds at this moment.
                    setUpNoDataViewHeight()
                    view!!.selfSelectView.visibility = View.GONE
                    listOfChannelsRecyclerView?.visibility = View.GONE
                    view!!.dataView.visibility = View.GONE
                }


            } else {
                // Either sub-branch shows the error text as a red alert. The no-internet message
                // is shown only when there is also no result.
                if (channelsViewModel.apiResult.value?.error!! == getString(R.string.no_internet_connection)) {
                    if (channelsViewModel.apiResult.value?.result == null) {
                        GeneralUtils.alert(activity!!, channelsViewModel.apiResult.value!!.error!!, R.color.alertred).show()
                    }
                } else {
                    GeneralUtils.alert(activity!!, channelsViewModel.apiResult.value!!.error!!, R.color.alertred).show()
                }

                if (channelsViewModel.apiResult.value?.result?.content != null && !channelsViewModel.apiResult.value?.result?.content.isNullOrEmpty()) {
                    view!!.no_data.visibility = View.GONE
                    view!!.pb_progress.visibility = View.GONE

                    view!!.dataView.visibility = View.VISIBLE
                    listOfChannelsRecyclerView?.visibility = View.VISIBLE
                    initAdapter(listOfChannelsRecyclerView!!)
                }

                // The error path always ends with the list hidden and the progress bar gone.
                listOfChannelsRecyclerView?.visibility = View.GONE
                view!!.pb_progress.visibility = View.GONE
            }
        }

        // The observer is registered before loadData, so the response of this first request is
        // delivered to it. It is tied to the fragment view's lifecycle.
        channelsViewModel.apiResult.observe(viewLifecycleOwner, currentChannelViewModelObserver!!)
        loadData()

    }

    private fun setUpNoDataViewHeight() {
        System.out.println("DescribeForYouFragment.setUpNoDataViewHeight EmptyDataHeight =: ${HealthCenterMainView.theEmptyViewHeight}")
        view!!.no_data.layoutParams.height = HealthCenterMainView.theEmptyViewHeight
    }

    /**
     * Each channel's content_count, total_unread_count and category are copied onto its own topics
     * in place, and then all topics are appended in channel order. Example: channel A with 2
     * topics and content_count 5, followed by channel B with 3 topics, yields 5 Feed items, and
     * A's two items carry content_countCategory 5.
     */
    private fun initAdapter(recyclerView: RecyclerView) {
        recyclerView.layoutManager = mLayoutManager!!
        val channelList = ArrayList<Feed>()
        for (i in 0 until channelsLisOfData.size) {
            for (j in 0 until channelsLisOfData[i].topics.size) {
                channelsLisOfData[i].topics[j].content_countCategory = channelsLisOfData[i].content_count
            }
            for (j in 0 until channelsLisOfData[i].topics.size) {
                channelsLisOfData[i].topics[j].total_unread_count = channelsLisOfData[i].total_unread_count
            }
            for (j in 0 until channelsLisOfData[i].topics.size) {
                channelsLisOfData[i].topics[j].categoryHealthCenter = channelsLisOfData[i].category
            }
            channelList.addAll(channelsLisOfData[i].topics)
        }

        // A tap on a topic row opens TopicViewHealthCenter for that topic with the doctor's name
        // and id. The position and parentTitle arguments are not used.
        val otdi = object : OnTopicDetailesInterface {
            override fun onAction(topic: Feed, position: Int, parentTitle: String) {
                openTopicView(topic, doctorContent?.poc?.name, doctorContent?.poc?.id)
            }
        }
        // This fragment is handed to the adapter as its callback for post actions such as
        // favorites, likes, share and more options, so those calls land in the overrides below.
        channelsListAdapter = doctorChannelsListAdapter(channelList, context!!, this@DescribeForYouFragment, otdi, this@DescribeForYouFragment.childFragmentManager, 5)
        recyclerView.adapter = channelsListAdapter
        // Nested scrolling is turned off for the list, and onTabReselected scrolls both the list
        // and dataView back to the top.
        ViewCompat.setNestedScrollingEnabled(recyclerView, false)
        // The self-select view is shown first and stays visible only when the count is above zero,
        // because that case returns early. Example: a count of 2 shows it with the count text,
        // while a count of 0 or null reaches the hide below.
        this.view!!.selfSelectView.visibility = View.VISIBLE
        doctorContent?.poc?.self_enrollment_count?.let {
            if (it > 0) {
                val subText = GeneralUtils.getSelfSelectionSubjectContErrorTxt(it)
                val finalTxt = String.format(subText, it)
                this.view!!.countText.text = finalTxt
                return
            }
        }
        this.view!!.selfSelectView.visibility = View.GONE
    }

    /**
     * Any type other than the two article types opens VideoArticleFragment. Both screens get the
     * same bundle, flagged isFromDescribe.
     */
    override fun onPostClicked(item: Feed, position: Int) {
        val view: BaseView
        view = if (item.typeInt != Feed.TYPE_ARTICLE && item.typeInt != Feed.TYPE_ARTICLE_IMAGE) {
            VideoArticleFragment()
        } else {
            ArticleFragment()
        }
        val moduleBundle = Bundle()
        moduleBundle.putSerializable("post", item)
        moduleBundle.putSerializable("doctorName", doctorContent?.poc?.name)
        moduleBundle.putSerializable("doctorId", doctorContent?.poc?.id)
        moduleBundle.putSerializable("doctorImage", doctorContent?.poc?.image?.url)
        moduleBundle.putSerializable("releseNoteDate", releseFrom)
        moduleBundle.putSerializable("prescriptionsModel", doctorContent)
        moduleBundle.putSerializable("isFromDescribe", true)
        (activity as BaseActivity).addFullScreenFragment(view, moduleBundle)
    }

    /**
     * Unlike loadData, this shows no progress bar. The response still reaches the observer from
     * initPrescription, and the posted event carries this doctor's poc id.
     */
    private fun updateData() {
        println("DescribeForYouFragment.updateData : we are resetting data ")
        // reload the details and ask the doctor list to refresh
        channelsViewModel.getMyPrescriptionDetails(activity as Context, doctorContent!!.poc.id, false)

        val updateDoctors = UpdateDoctorListEvent()
        updateDoctors.itemId = doctorContent!!.poc.id
        EventBus.getDefault().post(updateDoctors)


    }

    /**
     * Favorite, unfavorite, like and unlike all go through feedViewModel.action with the
     * "my-prescription" source, the doctor id and the post's categoryId. They differ only in the
     * action constant.
     */
    override fun addToFavorites(feedModel: Feed, position: Int) {
        feedViewModel.action(context!!, feedModel.id.toString(), FeedViewModel.FAVORITE_ACTION, position, "my-prescription", doctorContent?.poc?.id, feedModel.categoryId)
    }

    override fun deleteFromFavorites(feedModel: Feed, postion: Int) {
        feedViewModel.action(context!!, feedModel.id.toString(), FeedViewModel.UN_FAVORITE_ACTION, postion, "my-prescription", doctorContent?.poc?.id, feedModel.categoryId)
    }

    override fun likeVideo(feedModel: Feed, position: Int) {
        feedViewModel.action(context!!, feedModel.id.toString(), FeedViewModel.LIKE_ACTION, position, "my-prescription", doctorContent?.poc?.id, feedModel.categoryId)
    }

    override fun dislikeVideo(feedModel: Feed, position: Int) {
        feedViewModel.action(context!!, feedModel.id.toString(), FeedViewModel.UNLIKE_ACTION, position, "my-prescription", doctorContent?.poc?.id, feedModel.categoryId)
    }

    override fun share(feedModel: Feed, position: Int) {
        GeneralUtils.shareContent(context!!, feedModel)

    }

    override fun moreOption(feedModel: Feed, position: Int, view: View) {
        // The option dialog gets this fragment, so its choices can call back into the
        // FeedInterface methods above.
        GeneralUtils.showOptionDialog((context as Activity?)!!, feedModel, position, this).show()
    }

    /**
     * Subscribed only while started. Registration and unregistration errors are printed, not
     * thrown.
     */
    override fun onStart() {
        super.onStart()
        try {
            EventBus.getDefault().register(this)
        } catch (exc: Exception) {
            exc.printStackTrace()
        }
    }

    override fun onStop() {
        super.onStop()
        try {
            EventBus.getDefault().unregister(this)
        } catch (exc: Exception) {
            exc.printStackTrace()
        }
    }

    /**
     * Runs on the main thread. It scrolls the list and the outer dataView back to the top, and any
     * failure, for example with no view present, is only printed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onTabReselected(reselected: onTabReselected) {
        try {
            listOfChannelsRecyclerView?.smoothScrollToPosition(0)
            view!!.dataView.scrollTo(0, 0)
        } catch (exc: Exception) {
            exc.printStackTrace()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun isNeedRefresh(refresh: isNeedRefresh) {
        try {
            GeneralUtils.isSelfSelectShowing = refresh.isFromSelfSelect
            loadData()
            EventBus.getDefault().post(onTabReselected(0))
        } catch (exc: Exception) {
            exc.printStackTrace()
        }
    }

    /**
     * Same as isNeedRefresh, but it requests with isFromRefresh true and leaves the self-select
     * flag unchanged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun isRefreshHelathCenter(you: RefreshDescribeForYou) {
        try {
            Log.d("refreshData", "DescribeForYouFragment")
            loadData(true)
            EventBus.getDefault().post(onTabReselected(0))
        } catch (exc: Exception) {
            exc.printStackTrace()
        }
    }


}
