/*
 * Shows a doctor list and opens the chosen doctor's details inside one fragment. Doctor data comes
 * from three places: the on-device cache, the shared `apiResult` LiveData of `DoctorViewModel`
 * handled by `observer`, and one-off `getDoctors` callbacks used by deep links and refresh events.
 * Each route fills `doctors` and rebuilds the horizontal `DoctorListAdapter`. Opening a doctor
 * marks it selected, stores its index in `HomeMainView.positionToOpen`, replaces `main_container`
 * with a `HealthCenterDetailsView`, and shows that doctor alone in `recyclerView`. EventBus events
 * reach this class only between `onStart` and `onStop`, and they steer `requiredPOCId` and
 * `openInnerScreen`, which the observer reads on its next run.
 */
package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHealthCenter

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.wang.avi.AVLoadingIndicatorView
import telteria.apps.nordelia.R
import telteria.apps.nordelia.models.DeepLinkItem
import telteria.apps.nordelia.utils.CachingUtils
import telteria.apps.nordelia.utils.appStructurePackage.ALayoutableView
import telteria.apps.nordelia.utils.appStructurePackage.BaseView
import telteria.apps.nordelia.utils.appUtils.GeneralUtils
import telteria.apps.nordelia.utils.appUtils.ScreenUtil
import telteria.apps.nordelia.utils.enums.RequiredScreen
import telteria.apps.nordelia.utils.events.DeepLinkingHealthMainEvent
import telteria.apps.nordelia.utils.events.UpdateDoctorListEvent
import telteria.apps.nordelia.utils.firebase.NotificationEvent
import telteria.apps.nordelia.utils.statisticsUtils.StatisticsManager
import telteria.apps.nordelia.view.BaseActivity
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.doctorProfile.doctorInterface.DoctorInterface
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.doctorProfile.doctorViewModel.DoctorViewModel
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.home.DeepLinkingNavigationHelper
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.home.onTabReselected
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHealthCenter.healthCenterDetails.AlsoFromDoctorBadge
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHealthCenter.healthCenterDetails.ArticleDoctorBadge
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHealthCenter.healthCenterDetails.DescribeForYouDoctorBadge
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHealthCenter.healthCenterDetails.HealthCenterDetailsView
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHealthCenter.healthCenterDetails.SelectedBadge
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHealthCenter.healthCenterDetails.TopicDetailesFragment
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHome.HomeMainView
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHome.mainHomeAdapter.DoctorListAdapter
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHome.mainHomeAdapter.HealthDoctorListAdapter
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainProfile.isNeedRefresh
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.surgeriesChapters.TopicViewHealthCenter
import nordelia.telteria.net.service.store.models.ApiResult
import nordelia.telteria.net.service.store.models.Feed
import nordelia.telteria.net.service.store.response.DoctorContent
import nordelia.telteria.net.service.store.response.DoctorResponse
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@ALayoutableView(layoutId = R.layout.fragment_health_care)
class HealthCenterMainView : BaseView(),DoctorInterface {
    /**
     * Holds the cached "welcome already shown" flag that `showWelcomeMsg` reads; null means
     * nothing was stored yet.
     */
    var isFirstTimeShowen:Boolean? = null
    var doctors: ArrayList<DoctorContent>? = ArrayList()
    var recyclerView: RecyclerView? = null
    /**
     * Poc id to select when the next observer result arrives. After it is used it is set back to
     * an empty string, not null, and both the null and the empty value are treated as "no
     * request".
     */
    private var requiredPOCId: String? = null
    /**
     * When true, the observer rebuilds the list and opens a details screen. Only
     * `onUpdateDoctorListEvent` sets it to false, so the next result just updates one doctor's
     * selection and badge. Every observer run sets it back to true.
     */
    private var openInnerScreen = true
    /**
     * Stays true only while `reattachObserver` is inside its `observe()` call, so the observer
     * ignores the value replayed at that moment.
     */
    private var skipRedelivery = false
    var isFromDescribe = false
    /**
     * Created in `initObserver`. The deep-link and `isNeedRefresh` callbacks remove it from
     * `apiResult`, and `reattachObserver` adds it back.
     */
    var observer:Observer<ApiResult<ArrayList<DoctorContent>>>? = null
    /**
     * This count is subtracted from the previously selected doctor's unread count when another
     * doctor is opened in `onOpenDoctorDetailes`.
     */
    var describeForYouBadgeCount:Int = 0
    var alsoFromDoctorBadgeCount:Int = 0



