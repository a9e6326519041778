/*
 * Shows a horizontal doctor list above a Feed fragment and, in a swipeable panel, asks the user
 * one question at a time for missing profile fields. onViewCreated runs initView, which swaps in a
 * fresh Feed, sets up the list and may start the doctor fetch, and then loadCahce, which shows
 * cached doctors at once and wires pull-to-refresh. Every DoctorViewModel result arrives through
 * one observer, which rebuilds the adapter and may open a doctor named in the fragment arguments.
 * The doctor fetch waits until a profile is cached or a ProfileRecievedEvent arrives, and
 * isDoctorListLoaded keeps those two paths to one request. The profile panel is driven by
 * checkUserInfo and currentProgress, and each answer is saved through a view model plus
 * updateUser. The fragment registers on the default EventBus in onStart and unregisters in
 * onDestroy, and it posts TapEvents to open doctors.
 */
package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHome

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.google.android.material.appbar.AppBarLayout
import com.scwang.smartrefresh.layout.SmartRefreshLayout

import java.io.File

import telteria.apps.nordelia.R
import telteria.apps.nordelia.models.User
import telteria.apps.nordelia.utils.CachingUtils
import telteria.apps.nordelia.utils.CustomTextView
import telteria.apps.nordelia.utils.CustomTextViewBold
import telteria.apps.nordelia.utils.SharedPreferencesUtils
import telteria.apps.nordelia.utils.appStructurePackage.ALayoutableView
import telteria.apps.nordelia.utils.appStructurePackage.BaseView
import telteria.apps.nordelia.utils.appUtils.GeneralUtils
import telteria.apps.nordelia.utils.appUtils.OnAnimated
import telteria.apps.nordelia.utils.events.ProfileRecievedEvent
import telteria.apps.nordelia.utils.firebase.NotificationEvent
import telteria.apps.nordelia.utils.statisticsUtils.StatisticsManager
import telteria.apps.nordelia.view.BaseActivity
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.doctorProfile.doctorInterface.DoctorInterface
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.doctorProfile.doctorViewModel.DoctorViewModel
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.home.TapEvent
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.home.onTabReselected
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHome.Interface.refreshDoctorDataEvent
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHome.mainHomeAdapter.DoctorListAdapter
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHome.mainHomeFragment.Feed
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainProfile.general.EditBirthDateViewModel
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainProfile.general.EditBloodTypeViewModel
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainProfile.general.EditGenderViewModel
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainProfile.general.EditMartialStatusViewModel
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainProfile.general.EditSmokingViewModel
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainProfile.general.GeneralFragment
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainProfile.isNeedRefresh
import telteria.apps.nordelia.view.onBoardingPackage.ProfileCreation.ProfileCreationViewModel

import nordelia.telteria.net.service.store.response.DoctorContent

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Implements DoctorInterface so that DoctorListAdapter, which gets this fragment as its third
 * constructor argument, can report taps back through onOpenDoctorDetailes.
 */
@ALayoutableView(layoutId = R.layout.home_main_view_layout)
class HomeMainView : BaseView() , DoctorInterface {

    /**
     * Set to true after the first getDoctors call from either loadData or
     * onProfileImageRecievedEvent, so those two paths fetch the list at most once between them.
     * onRefresh does not check it, and nothing in this class sets it back to false.
     */
    var isDoctorListLoaded: Boolean = false
    /**
     * Set by checkUserInfo once the cached profile has a profile object. While it is still false,
     * each ProfileRecievedEvent runs showMoreInfo again.
     */
    var isOnBoardingLoaded: Boolean = false
    var isUserUpdateProfile: Boolean = false
    /**
     * Last profile step shown: 0 none, 1 gender, 2 birth date, 3 marital status, 4 blood type, 5
     * smoking. A step's branch in checkUserInfo runs only while this is below that step's number,
     * so the panel only moves forward. For example, at 2 with gender still missing, gender is not
     * asked again and marital status (3) is next.
     */
    internal var currentProgress:Int = 0
    /**
     * Set when an answer is saved. When checkUserInfo finds nothing left to ask, or the "not now"
     * slide-out ends, initView runs once and this is cleared.
     */
    internal var isNeedRfresh:Boolean = false
    /**
     * These view models are built on first use with the host activity, so that use must happen
     * while the fragment is attached; a null activity cannot be cast to Context.
     */
    private val genderViewModel by lazy { EditGenderViewModel(activity as Context) }
    private val smkoingViewModel by lazy { EditSmokingViewModel(activity as Context) }
    private val maritalViewModel by lazy { EditMartialStatusViewModel(activity as Context) }
    private val bloodTypeViewModel by lazy { EditBloodTypeViewModel(activity as Context) }
    internal val birthDateViewModel by lazy { EditBirthDateViewModel(activity as Context) }
    /**
     * Read from SharedPreferences in onViewCreated. Every saved answer passes its localImage path
     * to updateUser as a File.
     */
    var user: User? = null
    internal var birthDate: java.util.Date? = null
    /**
     * The argument values are read on first use. arguments!! requires the fragment to have an
     * arguments bundle, and getString gives null for a missing key. A non-null id_2 makes
     * loadCahce and the observer look for that doctor through getDoctorInfo.
     */
    private val id_2 by lazy { arguments!!.getString("id") }
    private val contentId by lazy { arguments!!.getString("contentId") }
    private val releseFrom by lazy { arguments!!.getString("releseFrom") }

