package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHealthCenter.healthCenterDetails

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.viewpager.widget.ViewPager

import kotlinx.android.synthetic.main.fragment_health_details.view.*

import telteria.apps.nordelia.R
import telteria.apps.nordelia.models.DeepLinkItem
import telteria.apps.nordelia.utils.appStructurePackage.BaseView
import telteria.apps.nordelia.utils.badging.HomeBadgingManager
import telteria.apps.nordelia.utils.events.DeepLinkingHealthDetailesEvent
import telteria.apps.nordelia.utils.firebase.NotificationEvent
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHealthCenter.CategoreyBadge
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHealthCenter.RefreshAlsoFrom
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHealthCenter.RefreshDescribeForYou
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHealthCenter.RefreshHelathCenter
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHealthCenter.TabPagerAdapter

import nordelia.telteria.net.service.store.response.DoctorContent

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class HealthCenterDetailsView : BaseView() {
    var doctorContent: DoctorContent? = null
    /**
     * Read on first use in init. It throws if the fragment was created without arguments.
     */
    private val notificationEvent: NotificationEvent? by lazy { arguments!!.getSerializable("deep_linking_extra") as NotificationEvent? }
    var tabPagerAdapter: TabPagerAdapter? = null

    var viewPAger: ViewPager? = null
    var isDescribeForYouSelected: Boolean = false
    var isFromDescribeForYou: Boolean = false
    var isFromDeepLink: Boolean? = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_health_details, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both arguments must be present. The non-null casts throw if either is missing.
        doctorContent = arguments?.getSerializable("doctorModel") as DoctorContent
        isFromDeepLink = arguments?.getSerializable("isFromDeepLink") as Boolean
        init(view)
    }

    private fun init(view: View) {
        viewPAger = view.findViewById(R.id.viewPage)
        System.out.println("TrackSelf: HealthCenterDetailsView.init, open the view again")
        // isFromDeepLink was set just above, so the assertion holds here.
        initPagerAdapter(notificationEvent, isFromDeepLink!!)
        requireView().decribeForYou.setOnClickListener {
            // Moving the pager does not update the tab state, so selectTab must follow.
            viewPAger?.setCurrentItem(1, true)
            selectTab(1)
        }
        requireView().alsoFromDoctor.setOnClickListener {
            viewPAger?.setCurrentItem(0, true)
            selectTab(0)
        }
    }

    fun initPagerAdapter(event: NotificationEvent?, isNeedToOpenSelectionDialog: Boolean) {
        System.out.println("TrackSelf: HealthCenterDetailsView.initPagerAdapter, getting notification")
        tabPagerAdapter = TabPagerAdapter(childFragmentManager, doctorContent, event, isNeedToOpenSelectionDialog)
        viewPAger?.adapter = tabPagerAdapter
        // Every rebuild starts on tab 1 with its tab and title selected, so the flag and the
        // selection stay in step.
        requireView().decribeForYou.isSelected = true
        requireView().generalTitle.isSelected = true
        requireView().alsoFromDoctor.isSelected = false
        requireView().interestTitle.isSelected = false
        isDescribeForYouSelected = true
        viewPAger?.setCurrentItem(1, true)
    }

    /**
     * Updates the selection state of both tabs and titles. It also clears the badge of the tab
     * being left, posting its count as read. The tag keeps its old count; only the shown badge is
     * set to 0.
     */
    fun selectTab(position: Int) {
        if (position == 0) {
            requireView().decribeForYou.isSelected = false
            requireView().alsoFromDoctor.isSelected = true
            requireView().interestTitle.isSelected = true
            requireView().generalTitle.isSelected = false

            // The tag holds the last count set by the badge handlers. Null means no count has
            // arrived for this tab.
            if (requireView().decribeForYou.getTag(R.string.item_tag) != null) {

                val articleDoctorBadge = ArticleDoctorBadge()
                articleDoctorBadge.isRead = true
                articleDoctorBadge.clearTotal = requireView().decribeForYou.getTag(R.string.item_tag) as Int
                EventBus.getDefault().post(articleDoctorBadge)

                HomeBadgingManager.setUpBadging(requireView().decribeForYou, 0, 0)
                isFromDescribeForYou = true
            }

            isDescribeForYouSelected = false
        } else if (position == 1) {
            requireView().decribeForYou.isSelected = true
            requireView().alsoFromDoctor.isSelected = false
            requireView().interestTitle.isSelected = false
            requireView().generalTitle.isSelected = true

            if (requireView().alsoFromDoctor != null) {

                val articleDoctorBadge = ArticleDoctorBadge()
                articleDoctorBadge.isRead = true
                // If no count was tagged yet, the cast throws and is caught, so the badge event is
                // still posted with clearTotal left unset.
                try {
                    if (requireView().alsoFromDoctor != null) {
                        articleDoctorBadge.clearTotal = requireView().alsoFromDoctor.getTag(R.string.item_tag) as Int
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                EventBus.getDefault().post(articleDoctorBadge)

                HomeBadgingManager.setUpBadging(requireView().alsoFromDoctor, 0, 0)
                isFromDescribeForYou = false

                // While this view is registered, this also reaches clearbadgeCount below.
                EventBus.getDefault().post(SelectedBadge())
            }
            isDescribeForYouSelected = true
        }
    }

    /**
     * Events are handled only between onStart and onStop. EventBus throws if an object is
     * registered twice, which the catch absorbs.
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
     * MAIN_ORDERED always queues delivery on the main thread, even when posted from it, so this
     * never runs inside the poster's call. A null categoreyBadge throws on the first line and is
     * caught, so neither badge nor tag changes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    fun onCategoryBadge(eventBadgingEvent: CategoreyBadge) {
        try {
            HomeBadgingManager.setUpBadging(requireView().decribeForYou, 0, eventBadgingEvent.categoreyBadge!!)
            requireView().decribeForYou.setTag(R.string.item_tag, eventBadgingEvent.categoreyBadge!!)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onBadgingAlsoFromDoctor(eventBadgingEvent: AlsoFromDoctorBadge) {
        try {
            System.out.println("HealthCenterDetailsView.AlsoFromDoctorBadge " + eventBadgingEvent.isRead)

            // On refresh, the count shown so far is first reported as read, so it can be cleared
            // before a new first-time count replaces it.
            if (eventBadgingEvent.isFromRefresh && requireView().alsoFromDoctor.getTag(R.string.item_tag) != null) {
                val count = requireView().alsoFromDoctor.getTag(R.string.item_tag) as Int
                val articleDoctorBadge = ArticleDoctorBadge()
                articleDoctorBadge.isRead = true
                articleDoctorBadge.clearTotal = count
                EventBus.getDefault().post(articleDoctorBadge)
            }

            if (eventBadgingEvent.isRead) {
                if (requireView().alsoFromDoctor.getTag(R.string.item_tag) != null) {
                    // Each read lowers the stored count by one, for example a tag of 3 becomes 2,
                    // and the badge is redrawn with it.
                    val count = requireView().alsoFromDoctor.getTag(R.string.item_tag) as Int - 1
                    requireView().alsoFromDoctor.setTag(R.string.item_tag, count)
                    HomeBadgingManager.setUpBadging(requireView().alsoFromDoctor, 0, count)
                }
            } else if (eventBadgingEvent.isFirestTime) {
                val count = eventBadgingEvent.alsoFromDoctorBadge
                requireView().alsoFromDoctor.setTag(R.string.item_tag, count)
                HomeBadgingManager.setUpBadging(requireView().alsoFromDoctor, 0, count!!)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onBadgingDescribeForYou(eventBadgingEvent: DescribeForYouDoctorBadge) {

        try {
            System.out.println("HealthCenterDetailsView.DescribeForYouDoctorBadge " + eventBadgingEvent.isRead)

            if (eventBadgingEvent.isFromRefresh && requireView().decribeForYou.getTag(R.string.item_tag) != null) {

                val count = requireView().decribeForYou.getTag(R.string.item_tag) as Int
                val articleDoctorBadge = ArticleDoctorBadge()
                articleDoctorBadge.isRead = true
                articleDoctorBadge.clearTotal = count
                EventBus.getDefault().post(articleDoctorBadge)

            }

            if (eventBadgingEvent.isRead) {
                if (requireView().decribeForYou.getTag(R.string.item_tag) != null) {
                    val count = requireView().decribeForYou.getTag(R.string.item_tag) as Int - 1
                    requireView().decribeForYou.setTag(R.string.item_tag, count)
                    HomeBadgingManager.setUpBadging(requireView().decribeForYou, 0, count)

                }
            } else if (eventBadgingEvent.isFirestTime) {
                val count = eventBadgingEvent.describeForYouDoctorBadge
                requireView().decribeForYou.setTag(R.string.item_tag, count)
                HomeBadgingManager.setUpBadging(requireView().decribeForYou, 0, count!!)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDeepLinkingHealthDetailesEvent(deepLinkingHealthDetailesEvent: DeepLinkingHealthDetailesEvent) {

        try {
            System.out.println("TrackSelf: HealthCenterDetailsView.onDeepLinkingHealthDetailesEvent: getting event bus for seelction")
            // The pager is rebuilt with this event first, which also resets it to tab 1. The
            // branches below then pick the tab.
            initPagerAdapter(deepLinkingHealthDetailesEvent.notificationEvent, isFromDeepLink!!)
            System.out.println("HealthCenterDetailsView.onDeepLinkingEvent " + deepLinkingHealthDetailesEvent.notificationEvent?.pocId)

            if (deepLinkingHealthDetailesEvent.notificationEvent?.notifycationType == DeepLinkItem.REDIRECT) {
                // A redirect only moves to tab 1 for MyPrescibe content. Other redirects stay
                // where the rebuild left them.
                if (deepLinkingHealthDetailesEvent.notificationEvent?.contentType
                        ?: null == DeepLinkItem.MyPrescibe) {
                    viewPAger?.setCurrentItem(1, true)
                }
            } else if (deepLinkingHealthDetailesEvent.notificationEvent!!.notifycationType == DeepLinkItem.PRESCRIBE ||
                    deepLinkingHealthDetailesEvent.notificationEvent!!.notifycationType == DeepLinkItem.BROADCAST) {

                // A notification for this doctor's poc opens tab 0. Any other poc rebuilds the
                // pager again, which puts it back on tab 1.
                if (deepLinkingHealthDetailesEvent.notificationEvent?.pocId == doctorContent!!.poc.id) {
                    System.out.println("HealthCenterDetailsView.onDeepLinkingEvent IN " + deepLinkingHealthDetailesEvent.notificationEvent?.pocId ?: null)
                    viewPAger?.setCurrentItem(0, true)
                    requireView().decribeForYou.isSelected = false
                    requireView().alsoFromDoctor.isSelected = true
                    requireView().interestTitle.isSelected = true
                    requireView().generalTitle.isSelected = false
                    isDescribeForYouSelected = false
                } else {
                    System.out.println("TrackSelf: HealthCenterDetailsView.onDeepLinkingHealthDetailesEvent : trigger open it again from here...")
                    initPagerAdapter(deepLinkingHealthDetailesEvent.notificationEvent, isFromDeepLink!!)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun clearbadgeCount(clearBadge: SelectedBadge) {
        try {
            if (clearBadge.isClearBadge) {
                HomeBadgingManager.setUpBadging(requireView().decribeForYou, 0, 0)
                HomeBadgingManager.setUpBadging(requireView().alsoFromDoctor, 0, 0)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun isRefreshHelathCenter(isNeedRefresh: RefreshHelathCenter) {
        try {
            // The refresh request goes to whichever tab the flag says is selected.
            if (isDescribeForYouSelected) {

                EventBus.getDefault().post(RefreshDescribeForYou())
            } else {
                EventBus.getDefault().post(RefreshAlsoFrom())
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