    /**
     * Used only for `listOfDoctorRecyclerView`, set in `loadData`. `recyclerView` gets its own
     * manager because a LayoutManager can be attached to only one RecyclerView.
     */
    var mLayoutManager: LinearLayoutManager? = null
    var listOfDoctorRecyclerView: RecyclerView? = null
    var doctorListAdapter: DoctorListAdapter? = null
    var doctorDataAdapter: HealthDoctorListAdapter? = null
    /**
     * Read lazily from the fragment arguments under "deep_linking_extra". The `arguments!!` means
     * this throws if the fragment was created without any arguments bundle.
     */
    private val  notificationEvent : NotificationEvent? by lazy { arguments!!.getSerializable("deep_linking_extra") as NotificationEvent?}



    companion object{
        /**
         * Height in pixels for an empty-data area. It starts at 260dp converted to px and is
         * overwritten by `setTheEmptyDataHeight` each time a doctor is opened through
         * `onOpenDoctorDetailes`. Being in the companion, it is shared by every instance.
         */
        var theEmptyViewHeight = ScreenUtil.dpToPx(260);

    }

    /**
     * `init` must run first, because it finds `listOfDoctorRecyclerView`, and `initObserver` ends
     * with `loadData(listOfDoctorRecyclerView!!)`.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
        println("TrackSelf: HealthCenterMainView.onViewCreated: open home screen ")
        initObserver()
    }

    fun init() {
        listOfDoctorRecyclerView = view?.findViewById(R.id.list_of_doctorContainer)
        recyclerView = view?.findViewById<RecyclerView>(R.id.recycleView)
        mLayoutManager  =  LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)

        recyclerView?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        // A fragment started with a deep-link argument handles it at once, as if the event had
        // arrived over EventBus.
        if(notificationEvent != null){
            onDeepLinkingHealthMainEvent(DeepLinkingHealthMainEvent(RequiredScreen.HEALTH_CENTER_SCREEN,notificationEvent))
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout). setEnableRefresh(true)
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout). setEnableLoadMore(false);
        // Pull-to-refresh first restores the observer in case a callback removed it. It then tries
        // to remember the doctor currently open so the observer can reselect it. If
        // `positionToOpen` is null or out of range, the exception is swallowed and the previous
        // `requiredPOCId` stays.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener { it ->
            reattachObserver()
            EventBus.getDefault().post(RefreshHelathCenter()) ;
            try {
                requiredPOCId = doctors!![HomeMainView.positionToOpen!!].poc.id
            }catch (e:Exception){
            }
            openInnerScreen = true
            // A null callback leaves the result to the shared observer, with `openInnerScreen`
            // true, so details reopen for the remembered doctor.
            getDoctorViewModel().getDoctors(BaseActivity.activity as Context, null,false,false)
            // The spinner is closed right after the request is sent, not when its result arrives.
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
        }
        showWelcomeMsg()
       val layout3=requireView().findViewById<FrameLayout>(R.id.more)
        layout3?.setOnClickListener {
            // Opens a fixed in-app deep link through the navigation helper instead of building a
            // fragment here.
            DeepLinkingNavigationHelper.open("http://app.example/os=a&referrecScreen=SELF_MEDICATION_ENTRY")
        }
    }

    /**
     * Shows the welcome dialog only while the cached flag is null or false. The flag is saved
     * before the dialog is shown, so it appears once per install even if it is dismissed at once.
     */
    fun showWelcomeMsg() {
        isFirstTimeShowen = CachingUtils.getHealthFirstTime(context!!)
        if(isFirstTimeShowen == null || isFirstTimeShowen == false) {
            CachingUtils.saveHealthFirstTime(context!!, true)
            GeneralUtils.customAlertDialogForWellcome(activity!!, R.drawable.ic_health_care, getString(R.string.tab_prescription), getString(R.string.health_center_msg)).show()
        }
    }
    /**
     * Asks for a fresh list in the "update only" mode: with `openInnerScreen` false, the observer
     * marks `itemId` selected and keeps its badge, without replacing the details screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    fun onUpdateDoctorListEvent(updateDoctorListEvent: UpdateDoctorListEvent) {
        try{
            println("HealthCenterMainView.onUpdateDoctorListEvent")
            reattachObserver()
            openInnerScreen = false
            requiredPOCId = updateDoctorListEvent.itemId
            getDoctorViewModel().getDoctors(BaseActivity.activity as Context, null,false,false)

        }catch (e : Exception){
            e.printStackTrace()
        }
    }

    /**
     * Registering here and unregistering in `onStop` means events posted while the fragment is
     * stopped are not delivered to it. A double registration makes EventBus throw, which is only
     * printed.
     */
    override fun onStart() {
        super.onStart()
        try {
            EventBus.getDefault().register(this)
        }catch (e:Exception){
            e.printStackTrace()
        }

    }