    /**
     * Holds the transaction most recently begun by initView or onRefresh. Each of them begins and
     * commits a new one, so it is never reused.
     */
    var ftx: FragmentTransaction? = null
    /**
     * Filled from the cache in loadCahce and replaced by each online API result. getDoctorInfo
     * searches this list.
     */
    var doctors: ArrayList<DoctorContent>? = null
    var yoYo: YoYo? = null
    private var page: Int = 2
    /**
     * Set by getDoctorInfo after a match. This stops the doctor from id_2 from opening again when
     * the cache load and later API results each call getDoctorInfo.
     */
    private var isOpened:Boolean = false

    /**
     * The getter runs ViewModelProviders.of(this).get on every access. The provider returns the
     * same instance for this fragment each time, so observers and fetches share one ViewModel.
     */
    internal val userViewModel: ProfileCreationViewModel
        get() = ViewModelProviders.of(this).get(ProfileCreationViewModel::class.java)

    internal val doctorViewModel: DoctorViewModel
        get() = ViewModelProviders.of(this).get(DoctorViewModel::class.java)


    /**
     * Logs the open, then builds a TapEvent for the tapped doctor and posts it to the default bus
     * 100 ms later. The delay uses a Handler on the calling thread's looper. For example, tapping
     * the third card gives position 2, so doctorModel[2] is sent and positionToOpen becomes 2.
     */
    override fun onOpenDoctorDetailes(doctorModel: ArrayList<DoctorContent>, position: Int) {
        StatisticsManager.onPOCOpened(doctorModel[position], activity!!)
        val handler = android.os.Handler()
        var tapEvent: TapEvent? = TapEvent()
        tapEvent!!.doctorModel = doctorModel[position]
        tapEvent.postion = position
        // This is the same field that openTab fills with its tab argument.
        tapEvent.tapPostion = 1
        positionToOpen = position
        handler.postDelayed({ EventBus.getDefault().post(tapEvent) }, 100)
    }



    /**
     * positionToOpen is static, so every instance shares it. It keeps the index of the doctor most
     * recently opened.
     */
    companion object {
        var positionToOpen: Int? = 0
    }

