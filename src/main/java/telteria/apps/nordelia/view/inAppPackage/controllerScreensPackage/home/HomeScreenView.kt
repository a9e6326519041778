/*
 * Hosts the home screen, a tab bar whose tab switching and per-tab fragments are handed to a
 * HomeScreenHelper kept in the companion object, so other screens can push fragments into the
 * current tab through addFragment. On view creation it reads the cached user, asks the view model
 * for the profile, builds the helper with callbacks that show or hide the toolbar and header,
 * wires the tab and header clicks, and opens the first tab. Between onStart and onStop it listens
 * on the default EventBus for badge, profile image, deep link, tab change and premium upgrade
 * events. A back press goes first to the current tab's view, then pops the child back stack, and
 * otherwise needs a second press within one second to exit.
 */
package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.home

import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProviders

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.daimajia.androidanimations.library.Techniques
import com.google.android.material.tabs.TabLayout

import de.hdodenhof.circleimageview.CircleImageView

import java.io.Serializable

import kotlin.properties.Delegates

import telteria.apps.nordelia.R
import telteria.apps.nordelia.models.User
import telteria.apps.nordelia.utils.CustomTextView
import telteria.apps.nordelia.utils.SharedPreferencesUtils
import telteria.apps.nordelia.utils.appStructurePackage.ALayoutableView
import telteria.apps.nordelia.utils.appStructurePackage.BaseView
import telteria.apps.nordelia.utils.appUtils.GeneralUtils
import telteria.apps.nordelia.utils.appUtils.OnAnimated
import telteria.apps.nordelia.utils.badging.BadgingEvent
import telteria.apps.nordelia.utils.events.DeepLinkingPayloadEvent
import telteria.apps.nordelia.utils.events.ProfileRecievedEvent
import telteria.apps.nordelia.utils.interfaces.OnPremiumHeaderVisibilityChange
import telteria.apps.nordelia.view.BaseActivity
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHome.mainHomeFragment.SavedMainView
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainProfile.general.GeneralFragment
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainProfile.general.GeneralViewModel
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.upgradeToPrimuime.UpgradeToPremiumEvent
import telteria.apps.nordelia.view.onBoardingPackage.ProfileCreation.StartFragment

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/*
this class is a global view to handle home screen tabs and which fragment must be opened by every tab
it has members to select tab or deselect a tab and handle back
*/

@ALayoutableView(layoutId = R.layout.home_screen_view_layout)
class HomeScreenView : BaseView() {
    /**
     * Filled from shared preferences in onViewCreated; the profile image handler reads preferences
     * again rather than this field.
     */
    var user: User? = null