    override fun onStop() {
        super.onStop()
        try {
            EventBus.getDefault().unregister(this)
        }catch (e:Exception){
            e.printStackTrace()
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    fun onDeepLinkingHealthMainEvent(deepLinkingHealthMainEvent: DeepLinkingHealthMainEvent) {
        try{
            println("contentIdType1.onAction"+deepLinkingHealthMainEvent.notificationEvent?.account+deepLinkingHealthMainEvent.notificationEvent?.userName+deepLinkingHealthMainEvent.notificationEvent?.notifycationType)
            openTopic(deepLinkingHealthMainEvent)


        }catch (e : Exception){
            e.printStackTrace()
        }
    }

    /**
     * Routes a deep link by notification type. PRESCRIBE and BROADCAST open the poc's details plus
     * a topic-details screen. REDIRECT with content type MyPrescibe opens the doctor and, when a
     * content id is present, a topic view. pocPatientActivation opens the doctor only. Any other
     * type, or a null notification, does nothing.
     */
    fun openTopic(deepLinkingHealthMainEvent: DeepLinkingHealthMainEvent) {
        var isdBrodcast = false
        when{
            deepLinkingHealthMainEvent.notificationEvent?.notifycationType == DeepLinkItem.PRESCRIBE ||
            deepLinkingHealthMainEvent.notificationEvent?.notifycationType == DeepLinkItem.BROADCAST ->{
                isdBrodcast = deepLinkingHealthMainEvent.notificationEvent!!.notifycationType == DeepLinkItem.BROADCAST
                // Uses a direct callback rather than the observer, so the list can be matched
                // against `pocId` in the response as soon as it arrives.
                getDoctorViewModel().getDoctors(activity as Context, object : onResponseInterface{
                    override fun onScuses(response: DoctorResponse) {
                        this@HealthCenterMainView.doctors = response.content
                        doctorListAdapter = DoctorListAdapter(doctors!!, context!!, this@HealthCenterMainView, true, true)
                        listOfDoctorRecyclerView?.adapter = doctorListAdapter
                        val content = response.content.find{it.poc.id==deepLinkingHealthMainEvent.notificationEvent?.pocId}
                        // `indexOf` is only used when `content` is non-null, so `position` is then
                        // a valid index, never -1.
                        val position = response.content.indexOf(content)
                        Log.d("contentIdType1",deepLinkingHealthMainEvent.notificationEvent?.pocId +",,"+content?.poc?.id +",,"+position)
                        if(content!=null){
                            onOpenDoctorDetailes(response.content,position)
                            openTopicDetailesFragment(deepLinkingHealthMainEvent,content,isdBrodcast)
                            println("TrackSelf: HealthCenterMainView.onScuses: call the trigger again to open the screen")
                            // After the screens are added, the same notification is handed back to
                            // the navigation helper for a further navigation step.
                            DeepLinkingNavigationHelper.openFromHealthMainCenterDetiales(deepLinkingHealthMainEvent.notificationEvent)
                        }else{
                            GeneralUtils.customAlert(activity!!,getString(R.string.content_not_found),Bundle()).show()
                        }
                    }

                })

            }
            deepLinkingHealthMainEvent.notificationEvent?.notifycationType == DeepLinkItem.REDIRECT  ->{
                when{
             deepLinkingHealthMainEvent.notificationEvent?.contentType == DeepLinkItem.MyPrescibe ->{
                 Log.d("contentIdType2",deepLinkingHealthMainEvent.notificationEvent?.contentId +",,"+deepLinkingHealthMainEvent.notificationEvent?.parentId)
                    // The trim result is never null when `contentId` is non-null, so the test is
                    // really "contentId is non-null and its untrimmed length is above 0". A value
                    // of only spaces therefore passes.
                    if(deepLinkingHealthMainEvent.notificationEvent?.contentId?.trim()?.toString() != null && (deepLinkingHealthMainEvent.notificationEvent!!.contentId?.length?:0) > 0) {
                        val feedModel = Feed()
                        feedModel.id = deepLinkingHealthMainEvent.notificationEvent?.contentId
                        // `parentId` falls back to the content id. Example: contentId "a1" with no
                        // parentId gives a Feed with id "a1" and parentId "a1".
                        feedModel.parentId = deepLinkingHealthMainEvent.notificationEvent?.parentId?:deepLinkingHealthMainEvent.notificationEvent?.contentId
                        openSelectedDoctor(deepLinkingHealthMainEvent, feedModel)
                    }else{
                        openSelectedDoctor(deepLinkingHealthMainEvent, null)
                     }

                            }
                  }
                }
            deepLinkingHealthMainEvent.notificationEvent?.notifycationType == DeepLinkItem.pocPatientActivation ->{
                openSelectedDoctor(deepLinkingHealthMainEvent,null)
           }

        }
    }

    /**
     * Values are passed to `TopicViewHealthCenter` only through the bundle, under fixed keys, with
     * `isFromHealthCenter` always true.
     */
    private fun openTopicView(topic: Feed, doctorName: String?, doctorId: String?) {
        val bundle = Bundle()
        bundle.putSerializable("topic_item_key", topic)
        bundle.putSerializable("doctorName", doctorName)
        bundle.putSerializable("doctorId", doctorId)
        bundle.putBoolean("isFromHealthCenter",true)
        (activity as BaseActivity).addFullScreenFragment(TopicViewHealthCenter(), bundle)

    }

    fun openTopicDetailesFragment(
            deepLinkingHealthMainEvent: DeepLinkingHealthMainEvent,
            doctorContent: DoctorContent?,
            isdBrodcast: Boolean
    ) {
        // The same doctor, event and broadcast flag go both into `newInstance` and into the bundle
        // given to `addFullScreenFragment`. `pocId!!` throws if the notification has no poc id.
        val topicFrament = TopicDetailesFragment.newInstance(doctorContent,deepLinkingHealthMainEvent,isdBrodcast)
        val bundle = Bundle()
        bundle.putSerializable("pocId",deepLinkingHealthMainEvent.notificationEvent?.pocId!!)
        bundle.putSerializable("doctorContent",doctorContent)
        bundle.putSerializable("isdBrodcast",isdBrodcast)
        bundle.putSerializable("deep_linking_extra", deepLinkingHealthMainEvent)
        (activity as BaseActivity).addFullScreenFragment(topicFrament, bundle)
    }


    /**
     * Loads doctors for a deep link, shows the list, optionally opens a topic view for `it`, then
     * opens the poc's details.
     */
    private fun openSelectedDoctor(deepLinkingHealthMainEvent: DeepLinkingHealthMainEvent, it: Feed?) {
        var gettingDataDone = false
        println("TrackSelf: openSelectedDoctor")
        getDoctorViewModel().getDoctors(activity as Context, object : onResponseInterface{
            override fun onScuses(response: DoctorResponse) {
                // Detaches the shared observer so that later `apiResult` values do not run the
                // observer's list logic on top of this screen. `reattachObserver` restores it on
                // refresh or on `UpdateDoctorListEvent`.
                getDoctorViewModel().apiResult.removeObserver(observer!!)
                gettingDataDone = true
                this@HealthCenterMainView.doctors = response.content
                doctorListAdapter = DoctorListAdapter(doctors!!, context!!, this@HealthCenterMainView, true, true)
                listOfDoctorRecyclerView?.adapter = doctorListAdapter
                requireView().findViewById<LinearLayout>(R.id.topView).visibility = View.VISIBLE
                listOfDoctorRecyclerView?.visibility = View.VISIBLE
                requireView().findViewById<ConstraintLayout>(R.id.loding).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.no_data).visibility = View.GONE
                val content = response.content.find{it.poc.id==deepLinkingHealthMainEvent.notificationEvent?.pocId}
                val position = response.content.indexOf(content)
                Log.d("contentIdType3",deepLinkingHealthMainEvent.notificationEvent?.pocId +",,"+content?.poc?.id +",,"+position)
                if(it!=null){
                    openTopicView(it,deepLinkingHealthMainEvent.notificationEvent?.userName, deepLinkingHealthMainEvent.notificationEvent?.pocId)
                }
                if(content!=null){
                    // The flag passed on as `isFromDeepLink` is true only when
                    // `self_enrollment_count` is above zero. For example, 3 gives true, while null
                    // or 0 gives false.
                    if(content.poc.self_enrollment_count!=null&&content.poc.self_enrollment_count!! > 0 ){
                        println("TrackSelf: HealthCenterMainView.onScuses: 0" )
                        openDoctorDetailes(response.content,position,true)
                    }else{
                        println("TrackSelf: HealthCenterMainView.onScuses: 1 " )
                        openDoctorDetailes(response.content,position,false)
                    }
                    listOfDoctorRecyclerView?.smoothScrollToPosition(position)
                }else{
                    GeneralUtils.customAlert(activity!!, getString(R.string.content_not_found), Bundle()).show()
                }
            }
        })
    }

    /**
     * `ViewModelProviders.of(this)` returns the same instance for this fragment on every call, so
     * every method here shares one `apiResult` LiveData.
     */
    fun getDoctorViewModel() : DoctorViewModel {
        return ViewModelProviders.of(this).get(DoctorViewModel::class.java)
    }

    /**
     * Acts only after a callback removed the observer, which shows up as `apiResult` having no
     * observers. A second call while it is attached does nothing.
     */
    private fun reattachObserver() {
        if (observer != null && !getDoctorViewModel().apiResult.hasObservers()) {
            // observe() re-sends the last value at once; it was handled already.
            skipRedelivery = getDoctorViewModel().apiResult.value != null
            // When the fragment is started, `observe()` delivers the current value synchronously,
            // so the flag reset on the next line affects only that replay.
            getDoctorViewModel().apiResult.observe(this, observer!!)
            skipRedelivery = false
        }
    }


    /**
     * Only stores the count; nothing is redrawn here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onBadgingAlsoFromDoctor(eventBadgingEvent : AlsoFromDoctorBadge) {
        try {
            alsoFromDoctorBadgeCount = eventBadgingEvent.alsoFromDoctorBadge
        }catch (e : Exception){
            e.printStackTrace()
        }
    }
    /**
     * The two `onBadgingDescribeForYou` overloads take different event types, and EventBus
     * dispatches by parameter type, so each receives only its own event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onBadgingDescribeForYou(eventBadgingEvent : DescribeForYouDoctorBadge) {
        try {
            println("HealthCenterDetailsView.DescribeForYouDoctorBadge "+eventBadgingEvent.isRead)
            describeForYouBadgeCount = eventBadgingEvent.describeForYouDoctorBadge
        }catch (e : Exception){
            e.printStackTrace()
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onBadgingDescribeForYou(eventBadgingEvent : SelectedBadge) {
      try {
          // A `SelectedBadge` event makes the count subtracted on the next doctor switch equal to
          // the latest "also from doctor" count.
          describeForYouBadgeCount = alsoFromDoctorBadgeCount
      }catch (e : Exception){
          e.printStackTrace()
      }
    }




    /**
     * Reloads the list through a callback with its third argument false, and shows it without
     * opening or changing the details screen. Like the deep-link path, it removes the shared
     * observer.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun isNeedRefresh(refresh: isNeedRefresh) {
      try {
          getDoctorViewModel().getDoctors(activity as Context, object : onResponseInterface {
              override fun onScuses(response: DoctorResponse) {
                  getDoctorViewModel().apiResult.removeObserver(observer!!)
                  doctors = response.content
                  doctorListAdapter = DoctorListAdapter(doctors!!, context!!, this@HealthCenterMainView, true, true)
                  listOfDoctorRecyclerView?.adapter = doctorListAdapter
                  requireView().findViewById<LinearLayout>(R.id.topView).visibility = View.VISIBLE
                  listOfDoctorRecyclerView?.visibility = View.VISIBLE
                  requireView().findViewById<ConstraintLayout>(R.id.loding).visibility = View.GONE
                  requireView().findViewById<LinearLayout>(R.id.no_data).visibility = View.GONE
              }
          }, false)
      }catch (e : Exception){
          e.printStackTrace()
      }
    }



    fun initObserver() {
        // Handles every `apiResult` value. A non-offline, non-null result either rebuilds the list
        // and opens a doctor, or only updates one selection, depending on `openInnerScreen`. An
        // offline or null result shows an error alert, except for a no-internet error that still
        // carries data, and then shows whatever list the value holds.
        observer = Observer { result ->
            if (skipRedelivery) return@Observer
            if (getDoctorViewModel().apiResult.value?.result != null) {
                if (getDoctorViewModel().apiResult.value?.isOffline == false) {
                    // The value is read again from the LiveData rather than from the lambda's
                    // `result`. Both are the same value at dispatch time.
                    doctors = ArrayList()
                    doctors = getDoctorViewModel().apiResult.value?.result!!
                    if (doctors!!.size > 0) {
                        if (openInnerScreen) {
                            doctorListAdapter = DoctorListAdapter(doctors!!, context!!, this, true, true)
                            listOfDoctorRecyclerView?.adapter = doctorListAdapter
                            requireView().findViewById<LinearLayout>(R.id.topView).visibility = View.VISIBLE
                            requireView().findViewById<ConstraintLayout>(R.id.loding).visibility = View.GONE
                            // Turns the requested poc id into an index. If ids repeat, the last
                            // match wins. If none match, the previous `positionToOpen` stays.
                            if (requiredPOCId != null && requiredPOCId!!.isNotEmpty()) {
                                for (index in 0 until doctors!!.size) {
                                    if (doctors!![index].poc.id == requiredPOCId!!) {
                                        HomeMainView.positionToOpen = index
                                    }
                                }
                                requiredPOCId = ""
                            }
                            // `positionToOpen` lives in `HomeMainView` and outlives this fragment,
                            // so a doctor opened earlier is reopened. Only null falls back to the
                            // first doctor.
                            if (HomeMainView.positionToOpen == null) {
                                println("TrackSelf: HealthCenterMainView.initObserver, getting the response and open screen")

                                onOpenDoctorDetailes(doctors!!, 0)
                            } else {
                                openDoctor(doctors!!)
                            }
                        } else {
                            // Refresh only the requested doctor's selection and badge without reopening the details screen
                            var selectedBadgeNumber = "0"
                            // If the requested doctor has no unread count, it ends up with "0".
                            // For example, poc "p2" with count "4" keeps "4", and with null it
                            // gets "0".
                            doctors!!.forEach {
                                if (requiredPOCId == it.poc.id && it.totalUnreadCount != null) {
                                    selectedBadgeNumber = it.totalUnreadCount!!
                                }
                            }
                            // Only the requested doctor is set selected here. Clearing the others
                            // is left to `changeItemSelection`, and `doctorListAdapter!!` requires
                            // a list to have been shown before.
                            var currentDoctor: DoctorContent? = null
                            doctors!!.forEach {
                                if (it.poc.id == requiredPOCId) {
                                    it.isSelected = true
                                    it.totalUnreadCount = selectedBadgeNumber
                                    currentDoctor = it
                                }
                            }
                            requiredPOCId = ""
                            doctorListAdapter!!.changeItemSelection(currentDoctor)
                            // From here `doctors` and the adapter share one list, so later
                            // selection changes are seen by both.
                            doctors = doctorListAdapter!!.items;
                            openInnerScreen = true
                        }

                    } else {
                        requireView().findViewById<LinearLayout>(R.id.no_data).visibility = View.VISIBLE
                        requireView().findViewById<LinearLayout>(R.id.topView).visibility = View.GONE
                        requireView().findViewById<ConstraintLayout>(R.id.loding).visibility = View.GONE
                        listOfDoctorRecyclerView?.visibility = View.GONE

                    }
                    // The early return skips the error handling below, which runs only for offline
                    // or null results.
                    openInnerScreen = true
                    return@Observer
                }
            }
            openInnerScreen = true
            // Offline example: the error is the no-internet text and `result` holds cached
            // doctors. No alert is shown, and the block below shows those doctors.
            if (getDoctorViewModel().apiResult.value?.error == getString(R.string.no_internet_connection)) {
                if (getDoctorViewModel().apiResult.value?.result == null) {
                    GeneralUtils.alert(activity!!, getDoctorViewModel().apiResult.value?.error!!, R.color.alertred).show()
                }
            } else {
                GeneralUtils.alert(activity!!, getDoctorViewModel().apiResult.value?.error!!, R.color.alertred).show()
            }
            // Shows the list but does not open a details screen, unlike the online path.
            var result = getDoctorViewModel().apiResult.value?.result
            if (result != null && !result.isEmpty()) {
                doctorListAdapter = DoctorListAdapter(result!!, context!!, this, true, true)
                listOfDoctorRecyclerView?.adapter = doctorListAdapter
                requireView().findViewById<LinearLayout>(R.id.topView).visibility = View.VISIBLE
                requireView().findViewById<ConstraintLayout>(R.id.loding).visibility = View.GONE
            }
        }
        getDoctorViewModel().apiResult.observe(this, observer!!)
        loadData(listOfDoctorRecyclerView!!)
    }

    private fun setTheEmptyDataHeight() {
        println("HealthCenterMainView.setTheEmptyDataHeight")
        val screenHeight = ScreenUtil.getScreenHeight(activity!!)
        val emptySpaceAtStart = ScreenUtil.dpToPx(260)

        val emptySpaceAtEnd = ScreenUtil.dpToPx(120)
        val headerLayout = requireView().findViewById<LinearLayout>(R.id.appBarLayout)
        // Space left = screen height minus (header measured height + 120dp). Example at 3x
        // density: 2000 − (500 + 360) = 1140 px, which is above 780 px (260dp), so 1140 is used.
        // With a smaller result, 260dp is used.
        val theSpaceLeft = (screenHeight - (headerLayout!!.measuredHeight+emptySpaceAtEnd))
        if(theSpaceLeft>emptySpaceAtStart){
            theEmptyViewHeight =  theSpaceLeft
            println("HealthCenterMainView.setTheEmptyDataHeight = the empty space = "+theEmptyViewHeight)
        }else{
            theEmptyViewHeight = emptySpaceAtStart
            println("HealthCenterMainView.setTheEmptyDataHeight = the 310dp = "+theEmptyViewHeight)
        }

    }

    /**
     * Opens the details for `posstion`. It first lowers the previously selected doctor's badge,
     * then moves the selection, stores `positionToOpen`, swaps in a `HealthCenterDetailsView`, and
     * shows the chosen doctor alone in `recyclerView`.
     */
    override fun onOpenDoctorDetailes(doctor: ArrayList<DoctorContent>, posstion: Int) {
        println("SelectedBadge00: $alsoFromDoctorBadgeCount,,$describeForYouBadgeCount")
        setTheEmptyDataHeight()
        try {
            // A failed statistics call, including an out-of-range index, is printed and does not
            // stop the screen from opening.
            StatisticsManager.onPOCOpened(doctor[posstion],activity!!  as Context)
        }catch (e:Exception){
            e.printStackTrace()
        }
        // This must run before the selection loop below, because it finds the doctor selected up
        // to now. Example: old count "7" with `describeForYouBadgeCount` 2 becomes "5". The count
        // is a string, and `toInt` throws on non-numeric text.
        val selectedContent = doctors?.firstOrNull{it.isSelected}
        if (selectedContent != null) {
            var oldSelectedCount = selectedContent!!.totalUnreadCount.toInt()
            println("SelectedBadge22: $isFromDescribe,,$alsoFromDoctorBadgeCount")
            if(describeForYouBadgeCount > 0){
                oldSelectedCount -= describeForYouBadgeCount
                selectedContent.totalUnreadCount = oldSelectedCount.toString()
            }

        }

            // Selection is written to the fragment's `doctors`, not to the `doctor` parameter, so
            // both must be the same list for the highlighted row to match the opened one.
            for (i in 0 until doctors!!.size) {
                if (i == posstion)
                    doctors!![i].isSelected = true
                else
                    doctors!![i].isSelected = false

            }
            doctorListAdapter?.notifyDataSetChanged()
            HomeMainView.positionToOpen = posstion
            val fragmentManager = activity!!.supportFragmentManager
            val transaction = fragmentManager.beginTransaction()
            val bundle = Bundle()
            // An out-of-range position falls back to the first doctor. An empty list leaves no
            // `doctorModel` in the bundle.
            if (posstion < doctor.size) {

                bundle.putSerializable("doctorModel", doctor[posstion])
            } else if (doctor.size > 0)
                bundle.putSerializable("doctorModel", doctor[0])
            bundle.putSerializable("isFromDeepLink", false)
        println("TrackSelf: openItFrom HealthCenterMainView.onOpenDoctorDetailes, open from main view")
            val doctorProfile = HealthCenterDetailsView()
            doctorProfile.setArguments(bundle)
            // The transaction is committed only while the fragment is attached to its activity.
            if (isAdded) {
                transaction
                        .replace(R.id.main_container,
                                doctorProfile)
                transaction.commit()
            }
            requireView().findViewById<AVLoadingIndicatorView>(R.id.pb_progress)?.visibility = View.GONE
            var list = ArrayList<DoctorContent>()
            if (posstion < doctor.size) {

                list.add(doctors!![posstion])
            } else if (doctor.size > 0) {
                list.add(doctors!![0])
            }
            doctorDataAdapter = HealthDoctorListAdapter(list, context!!, this)
            recyclerView?.adapter = doctorDataAdapter


        // Clears a shared flag in `GeneralUtils` after each opening.
        GeneralUtils.isSelfSelectShowing = false;
    }

    /**
     * Marks only the doctor with `pocID` selected and redraws the list. A null id changes nothing.
     */
    private fun selectCurrentPosition(pocID: String?) {
        if (pocID != null) {
            println("getTheSelectionNeeded: $pocID")
            doctors!!.forEach { doctorItem ->
                if (doctorItem.poc.id == pocID)
                    doctorItem.isSelected = true
                else
                    doctorItem.isSelected = false
            }
            doctorListAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * Loads data only while the fragment is attached, since the cache read needs the activity.
     */
    private fun loadData(recyclerView: RecyclerView) {
        recyclerView?.layoutManager = (mLayoutManager!!)
        if (isAdded)
            loadCahce()
    }

    /**
     * Cached doctors are shown and opened at once, without a network request. Only an empty or
     * missing cache asks the view model, whose result reaches the observer.
     */
    private fun loadCahce() {
        doctors = CachingUtils.getDoctors(activity!! as Context)
        if (doctors != null && doctors!!.size > 0) {
            doctorListAdapter = DoctorListAdapter(doctors!!, context!!, this, true, true)
            listOfDoctorRecyclerView?.adapter = doctorListAdapter
            requireView().findViewById<LinearLayout>(R.id.topView).visibility = View.VISIBLE
            requireView().findViewById<ConstraintLayout>(R.id.loding).visibility = View.GONE
            if(HomeMainView.positionToOpen == null){
                onOpenDoctorDetailes(doctors!!,0)
            }else{
                openDoctor(doctors!!)
            }
        } else {
            getDoctorViewModel().getDoctors(activity as Context)
        }
    }

    /**
     * Requires `HomeMainView.positionToOpen` to be non-null. Both callers check this first.
     */
    fun openDoctor(doctors: ArrayList<DoctorContent>) {
        requireView().findViewById<LinearLayout>(R.id.topView).visibility = View.VISIBLE
        onOpenDoctorDetailes(doctors!!, HomeMainView.positionToOpen!!)
        listOfDoctorRecyclerView?.scrollToPosition(HomeMainView.positionToOpen!!)
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onBadgingFromDoctor(eventBadgingEvent: ArticleDoctorBadge) {
        try {
            var selectedContent = doctors?.firstOrNull{it.isSelected}
            // If no doctor is selected, the text becomes "null", `toInt` throws, and the catch
            // leaves every count unchanged.
            var oldSelectedCount = (selectedContent?.totalUnreadCount.toString() ?: "").toInt()
            Log.d("countNmuber",oldSelectedCount.toString())
            // A bulk clear wins over a single read. Example: count "5" with `clearTotal` 3 gives
            // "2". With `clearTotal` 0 and `isRead` false, it gives "4". Counts are not clamped
            // and can go below zero.
            if (eventBadgingEvent.clearTotal > 0){
                val countNew = oldSelectedCount - eventBadgingEvent.clearTotal
                selectedContent?.totalUnreadCount = countNew.toString()
                doctorListAdapter?.notifyDataSetChanged()
            }
             else if (eventBadgingEvent.isRead == false){
                oldSelectedCount -=1
                selectedContent?.totalUnreadCount = oldSelectedCount.toString()
                Log.d("countNmuberIFRead",oldSelectedCount.toString())
                doctorListAdapter?.notifyDataSetChanged()
            }else{
                Log.d("countNmuberIFNotRead",oldSelectedCount.toString())
            }

        }catch (e : Exception){
            e.printStackTrace()
        }
    }
    /**
     * Returns whether the doctor with this poc id is currently selected, and false when no doctor
     * has that id.
     */
    fun getDoctorIndex(id: String): Boolean {
        val doctor = doctors!!.find{it.poc.id==id}
        return if(doctor!=null){
            doctors!!.find{it.poc.id==id} .let { it!!.isSelected }
        }else{
            false
        }
    }

    /**
     * Public variant used with an explicit list and position. Unlike `openDoctor`, it does not
     * rely on `positionToOpen` being set.
     */
    fun openSelectedDoctor( doctors: ArrayList<DoctorContent>,posstion: Int) {
        requireView().findViewById<LinearLayout>(R.id.topView).visibility = View.VISIBLE
        onOpenDoctorDetailes(doctors!!, posstion)
        listOfDoctorRecyclerView?.scrollToPosition(posstion)
    }

    /**
     * Deep-link variant of opening a doctor. It passes `isNeedToOpenSelectionDialog` as
     * `isFromDeepLink`, records a different statistic, and does no badge adjustment, no
     * empty-height update and no `positionToOpen` update. It also has no bounds fallback, so
     * `posstion` must be a valid index into both lists.
     */
    fun openDoctorDetailes(doctor: ArrayList<DoctorContent>, posstion: Int, isNeedToOpenSelectionDialog: Boolean) {
      for (i in 0 until doctors!!.size) {
                if (i == posstion)
                    doctors!![i].isSelected = true
                else
                    doctors!![i].isSelected = false

            }
        try {
            StatisticsManager.onDoctorDetailsOpened(doctor[posstion],activity!!  as Context)
        }catch (e: Exception){
            e.printStackTrace()
        }
            doctorListAdapter?.notifyDataSetChanged()
            val fragmentManager = activity!!.supportFragmentManager
            val transaction = fragmentManager.beginTransaction()
            val bundle = Bundle()
                bundle.putSerializable("doctorModel", doctor[posstion])
            bundle.putSerializable("isFromDeepLink",isNeedToOpenSelectionDialog )
        println("TrackSelf: openItFrom HealthCenterMainView.openDoctorDetailes. open the view from openDoctorDetailes")
            val doctorProfile = HealthCenterDetailsView()
            doctorProfile.setArguments(bundle)
            if (isAdded) {
                transaction
                        .replace(R.id.main_container,
                                doctorProfile)
                transaction.commit()
            }
            requireView().findViewById<AVLoadingIndicatorView>(R.id.pb_progress)?.visibility = View.GONE

            var list = ArrayList<DoctorContent>()
                list.add( doctors!![posstion])
            doctorDataAdapter = HealthDoctorListAdapter(list, context!!, this)
            recyclerView?.adapter = doctorDataAdapter
            // Smooth scrolling brings the selected doctor into view in the horizontal list.
            listOfDoctorRecyclerView?.smoothScrollToPosition(posstion)

        GeneralUtils.isSelfSelectShowing = false;
    }

    /**
     * Receives the tab-reselect event and does nothing with it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onTabReselected(reselected: onTabReselected) {
    }
}