    /**
     * Order matters here. initView assigns recyclerView, and loadCahce only sets an adapter
     * through recyclerView?.adapter, so with the calls swapped the cached list would not be
     * attached.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initView()
        loadCahce()
        user = SharedPreferencesUtils.getUser(activity as Context)

        // Builds an anonymous EventBus subclass that carries its own NotificationEvent handler. It
        // is stored in NotificationEventBus.
        NotificationEventBus = object : EventBus() {
            // Runs on the main thread. It logs the poc id and then unregisters this bus object
            // from the default bus; the try keeps a failure from escaping the handler.
            @Subscribe(threadMode = ThreadMode.MAIN)
            fun onNotificationRefreshRequired(eventBadgingEvent: NotificationEvent) {
                try {
                    println("FirebaseMessageService.sendMyNotification99:"+eventBadgingEvent.pocId)
                    EventBus.getDefault().unregister(this@HomeMainView.NotificationEventBus)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        // Bound to viewLifecycleOwner, so updates stop once the view is destroyed. An online
        // result with data is handled first and returns. Otherwise, errors are alerted and a
        // second display step shows whatever result is present. For example, an offline emission
        // that carries cached data and the no-internet error shows the list with no alert.
        doctorViewModel.apiResult.observe(viewLifecycleOwner, Observer { result ->
            if (doctorViewModel.apiResult.value?.result != null && !doctorViewModel.apiResult.value?.isOffline!!) {
                this.doctors = ArrayList()
                this.doctors = doctorViewModel.apiResult.value?.result!!
                // An empty online result hides the list, its header and the divider, but the app
                // bar is still expanded.
                if (doctors!!.size > 0) {
                    this@HomeMainView.view!!.findViewById<RecyclerView>(R.id.listOfDoctorRecyclerView)
                        .visibility = View.VISIBLE
                    this@HomeMainView.view!!.findViewById<android.widget.RelativeLayout>(R.id.listOfDoctorTxt).visibility = View.VISIBLE
                    this@HomeMainView.view!!.findViewById<View>(R.id.dividerTop).visibility = View.VISIBLE
                    // A new adapter is built on each emission; the existing one is not updated.
                    doctorListAdapter = DoctorListAdapter(doctors!!, context!!, this)
                    recyclerView?.adapter = doctorListAdapter
                    this@HomeMainView.view!!.findViewById<AppBarLayout>(R.id.appBarLayout).setExpanded(true)
                }else{
                    this@HomeMainView.view!!.findViewById<AppBarLayout>(R.id.appBarLayout).setExpanded(true)
                    this@HomeMainView.view!!.findViewById<RecyclerView>(R.id.listOfDoctorRecyclerView)
                        .visibility = View.GONE
                    this@HomeMainView.view!!.findViewById<android.widget.RelativeLayout>(R.id.listOfDoctorTxt).visibility = View.GONE
                    this@HomeMainView.view!!.findViewById<View>(R.id.dividerTop).visibility = View.GONE
                }
                // This lets a doctor named in the arguments open from fresh data if the cache did
                // not have it. isOpened blocks a second opening.
                if (id_2 != null) {
                    getDoctorInfo(doctors!!, id_2!!, contentId, releseFrom)
                }
                return@Observer
            }
            // A no-internet error gives an alert and collapses the app bar only when no result
            // came with it. Any other error always alerts and collapses.
            if (doctorViewModel.apiResult.value != null && doctorViewModel.apiResult.value?.error != null) {
                if (doctorViewModel.apiResult.value?.error == getString(R.string.no_internet_connection)) {
                    val error = doctorViewModel.apiResult.value?.error!!
                    if (doctorViewModel.apiResult.value?.result == null) {
                        GeneralUtils.alert(activity!!, error, R.color.alertred).show()
                        this@HomeMainView.view!!.findViewById<AppBarLayout>(R.id.appBarLayout).setExpanded(false)
                    }
                } else {
                    val error = doctorViewModel.apiResult.value?.error!!
                    GeneralUtils.alert(activity!!, error, R.color.alertred).show()
                    this@HomeMainView.view!!.findViewById<AppBarLayout>(R.id.appBarLayout).setExpanded(false)
                }
            }
            // Reached for offline results, for errors, and for emissions with a null result. It
            // shows any non-empty result, including offline data, and otherwise hides the list
            // section.
            if (doctorViewModel.apiResult.value?.result != null && !doctorViewModel.apiResult.value?.result?.isEmpty()!!) {
                this@HomeMainView.view!!.findViewById<RecyclerView>(R.id.listOfDoctorRecyclerView)
                    .visibility = View.VISIBLE
                this@HomeMainView.view!!.findViewById<android.widget.RelativeLayout>(R.id.listOfDoctorTxt).visibility = View.VISIBLE
                this@HomeMainView.view!!.findViewById<View>(R.id.dividerTop).visibility = View.VISIBLE
                doctorListAdapter = DoctorListAdapter(doctorViewModel.apiResult.value?.result!!, context!!, this)
                recyclerView?.adapter = doctorListAdapter
                this@HomeMainView.view!!.findViewById<AppBarLayout>(R.id.appBarLayout).setExpanded(true)
            }else{
                this@HomeMainView.view!!.findViewById<AppBarLayout>(R.id.appBarLayout).setExpanded(true)
                this@HomeMainView.view!!.findViewById<RecyclerView>(R.id.listOfDoctorRecyclerView)
                    .visibility = View.GONE
                this@HomeMainView.view!!.findViewById<android.widget.RelativeLayout>(R.id.listOfDoctorTxt).visibility = View.GONE
                this@HomeMainView.view!!.findViewById<View>(R.id.dividerTop).visibility = View.GONE
            }
        })
    }

    /**
     * Shows cached doctors before any network reply. CachingUtils.getDoctors must return a list,
     * not null, because doctors!! is read straight away.
     */
    private fun loadCahce() {
        this.doctors = CachingUtils.getDoctors(activity as Context)
        if (!doctors!!.isEmpty()) {
            view!!.findViewById<RecyclerView>(R.id.listOfDoctorRecyclerView)
                .visibility = View.VISIBLE
            view!!.findViewById<android.widget.RelativeLayout>(R.id.listOfDoctorTxt).visibility = View.VISIBLE
            view!!.findViewById<View>(R.id.dividerTop).visibility = View.VISIBLE
            doctorListAdapter = DoctorListAdapter(doctors!!, context!!, this)
            recyclerView?.adapter = doctorListAdapter
            view!!.findViewById<AppBarLayout>(R.id.appBarLayout).setExpanded(true)
        }else{
            view!!.findViewById<AppBarLayout>(R.id.appBarLayout).setExpanded(true)
            view!!.findViewById<RecyclerView>(R.id.listOfDoctorRecyclerView)
                .visibility = View.GONE
            view!!.findViewById<android.widget.RelativeLayout>(R.id.listOfDoctorTxt).visibility = View.GONE
            view!!.findViewById<View>(R.id.dividerTop).visibility = View.GONE
        }
        // If the requested doctor is in the cache, it opens here before the network answers.
        if (id_2 != null) {
            getDoctorInfo(doctors!!, id_2!!, contentId, releseFrom)
        }
        // Pull-to-refresh is enabled and load-more is disabled, so only a downward pull triggers
        // onRefresh.
        view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableRefresh(true)
        view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(false)
        view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            onRefresh()
        }
    }
    /**
     * Every call replaces main_container's content with a new Feed with isFromRefresh false under the tag
     * "Feed". commitAllowingStateLoss lets this run even after the state has been saved.
     */
    fun initView() {
        // activity!! and view!! mean this may only run while the fragment is attached and its view
        // exists.
        ftx = activity!!.supportFragmentManager.beginTransaction()
        var feed = Feed()
        var bundle = Bundle()
        bundle.putSerializable("isFromRefresh", false)
        feed.arguments = bundle
        ftx?.replace(R.id.main_container, feed, "Feed")
        ftx?.commitAllowingStateLoss()
        recyclerView = view?.findViewById<RecyclerView>(R.id.listOfDoctorRecyclerView)
        // The app bar starts collapsed. The observer or loadCahce expands it once there is
        // something to show.
        view!!.findViewById<AppBarLayout>(R.id.appBarLayout).setExpanded(false)
        loadData(recyclerView!!)
        // isMoreInfoCancledByUser is static on BaseActivity. Once it is set by "yes", "not now",
        // the birth-date or marital step, or a finished profile, no later initView shows the
        // panel.
        if (!BaseActivity.isMoreInfoCancledByUser) {
            showMoreInfo()
        }
            view!!.findViewById<FrameLayout>(R.id.more)?.setOnClickListener {
        }
    }

    /**
     * Requests doctors with isRefresh and puts in a Feed flagged isFromRefresh true. The spinner
     * stops when isRefreshFinished arrives in onFinishRefrsh.
     */
    fun onRefresh(){
        // Unlike loadData, this ignores isDoctorListLoaded, so every pull fetches again. The
        // result comes through the observer set in onViewCreated.
        doctorViewModel.getDoctors(activity as Context)
        ftx = activity!!.supportFragmentManager.beginTransaction()
        var feed = Feed()
        var bundle = Bundle()
        bundle.putSerializable("isFromRefresh", true)
        feed.arguments = bundle
        ftx?.replace(R.id.main_container, feed, "Feed")
        ftx?.commitAllowingStateLoss()
    }

    /**
     * The subscription is added in onStart but removed only in onDestroy, so events are still
     * delivered while the fragment is stopped.
     */
    override fun onStart() {
        super.onStart()
        try {
            // EventBus throws if the same subscriber is registered twice, as happens when onStart
            // runs again. The catch absorbs that.
            EventBus.getDefault().register(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        try {
            // Any failure while unregistering is printed and does not stop teardown.
            EventBus.getDefault().unregister(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    var recyclerView:RecyclerView?=null
    /**
     * Holds the anonymous bus built in onViewCreated.
     */
    public var NotificationEventBus: EventBus?=null

    /**
     * Always sets a horizontal, non-reversed layout manager. It fetches only when a cached profile
     * has a user id or the profile-loaded flag is true. Because && binds tighter than ||, a null
     * flag with no cached id fetches nothing, and the fetch then waits for ProfileRecievedEvent.
     */
    private fun loadData(recyclerView: RecyclerView) {
        recyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        val isProfileApiFinished = CachingUtils.getProfile(context!!)
        val isProfileApiFinished1 = CachingUtils.getProfileIsLoaded(context!!)
        Log.d("isProfileApiFinished1", isProfileApiFinished1.toString() +",,")
        if (isProfileApiFinished?.user?.id != null || isProfileApiFinished1 != null && isProfileApiFinished1) {

                // refreshDoctorData also comes through here, but once the list has loaded this
                // guard turns later calls into a layout-manager reset only.
                if (!isDoctorListLoaded) {
                    Log.d("isProfileApiFinished2", isProfileApiFinished1.toString() +",,")
                    doctorViewModel.getDoctors(activity as Context)
                    isDoctorListLoaded = true
                }
            }
    }
    var doctorListAdapter:DoctorListAdapter?=null

    /**
     * Signals that the profile has arrived. It shows the panel again while onboarding is not
     * loaded and starts the doctor fetch if loadData had to skip it. The event object itself is
     * not read.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onProfileImageRecievedEvent(profileRecievedEvent: ProfileRecievedEvent?) {
        if (!isOnBoardingLoaded) {
            showMoreInfo()
        }

        if (!isDoctorListLoaded) {
            Log.d("isProfileApiFinished3", "fromEvent,,")
            doctorViewModel.getDoctors(activity as Context)
            isDoctorListLoaded = true
        }
    }

    /**
     * MAIN_ORDERED queues delivery on the main thread without blocking the poster. Here the event
     * is only logged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    fun onNotificationRefreshRequired(eventBadgingEvent: NotificationEvent) {
        try {
            println("FirebaseMessageService.sendMyNotificationMainHome:"+eventBadgingEvent.pocId)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * A linear scan compares each poc.id with id. An empty id is ignored. isOpened is checked only
     * before the loop, so every matching entry within one call opens. For example, id matching
     * index 3 calls onOpenDoctorDetailes(doctor, 3), which sets positionToOpen to 3.
     */
    public fun getDoctorInfo(doctor: ArrayList<DoctorContent>, id: String, contentId: String?, releseFrom: String?) {
        if (!isOpened){if ( (id.length > 0)) {
            for (i in 0 until doctor.size) {
                if (doctor[i].poc.id.equals(id)) {
                    println("FirebaseMessageService.sendMyNotificationPocId: +"+id)
                    this.onOpenDoctorDetailes(doctor, i)
                    isOpened = true
                } else {
                    println("FirebaseMessageService.sendMyNotificationPocIdElse: +"+id)
                }
            }
        }}

    }

    /**
     * checkUserInfo runs first so that each option has its label and item_tag before the listeners
     * are bound. All eight buttons go through moreOptionAction1, which acts on the tag, not the
     * button.
     */
    public fun showMoreInfo(){
        checkUserInfo()
        //First Button Action
        view!!.findViewById<CustomTextView>(R.id.option1).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                moreOptionAction1(view)
            }
        })
        //Second Button Action
        view!!.findViewById<CustomTextView>(R.id.option2).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                moreOptionAction1(view)
            }
        })
        //Third Button Action
        view!!.findViewById<CustomTextView>(R.id.option3).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                moreOptionAction1(view)
            }
        })
        //Fourth Button Action
        view!!.findViewById<CustomTextView>(R.id.option4).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                moreOptionAction1(view)
            }
        })
        //Fifth Button Action
        view!!.findViewById<CustomTextView>(R.id.option5).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                moreOptionAction1(view)
            }
        })
        //Sixth Button Action
        view!!.findViewById<CustomTextView>(R.id.option6).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                moreOptionAction1(view)
            }
        })
        //Seventh Button Action
        view!!.findViewById<CustomTextView>(R.id.option7).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                moreOptionAction1(view)
            }
        })
        //Eighth Button Action
        view!!.findViewById<CustomTextView>(R.id.option8).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                moreOptionAction1(view)
            }
        })
        // Close runs showMoreInfo again. Because currentProgress already equals the step on
        // screen, that step cannot show twice, so close skips to the next missing field. For
        // example, from gender (1) it goes to birth date if that is empty, and if nothing is left
        // the panel stays hidden.
        view!!.findViewById<ImageView>(R.id.close).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                showMoreInfo()
            }
        })
        // Swipes on the panel are handled by ShowMoreInfoSwipeListener, which receives this
        // fragment.
        val listener = ShowMoreInfoSwipeListener(this, context!!)
        view!!.findViewById<LinearLayout>(R.id.swipeViewInfo).setOnTouchListener(listener)
    }


    /**
     * Dispatches on the clicked view's item_tag like moreOptionAction1, but adds a "not now" case
     * and has no marital-status case. When compares the tag with equals. A null context makes the
     * blood-type branch values null.
     */
    private fun moreOptionAction2(view: View) {
        when (view.getTag(R.string.item_tag)) {
        // "Not now" blocks the panel for later views and slides it out over 200 ms. Hiding and any
        // pending refresh wait for onAnimationEnd, so they happen after the slide finishes.
        context!!.getString(R.string.not_now) ->{
            BaseActivity.isMoreInfoCancledByUser = true
            GeneralUtils.animateSlide(200, this@HomeMainView.view!!.findViewById<View>(R.id.moreInfo), Techniques.SlideOutUp, object :
                OnAnimated {
                override fun onAnimationStart() {

                }

                override fun onAnimationEnd() {
                    this@HomeMainView.view!!.findViewById<LinearLayout>(R.id.swipeViewInfo).visibility = View.GONE
                    if (isNeedRfresh) {
                        initView()
                        isNeedRfresh = false
                    }
                }

            })
        }
            "Male",
        "Female" ->{
            // The pattern is: mark a refresh, save the chosen tag, push the profile with
            // updateUser, hide the panel, and let checkUserInfo show the next step.
            isNeedRfresh = true
            genderViewModel.saveNewGender(view.getTag(R.string.item_tag) as String)
            userViewModel.updateUser(
                activity as Context,
                File(user?.localImage),
                true,
                true,
                false
            )
            this@HomeMainView.view!!.findViewById<LinearLayout>(R.id.swipeViewInfo).visibility = View.GONE
            checkUserInfo()
        }
            "Non-Smoking",
        "Narguileh,Cigarettes" ->{
            // Saves the smoking answer, pushes the profile with updateUser and hides the panel.
            // checkUserInfo then shows the next step.
            isNeedRfresh = true
            smkoingViewModel.saveNewSmoking(view.getTag(R.string.item_tag) as String)
            userViewModel.updateUser(
                activity as Context,
                File(user?.localImage),
                true,
                true,
                false
            )
            this@HomeMainView.view!!.findViewById<LinearLayout>(R.id.swipeViewInfo).visibility = View.GONE
            checkUserInfo()
        }
        context?.getString(R.string.a_plus),
        context?.getString(R.string.a_minus),
        context?.getString(R.string.b_blus),
        context?.getString(R.string.b_minus),
        context?.getString(R.string.ab_plus),
        context?.getString(R.string.ab_minus),
        context?.getString(R.string.o_plus),
        context?.getString(R.string.o_minus) ->{
            // The branch values come from the same strings that checkUserInfo put into the tags,
            // so any of the eight blood-type buttons matches here.
            isNeedRfresh = true
            bloodTypeViewModel.saveNewBloodType(view.getTag(R.string.item_tag) as String)
            userViewModel.updateUser(
                activity as Context,
                File(user?.localImage),
                true,
                true,
                false
            )
            this@HomeMainView.view!!.findViewById<LinearLayout>(R.id.swipeViewInfo).visibility = View.GONE
            checkUserInfo()
        }
    }
    }

    /**
     * The saved value is the button's item_tag, not its label. For example, option4 on the marital
     * step shows R.string.complicated but saves "Widowed".
     */
    private fun moreOptionAction1(view: View) {
        when (view.getTag(R.string.item_tag)) {
            context!!.getString(R.string.yes)->{
                // Clearing option1's tag to "" means a later click on it matches no branch until
                // checkUserInfo tags it again.
                this@HomeMainView.view!!.findViewById<CustomTextView>(R.id.option1).setTag(R.string.item_tag, "")
                // "Yes" stops the panel from coming back and opens GeneralFragment full screen.
                // The cast requires the hosting context to be a BaseActivity.
                BaseActivity.isMoreInfoCancledByUser = true
                this@HomeMainView.view!!.findViewById<LinearLayout>(R.id.swipeViewInfo)?.visibility = View.GONE
                val generalFragment = GeneralFragment()
                (context as BaseActivity).addFullScreenFragment(generalFragment, Bundle())
            }
            "Male",
            "Female" ->{
                // checkUserInfo reads the cached profile, which may not hold this answer yet.
                // currentProgress has already moved past the step just answered, so that step is
                // not asked again.
                isNeedRfresh = true
                genderViewModel.saveNewGender(view.getTag(R.string.item_tag) as String)
                userViewModel.updateUser(
                    activity as Context,
                    File(user?.localImage),
                    true,
                    true,
                    false
                )
                this@HomeMainView.view!!.findViewById<LinearLayout>(R.id.swipeViewInfo).visibility = View.GONE
                checkUserInfo()
            }
            "Non-Smoking",
            "Narguileh,Cigarettes" ->{
                // Saves the smoking answer, pushes the profile with updateUser and hides the
                // panel. checkUserInfo then moves to the next step.
                isNeedRfresh = true
                smkoingViewModel.saveNewSmoking(view.getTag(R.string.item_tag) as String)
                userViewModel.updateUser(
                    activity as Context,
                    File(user?.localImage),
                    true,
                    true,
                    false
                )
                this@HomeMainView.view!!.findViewById<LinearLayout>(R.id.swipeViewInfo).visibility = View.GONE
                checkUserInfo()
            }
            "Married",
            "Single",
            "Divorced",
            "Widowed" ->{
                // Saves the marital status, pushes the profile with updateUser and hides the
                // panel. checkUserInfo then moves to the next step.
                isNeedRfresh = true
                maritalViewModel.saveNewMartialStatus(view.getTag(R.string.item_tag) as String)
                userViewModel.updateUser(
                    activity as Context,
                    File(user?.localImage),
                    true,
                    true,
                    false
                )
                this@HomeMainView.view!!.findViewById<LinearLayout>(R.id.swipeViewInfo).visibility = View.GONE
                checkUserInfo()
            }
            context?.getString(R.string.a_plus),
            context?.getString(R.string.a_minus),
            context?.getString(R.string.b_blus),
            context?.getString(R.string.b_minus),
            context?.getString(R.string.ab_plus),
            context?.getString(R.string.ab_minus),
            context?.getString(R.string.o_plus),
            context?.getString(R.string.o_minus) ->{
                // Saves the blood type, pushes the profile with updateUser and hides the panel.
                // checkUserInfo then moves to the next step.
                isNeedRfresh = true
                bloodTypeViewModel.saveNewBloodType(view.getTag(R.string.item_tag) as String)
                userViewModel.updateUser(
                    activity as Context,
                    File(user?.localImage),
                    true,
                    true,
                    false
                )
                this@HomeMainView.view!!.findViewById<LinearLayout>(R.id.swipeViewInfo).visibility = View.GONE
                checkUserInfo()
            }
        }
    }


     public fun checkUserInfo(){
        // The panel is hidden first. It only reappears if a step below is chosen, which gives each
        // step a fresh fade-in.
        view!!.findViewById<LinearLayout>(R.id.swipeViewInfo).visibility = View.GONE
        val user = CachingUtils.getProfile(context!!)
        if (user == null){
            view!!.findViewById<LinearLayout>(R.id.swipeViewInfo).visibility = View.GONE
        }
        // With no cached profile, or a profile without a profile object, the panel simply stays
        // hidden.
        if (user?.profile != null)
        {
            isOnBoardingLoaded = true
            var gender:String? = null
            var birthDate:String? = user.profile?.birthDate
            var marital_Status:String? = null
            var blood_Type:String? = null
            var smkoing:String? = null
            // Tag names match without regard to case. A value is taken as a String, or as the
            // first element of an ArrayList, so a list value needs at least one element. For
            // example, ["X","Y"] yields "X".
            if (user.profile?.tags != null && user.profile!!.tags!!.size > 0) {
                for (tag in user.profile!!.tags!!) {
                    if (tag.name.equals("Gender", true)) {
                        if (tag.value != null) {
                            if (tag.value is String) {
                                gender = tag.value as String
                            } else if (tag.value is ArrayList<*>) {
                                gender = (tag.value as ArrayList<*>).get(0).toString()
                            }
                        }
                    }
                    // This branch has no null check, but a null value fails both is-tests, so
                    // smkoing stays null.
                    if (tag.name.equals("smoking", true)) {
                            if (tag.value is String) {
                                smkoing = tag.value as String
                            } else if (tag.value is ArrayList<*>) {
                                smkoing = (tag.value as ArrayList<*>).get(0).toString()
                            }
                    }
                    if (tag.name.equals("Marital Status", true)) {
                        if (tag.value != null) {
                            if (tag.value is String) {
                                marital_Status = tag.value as String
                            } else if (tag.value is ArrayList<*>) {
                                marital_Status = (tag.value as ArrayList<*>).get(0).toString()
                            }
                        }
                    }
                    if (tag.name.equals("Blood Type", true)) {
                        if (tag.value != null) {
                            if (tag.value is String) {
                                blood_Type = tag.value as String
                            } else if (tag.value is ArrayList<*>) {
                                blood_Type = (tag.value as ArrayList<*>).get(0).toString()
                            }
                        }
                    }
                }
            }

            if (user?.profile != null) {

                // Only the first missing field whose step number is above currentProgress is
                // shown. The order is gender, birth date, marital status, blood type, smoking.
                if (gender == null && (currentProgress == 0) ){
                    showMoreOption(false)
                    currentProgress = 1
                    GeneralUtils.animateSlide(200, view!!.findViewById<LinearLayout>(R.id.swipeViewInfo), Techniques.FadeIn, null)
                    view!!.findViewById<CustomTextViewBold>(R.id.titleMoreInfo)?.setText(context?.getString(R.string.select_your_gender))
                    view!!.findViewById<CustomTextView>(R.id.descMoreInfo)?.setText(context?.getString(R.string.thisWillHelpUsToShowContentForYou))
                    view!!.findViewById<CustomTextView>(R.id.option1).setText(context?.getString(R.string.male))
                    view!!.findViewById<CustomTextView>(R.id.option2).setText(context?.getString(R.string.female))
                    view!!.findViewById<CustomTextView>(R.id.option1).setTag(R.string.item_tag,"Male")
                    view!!.findViewById<CustomTextView>(R.id.option2).setTag(R.string.item_tag,"Female")

                } else if ((birthDate == null ||  birthDate.isEmpty()) && ((currentProgress == 1) || ( currentProgress == 0))) {
                    // Birth-date mode hides all button rows and shows only the birth_date field.
                    // Its clicks go to CheckUserInfoClickListener.
                    showMoreOption(false,false,true)
                    currentProgress = 2
                    GeneralUtils.animateSlide(200, view!!.findViewById<LinearLayout>(R.id.swipeViewInfo), Techniques.FadeIn, null)
                    view!!.findViewById<CustomTextViewBold>(R.id.titleMoreInfo)?.setText(context?.getString(R.string.let_us_know_your_birth_date_2))
                    view!!.findViewById<CustomTextView>(R.id.birth_date).setOnClickListener(CheckUserInfoClickListener(this))
                    // Reaching this step already marks the panel as cancelled, so a later initView
                    // will not bring it back.
                    BaseActivity.isMoreInfoCancledByUser = true
                } else if (marital_Status == null &&
                    (currentProgress == 2 ||
                    currentProgress == 1 ||
                            currentProgress == 0) ){
                    // showOnlyFour shows rows one and two, which is room for the four marital
                    // options.
                    showMoreOption(false,true)
                    currentProgress = 3
                    GeneralUtils.animateSlide(200, view!!.findViewById<LinearLayout>(R.id.swipeViewInfo), Techniques.FadeIn, null)
                    view!!.findViewById<CustomTextViewBold>(R.id.titleMoreInfo)?.setText(context?.getString(R.string.and_your_marital_status_is_reminder_text))
                    view!!.findViewById<CustomTextView>(R.id.option1).setText(context?.getString(R.string.married))
                    view!!.findViewById<CustomTextView>(R.id.option2).setText(context?.getString(R.string.single))
                    view!!.findViewById<CustomTextView>(R.id.option3).setText(context?.getString(R.string.divorced))
                    view!!.findViewById<CustomTextView>(R.id.option4).setText(context?.getString(R.string.complicated))
                    view!!.findViewById<CustomTextView>(R.id.option1).setTag(R.string.item_tag,"Married")
                    view!!.findViewById<CustomTextView>(R.id.option2).setTag(R.string.item_tag,"Single")
                    view!!.findViewById<CustomTextView>(R.id.option3).setTag(R.string.item_tag,"Divorced")
                    view!!.findViewById<CustomTextView>(R.id.option4).setTag(R.string.item_tag,"Widowed")
                    BaseActivity.isMoreInfoCancledByUser = true
                } else if (blood_Type == null &&
                    (currentProgress == 3 ||
                    currentProgress == 2 ||
                    currentProgress == 1 ||
                            currentProgress == 0)) {
                    // Blood type is the only step that shows all four rows, for eight options. The
                    // labels and tags come from the same strings, which moreOptionAction1 matches
                    // against.
                    showMoreOption(true)
                    currentProgress = 4
                    GeneralUtils.animateSlide(200, view!!.findViewById<LinearLayout>(R.id.swipeViewInfo), Techniques.FadeIn, null)
                    view!!.findViewById<CustomTextViewBold>(R.id.titleMoreInfo)?.setText(getString(R.string.What_is_your_blood_type))
                    view!!.findViewById<CustomTextView>(R.id.option1).setText(context?.getString(R.string.a_minus))
                    view!!.findViewById<CustomTextView>(R.id.option2).setText(context?.getString(R.string.a_plus))
                    view!!.findViewById<CustomTextView>(R.id.option3).setText(context?.getString(R.string.b_minus))
                    view!!.findViewById<CustomTextView>(R.id.option4).setText(context?.getString(R.string.b_blus))
                    view!!.findViewById<CustomTextView>(R.id.option5).setText(context?.getString(R.string.ab_minus))
                    view!!.findViewById<CustomTextView>(R.id.option6).setText(context?.getString(R.string.ab_plus))
                    view!!.findViewById<CustomTextView>(R.id.option7).setText(context?.getString(R.string.o_minus))
                    view!!.findViewById<CustomTextView>(R.id.option8).setText(context?.getString(R.string.o_plus))

                    view!!.findViewById<CustomTextView>(R.id.option1).setTag(R.string.item_tag,context?.getString(R.string.a_minus))
                    view!!.findViewById<CustomTextView>(R.id.option2).setTag(R.string.item_tag,context?.getString(R.string.a_plus))
                    view!!.findViewById<CustomTextView>(R.id.option3).setTag(R.string.item_tag,context?.getString(R.string.b_minus))
                    view!!.findViewById<CustomTextView>(R.id.option4).setTag(R.string.item_tag,context?.getString(R.string.b_blus))
                    view!!.findViewById<CustomTextView>(R.id.option5).setTag(R.string.item_tag,context?.getString(R.string.ab_minus))
                    view!!.findViewById<CustomTextView>(R.id.option6).setTag(R.string.item_tag,context?.getString(R.string.ab_plus))
                    view!!.findViewById<CustomTextView>(R.id.option7).setTag(R.string.item_tag,context?.getString(R.string.o_minus))
                    view!!.findViewById<CustomTextView>(R.id.option8).setTag(R.string.item_tag,context?.getString(R.string.o_plus))
                } else if (smkoing == null &&
                    (currentProgress == 4 ||
                    currentProgress == 3 ||
                    currentProgress == 2 ||
                    currentProgress == 1 ||
                            currentProgress == 0)){
                    // The smoking step has two options, "Narguileh,Cigarettes" and "Non-Smoking".
                    showMoreOption(false)
                    currentProgress = 5
                    GeneralUtils.animateSlide(200, view!!.findViewById<LinearLayout>(R.id.swipeViewInfo), Techniques.FadeIn, null)
                    view!!.findViewById<CustomTextViewBold>(R.id.titleMoreInfo)?.setText(context?.getString(R.string.smoker))
                    view!!.findViewById<CustomTextView>(R.id.option1).setText(context?.getString(R.string.yesImSmoker))
                    view!!.findViewById<CustomTextView>(R.id.option2).setText(context?.getString(R.string.NoImnon_smoking))
                    view!!.findViewById<CustomTextView>(R.id.option1).setTag(R.string.item_tag,"Narguileh,Cigarettes")
                    view!!.findViewById<CustomTextView>(R.id.option2).setTag(R.string.item_tag,"Non-Smoking")
                } else
                {
                    // Reached when nothing is missing, or when every missing field is at or below
                    // currentProgress; for example, gender null with currentProgress 5. A pending
                    // refresh runs here.
                    BaseActivity.isMoreInfoCancledByUser = true
                    if (isNeedRfresh) {
                        initView()
                        isNeedRfresh = false
                    }
                }
            }
        }
    }

    /**
     * Has three layouts. Birth-date mode shows only the date field. showOnlyFour shows rows one
     * and two. isNeedShow shows all four rows. Otherwise only row one shows. showOnlyFour is
     * checked before isNeedShow.
     */
    private fun showMoreOption(isNeedShow: Boolean, showOnlyFour: Boolean = false,
                               showBirthDateDetails: Boolean = false) {

        if (showBirthDateDetails){
            view!!.findViewById<LinearLayout>(R.id.buttonlayout4).visibility = View.GONE
            view!!.findViewById<LinearLayout>(R.id.buttonlayout3).visibility = View.GONE
            view!!.findViewById<LinearLayout>(R.id.buttonlayout2).visibility = View.GONE
            view!!.findViewById<LinearLayout>(R.id.buttonlayout).visibility = View.GONE
            view!!.findViewById<CustomTextView>(R.id.birth_date).visibility = View.VISIBLE

        }else {
            view!!.findViewById<CustomTextView>(R.id.birth_date).visibility = View.GONE
            view!!.findViewById<LinearLayout>(R.id.buttonlayout).visibility = View.VISIBLE;

            if (showOnlyFour) {
                view!!.findViewById<LinearLayout>(R.id.buttonlayout2).visibility = View.VISIBLE;
                view!!.findViewById<LinearLayout>(R.id.buttonlayout4).visibility = View.GONE;
                view!!.findViewById<LinearLayout>(R.id.buttonlayout3).visibility = View.GONE;
            } else if (isNeedShow) {
                view!!.findViewById<LinearLayout>(R.id.buttonlayout4).visibility = View.VISIBLE;
                view!!.findViewById<LinearLayout>(R.id.buttonlayout3).visibility = View.VISIBLE;
                view!!.findViewById<LinearLayout>(R.id.buttonlayout2).visibility = View.VISIBLE;
            } else {
                view!!.findViewById<LinearLayout>(R.id.buttonlayout4).visibility = View.GONE;
                view!!.findViewById<LinearLayout>(R.id.buttonlayout3).visibility = View.GONE;
                view!!.findViewById<LinearLayout>(R.id.buttonlayout2).visibility = View.GONE;
            }
        }
    }

    /**
     * Posts a TapEvent that carries only tapPostion, after 100 ms, on a Handler for the calling
     * thread.
     */
    private fun openTab(tabToOpen: Int) {
        val handler = android.os.Handler()
        var tapEvent: TapEvent? = TapEvent()
        tapEvent!!.tapPostion = tabToOpen
        Log.d("openTab",tabToOpen.toString())
        handler.postDelayed({ EventBus.getDefault().post(tapEvent) }, 100)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun isNeedRefersh(isNeedRfresh: isNeedRefresh) {
        try {
            if (isNeedRfresh.isProfileUpdated) {
                // initView replaces the Feed and calls loadData again; isDoctorListLoaded stops
                // the doctor list from being fetched a second time.
                initView()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshDoctorData(event:refreshDoctorDataEvent) {
        try {
            // recyclerView!! is inside the try, so calling this with no list set only prints the
            // exception.
            loadData(recyclerView!!)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onTabReselected(reselected:onTabReselected) {
        try {
            // Reselecting the tab expands the app bar. If the view is already gone, the exception
            // is caught.
            view!!.findViewById<AppBarLayout>(R.id.appBarLayout).setExpanded(true)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFinishRefrsh(finished:isRefreshFinished) {
        try {
            // Stops the pull-to-refresh spinner. If the view is gone, the exception is caught.
            view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }





}