    companion object {
        /**
         * Shared by every instance and replaced on each onViewCreated, so the most recently
         * created home view owns it; reading it before the first assignment throws
         * IllegalStateException through Delegates.notNull.
         */
        var homeScreenHelper: HomeScreenHelper by Delegates.notNull()
        /**
         * Only the fragment's class name and the bundle reach the helper, not the instance passed
         * in, so any state set on that instance is lost.
         */
        fun addFragment(fragment: BaseView, bundle: Bundle) {
            val name = fragment.javaClass.name
            homeScreenHelper.openFragmentInCurrentTab(name, bundle)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // initialize all utils class and tab objects
        requestOptions.placeholder(R.drawable.user_place_holder)
        requestOptions.error(R.drawable.user_place_holder)
        GeneralUtils.hideKeyboard(activity!!)
        user = SharedPreferencesUtils.getUser(activity!!)


        // get profile from backend
        getViewModel().getUserProfile(activity!!, true)

        // Built here because it needs the inflated tab layout and childFragmentManager; it must
        // exist before setOnTabSelectedListener and openTab, which both call it.
        homeScreenHelper = HomeScreenHelper(
            activity!!,
            requireView().findViewById(R.id.home_screen_tl_tabs),
            childFragmentManager,
            object : OnPremiumHeaderVisibilityChange {
                // The toolbar callbacks toggle the toolbar and divider through showHideHeader,
                // while onShow and onHide toggle only headerLayout.
                override fun onShowToolbar() {
                    println("HomeScreenView.onShowToolbar")
                    showHideHeader(true)
                }

                override fun onHideToolbar() {
                    println("HomeScreenView.onHideToolbar")
                    showHideHeader(false)
                }

                override fun onShow() {
                    println("HomeScreenView.onShow")
                    requireView().findViewById<RelativeLayout>(R.id.headerLayout)
                        .visibility = View.VISIBLE
                }

                override fun onHide() {
                    println("HomeScreenView.onHide")
                    requireView().findViewById<RelativeLayout>(R.id.headerLayout)
                        .visibility = View.GONE
                }
            })
        val homeTabLayout = requireView().findViewById<TabLayout>(R.id.home_screen_tl_tabs)
        setOnTabSelectedListener(homeTabLayout)
        openTab()

        // Tapping the header profile picture opens tab index 3.
        requireView().findViewById<CircleImageView>(R.id.profile_picture1)?.setOnClickListener {
            openTab(3)
        }
        // Both header buttons open full-screen screens through the host activity; the cast throws
        // ClassCastException if the context is not a BaseActivity.
        requireView().findViewById<ImageView>(R.id.more)?.setOnClickListener {
            val fragment = GeneralFragment()
            (context as BaseActivity).addFullScreenFragment(fragment, Bundle())
        }

        requireView().findViewById<ImageView>(R.id.favoriteScreen)
            .setOnClickListener {
                val savedMainView = SavedMainView()
                (context as BaseActivity).addFullScreenFragment(savedMainView, Bundle())
            }
        // The help overlay is shown only for first-time users; tapping it fades it out over 200 ms
        // and only then sets it to GONE, so it stays visible during the animation.
        if (StartFragment.isFirstTimeUser) {
            requireView().findViewById<LinearLayout>(R.id.helpView).visibility = View.VISIBLE
        }
        requireView().findViewById<LinearLayout>(R.id.helpView).setOnClickListener {


            GeneralUtils.animateSlide(
                200,
                requireView().findViewById<LinearLayout>(R.id.helpView),
                Techniques.FadeOut,
                object : OnAnimated {
                    override fun onAnimationStart() {}
                    override fun onAnimationEnd() {
                        requireView().findViewById<LinearLayout>(R.id.helpView).visibility =
                            View.GONE
                    }

                })

        }
        // With a deep-link payload in the arguments, onDeepLinkingEvent is run 500 ms later, after
        // the tabs and helper above are set up.
        if (notificationEvent != null) {
            Handler().postDelayed({
                EventBus.getDefault().post(onDeepLinkingEvent(notificationEvent!!))
            }, 500)
        }
        println("payment: HomeScreenView.onViewCreated start getting data from store and backend")



    }


    // get notification object from deep linking
    private val notificationEvent by lazy {
        // Lazy, so it is read only on first use; arguments!! throws if the fragment has no
        // arguments, while a missing key yields null through the nullable cast.
        arguments!!.getSerializable("deep_linking_extra") as DeepLinkingPayloadEvent?
    }

    override fun onStart() {
        super.onStart()
        // The try/catch absorbs the exception EventBus throws when this object is already
        // registered.
        try {
            EventBus.getDefault().register(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return super.onCreateView(inflater, container, savedInstanceState)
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
     * A premium upgrade hides headerLayout; the catch covers a view that is already gone.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun isNeedRefersh(upgradeToPremiumEvent: UpgradeToPremiumEvent) {
        try {
            requireView().findViewById<RelativeLayout>(R.id.headerLayout).visibility = View.GONE

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    private fun setOnTabSelectedListener(tabLayout: TabLayout) {
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            // Reselecting keeps the tab highlighted in the helper and posts the tab position so
            // listeners can react to a repeat tap.
            override fun onTabReselected(tab: TabLayout.Tab) {
                homeScreenHelper.updateTab(true, tab)
                EventBus.getDefault().post(onTabReselected(tab.position))
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                homeScreenHelper.updateTab(false, tab)

            }

            // The title is set here from the helper even when selectTab later returns early for a
            // tab without a custom view.
            override fun onTabSelected(tab: TabLayout.Tab) {

                homeScreenHelper.updateTab(true, tab)
                requireView().findViewById<CustomTextView>(R.id.title_bar).text =
                    homeScreenHelper.getTitleForPage(tab.position)
                selectTab(tab)
            }
        })
    }

    private val MIN_STACK_ENTRIES_TO_BACK = 2
    private var lastClick = 0L
    private var selectedTab = 0
    /**
     * Stores the index first, then returns early when the tab has no custom view, which skips the
     * icon animation and the helper's selectTab call.
     */
    private fun selectTab(tab: TabLayout.Tab) {
        val tabIndex = tab.position
        selectedTab = tabIndex
        val customView = tab.customView ?: return
        customView.findViewById<ImageView>(android.R.id.icon)
            .startAnimation(GeneralUtils.scaleAnimation(customView.context))
        requireView().findViewById<CustomTextView>(R.id.title_bar).text =
            homeScreenHelper.getTitleForPage(tab.position)

        homeScreenHelper.selectTab(tabIndex, Bundle())
    }

    /**
     * The header is shown again before anything else, so returning from a screen that hid it
     * restores the toolbar.
     */
    override fun onBack(): Boolean {
        println("onBack")
        showHideHeader(true)
        try {
            // The current tab's view consumes the back press first; if it throws, false is
            // returned and the stack is left untouched.
            if (homeScreenHelper.getCurrentView()?.onBack() == true) return true
        } catch (ignored: Exception) {
            ignored.printStackTrace()
            return false
        }


        val backStackEntryCount = childFragmentManager.backStackEntryCount
        // With two or more child back stack entries one is popped; with fewer the press counts
        // toward exiting, and in both cases it is reported as handled.
        return if (backStackEntryCount >= MIN_STACK_ENTRIES_TO_BACK) {
            popBackStackToPreviousView(childFragmentManager, backStackEntryCount)
            true
        } else {
            onBackFromDirectChildOfHomeView()
            true
        }
    }

    private fun showHideHeader(showIt: Boolean) {
        if (showIt) {
            requireView().findViewById<Toolbar>(R.id.tool_bar).visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.divider).visibility = View.VISIBLE

        } else {
            requireView().findViewById<Toolbar>(R.id.tool_bar).visibility = View.GONE
            requireView().findViewById<View>(R.id.divider).visibility = View.GONE
        }
    }

    /**
     * lastClick starts at 0, so the first press always shows the toast; a second press within 1000
     * ms finishes the activity and ends the process.
     */
    private fun onBackFromDirectChildOfHomeView() {

        val currentTime = System.currentTimeMillis()
        if (currentTime - lastClick > 1000) {
            lastClick = currentTime
            val toast = Toast.makeText(activity, R.string.press_back_btn_again_to_exit, Toast.LENGTH_LONG)
            toast.show()
            // The long toast is cancelled after 1200 ms so it disappears close to the end of the
            // one-second window.
            handler.postDelayed({ toast.cancel() }, 1200)
        } else {
            activity!!.finish()
            System.exit(0)
        }
    }

    private fun popBackStackToPreviousView(childFragManager: FragmentManager, stackSize: Int) {
        // Index stackSize - 2 is the entry left on top after the pop; for example with 3 entries,
        // entry 1 becomes current, and its name is used as the fragment tag.
        val myFragmentEntry = childFragManager.getBackStackEntryAt(stackSize - 2)
        val name = myFragmentEntry.name
        if (name != null) {
            val fragment = childFragManager.findFragmentByTag(name)
            // A null entry name leaves the helper's current view unchanged; a name with no
            // matching fragment throws through the non-null assertion.
            homeScreenHelper.setCurrentView(fragment!! as BaseView)
        }
        childFragManager.popBackStack()
    }

    val requestOptions: RequestOptions = RequestOptions()
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * builds the fragment.
     */
    private val handler = Handler()
    private fun openTab() {
        var tabToOpen = 0
        homeScreenHelper.selectTab(tabToOpen, Bundle())
    }

    /**
     * Scoped to this fragment, so the same view model instance is returned for the life of this
     * fragment.
     */
    private fun getViewModel(): GeneralViewModel {
        return ViewModelProviders.of(this).get(GeneralViewModel::class.java)
    }

    private fun openTab(tapNumber: Int) {
        var tabToOpen = tapNumber
        homeScreenHelper.selectTab(tabToOpen, Bundle())
    }

    private var NotificationEventBus: EventBus? = null

    // handle badging or red dot on bottom nav
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onBadgingRefreshRequired(eventBadgingEvent: BadgingEvent) {
        try {
            if (isAdded) {
                homeScreenHelper.refreshBadgingOrInit(homeScreenHelper.tabLayout!!)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onProfileImageRecievedEvent(profileRecievedEvent: ProfileRecievedEvent?) {
        // The user is read again from preferences so the freshly stored serverImage is loaded into
        // the header picture.
        val user = SharedPreferencesUtils.getUser(activity!!)
        requestOptions.placeholder(R.drawable.user_place_holder)
        requestOptions.error(R.drawable.user_place_holder)
        Glide
            .with(activity!!)
            .load(user.serverImage)
            .apply(requestOptions)
            .into(requireView().findViewById<CircleImageView>(R.id.profile_picture1));

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDeepLinkingEvent(deepLinkingPayloadEvent: DeepLinkingPayloadEvent) {
        try {
            println("HomeScreenView.onDeepLinkingEvent ")

            // A payload without a notificationEvent throws at the non-null assertion and is
            // caught, so nothing is opened.
            DeepLinkingNavigationHelper.openTapFromDeepLinking(deepLinkingPayloadEvent.notificationEvent!!)

        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    // unregister from event bus
    override fun onDestroy() {
        super.onDestroy()
        try {
            EventBus.getDefault().unregister(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCahngeTap(tapEvent: TapEvent) {
        try {
            Log.d("openTabEvent", tapEvent.postion.toString() + "  ,,")

            val tapPosition = tapEvent.tapPostion!!
            val bundle = Bundle()

            if (tapEvent.doctorModel != null) {
                bundle.putSerializable("doctorContent", tapEvent.doctorModel as Serializable)
                bundle.putInt("position", tapEvent.postion!!)
            }
            homeScreenHelper.selectTab(tapPosition, bundle)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }


}
