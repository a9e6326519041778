/*
 * Drives the home screen's tab bar and the child fragments shown in one container. Construction
 * builds four tabs, gives each a custom view and sets up badges. selectTab clears the child back
 * stack and fills the container with the fragment mapped to that tab. openFragmentInCurrentTab
 * instead stacks a fragment over the current one and hides it. currentView tracks the top fragment
 * on both paths, and tab switches also send toolbar and full-screen payment visibility changes to
 * the OnPremiumHeaderVisibilityChange callback.
 */
package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.home

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.google.android.material.tabs.TabLayout

import kotlin.Pair

import telteria.apps.nordelia.TelteriaApplication
import telteria.apps.nordelia.R
import telteria.apps.nordelia.utils.CachingUtils
import telteria.apps.nordelia.utils.SharedPreferencesUtils
import telteria.apps.nordelia.utils.appStructurePackage.BaseView
import telteria.apps.nordelia.utils.badging.HomeBadgingManager
import telteria.apps.nordelia.utils.interfaces.OnPremiumHeaderVisibilityChange
import telteria.apps.nordelia.view.BaseActivity
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHealthCenter.HealthCenterMainView
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHome.HomeMainView
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainInterest.EditMyProfileInterestsFragment
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainStore.StoreMainView2

import nordelia.telteria.net.service.store.response.UserProfileResponse

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

/**
 * Constructor parameters are copied into nullable fields in init, and the many !! uses below rely
 * on that having happened.
 */
class HomeScreenHelper (activity: Activity, tabLayout: TabLayout, childFragmentManager: FragmentManager, headerChangeInterface: OnPremiumHeaderVisibilityChange) {
    // region class level variables
    var tabLayout: TabLayout? = null
        private set
    /**
     * Fragment last shown in the container: openFragmentInCurrentTab hides it before stacking a
     * new one, and both open paths overwrite it.
     */
    private var currentView: Fragment? = null
    private var activity: Activity? = null
    private var childFragmentManager: FragmentManager? = null
    private var onPremiumHeaderVisibilityChange: OnPremiumHeaderVisibilityChange? = null
    /**
     * If still null on a tab lookup, it is filled from CachingUtils.getProfile; callers may also
     * set it directly.
     */
    var currentUserProfile: UserProfileResponse? = null
    // endregion

    // region private members
    private var PrescriptionCount = 7
    // endregion

    // region local helpers
    fun openFragmentInCurrentTab(viewClassName: String, arguments: Bundle) {
        // An empty class name is ignored before any toolbar change happens.
        if (TextUtils.isEmpty(viewClassName))
            return
        onPremiumHeaderVisibilityChange!!.onHideToolbar()

        var newFragment: Fragment? = null
        // A name that does not resolve to a Fragment class is only logged; the transaction below
        // is then skipped and currentView stays unchanged.
        try {
            newFragment = Fragment.instantiate(activity!!, viewClassName, arguments)
        } catch (e: Fragment.InstantiationException) {
            Log.e("HomeScreenHelper", "Fragment with name $viewClassName do not exist!")
        }
        if (newFragment != null) {
            val fragmentTransaction = childFragmentManager!!.beginTransaction()
            // Keep the current screen alive underneath the new one
            if (currentView != null) {
                fragmentTransaction.hide(currentView!!)
            }
            // The tag and the back-stack entry name both come from the new fragment's toString.
            val tag = newFragment.toString()
            fragmentTransaction.add(R.id.home_screen_fl_container_holder, newFragment, tag)
            fragmentTransaction.addToBackStack(tag)
            fragmentTransaction.commitAllowingStateLoss()
            // Runs the commit at once, so the fragment is attached before currentView points at
            // it.
            childFragmentManager!!.executePendingTransactions()
            currentView = newFragment
        }
    }

    internal fun getCurrentView(): BaseView? {
        // Returns null when nothing is shown or when the shown fragment does not implement
        // BaseView.
        return if (currentView != null && currentView is BaseView) currentView as BaseView? else null
    }

    internal fun setCurrentView(current: Fragment) {
        currentView = current
    }

    /**
     * Does nothing if the tab layout is missing or the position has no tab; otherwise it selects
     * the tab and rebuilds the container for it with the given arguments.
     */
    internal fun selectTab(position: Int, arguments: Bundle) {
        if (tabLayout == null)
            return
        Log.d("openTabSelect1",position.toString())

        val tab = tabLayout?.getTabAt(position)
        if(tab != null) {
            tab.select()
            openFragmentFromTab(position, arguments)
        }
    }
    // endregion

    // region ctor
    init {
        onPremiumHeaderVisibilityChange = headerChangeInterface
        this.activity = activity
        this.tabLayout = tabLayout
        this.childFragmentManager = childFragmentManager
        // Add tabs dynamically
        onCreateTabLayout(tabLayout!!)
        // Custom views can only be set after the four tabs exist, and badging reads those custom
        // views, so these three calls must keep this order.
        setupTabs(tabLayout!!)
        refreshBadgingOrInit(tabLayout!!)
        tabLayout.setBackgroundColor(Color.TRANSPARENT)
    }
    // endregion

    // region Tab helpers

    private fun setupTabs(tabLayout: TabLayout) {
        // Replaces each tab's default view with custom_tab_view, whose icon, text1 and
        // selectedLine children updateTab later looks up.
        for (i in 0 until tabLayout.tabCount) {
            val tab = tabLayout.getTabAt(i)
            tab?.setCustomView(R.layout.custom_tab_view)
        }
    }
    private fun onCreateTabLayout (tabLayout: TabLayout) {
        addTab(tabLayout, 0,false)
        addTab(tabLayout, 1,false)
        addTab(tabLayout, 2,false)
        addTab(tabLayout, 3,false)
    }

    /**
     * Maps a tab position to a fragment class name, with side effects: the toolbar is shown for
     * positions 0, 2 and 3 but left as it is for 1, the cached profile is loaded if absent, and
     * the payment overlay is toggled. An unknown position returns an empty string.
     */
    private fun getFragmentToOpen (position: Int): String {
        var classNameToOpen = ""
        var needPaymentDilog = false
        when(position) {
            0 -> {
                onPremiumHeaderVisibilityChange?.onShowToolbar()

                classNameToOpen = HomeMainView::class.java.name
            }
            1 -> {
                classNameToOpen = HealthCenterMainView::class.java.name
                needPaymentDilog = false
            }
            2-> {
                onPremiumHeaderVisibilityChange?.onShowToolbar()
                classNameToOpen = StoreMainView2::class.java.name
                needPaymentDilog = true
            }
            3-> {
                onPremiumHeaderVisibilityChange?.onShowToolbar()
                classNameToOpen = EditMyProfileInterestsFragment::class.java.name
            }
        }
        if(currentUserProfile == null) {
            currentUserProfile = CachingUtils.getProfile(activity!!)
        }
        val appPaymentSourceType = SharedPreferencesUtils.getInstance().getStringValue("app_payment_source_type", "")
        // The overlay is shown only for position 2, when the app is not paid and the stored
        // payment source equals this exact value; position 0, for example, always hides it.
        if(needPaymentDilog && !(TelteriaApplication.isPaid) && appPaymentSourceType == "zain-iraq") {
            showFullScreenPayment(true)
        } else {
            showFullScreenPayment(false)
        }
        return classNameToOpen
    }

    private fun showFullScreenPayment(showIT:Boolean) {
        // Visibility callbacks run asynchronously on the UI thread rather than inline with the tab
        // switch.
        doAsync() {
            uiThread {
                if(showIT) {
                    onPremiumHeaderVisibilityChange?.onShow()
                } else {
                    onPremiumHeaderVisibilityChange?.onHide()
                }
            }
        }
    }
    /**
     * The back stack is emptied before the replace, so after a tab switch the stack holds just the
     * new tab's entry, named by its class name.
     */
    private fun openFragmentFromTab(position: Int,arguments: Bundle) {
        val classNameToOpen = getFragmentToOpen(position)
        val fragment = Fragment.instantiate(activity!!, classNameToOpen,arguments)
        clearBackStack()
        val fragmentTransaction = this.childFragmentManager?.beginTransaction()
        fragmentTransaction?.replace(R.id.home_screen_fl_container_holder, fragment, classNameToOpen)
        fragmentTransaction?.addToBackStack(classNameToOpen)
        fragmentTransaction?.commit()
        this.childFragmentManager?.executePendingTransactions()
        this.currentView = fragment

    }

    /**
     * Queues one popBackStack per current entry; these pops are asynchronous and take effect when
     * pending transactions next run.
     */
    private fun clearBackStack() {
        val backStackCount = childFragmentManager!!.backStackEntryCount
        if (backStackCount != 0) {
            for (i in 0 until backStackCount) {
                this.childFragmentManager!!.popBackStack()
            }
        }
    }

    /**
     * Tabs without a custom view are left untouched. A selected tab gets the active icon,
     * primary-colored icon and text, and a visible underline. An unselected tab gets the inactive
     * icon tinted dark gray, the unselected text color and a hidden underline. Badges are then
     * reapplied for the tab's position.
     */
    fun updateTab(isSelected: Boolean, tab: TabLayout.Tab) {
        val tabView = tab.customView
        tabView?.let {
            val iconImageView: ImageView = it.findViewById(android.R.id.icon)
            val selectedLine: View = it.findViewById(R.id.selectedLine)
            val textView: TextView = it.findViewById(android.R.id.text1)

            // Update icon
            val details = getDrawableTitleDetailsForPage(tab.position, isSelected)

            iconImageView.setImageResource(details.first)
            val colorId: Int
            if (isSelected) {
                colorId = R.color.colorPrimary
                iconImageView.setColorFilter(
                    ContextCompat.getColor(
                        TelteriaApplication.context!!,
                        R.color.colorPrimary
                    ), PorterDuff.Mode.SRC_IN
                )
                selectedLine.setBackgroundColor(
                    ContextCompat.getColor(
                        TelteriaApplication.context!!,
                        R.color.colorPrimary
                    )
                )
                selectedLine.visibility = View.VISIBLE
            } else {
                colorId = R.color.unselected_color
                iconImageView.setColorFilter(
                    ContextCompat.getColor(
                        TelteriaApplication.context!!,
                        R.color.dark_gray
                    ), PorterDuff.Mode.SRC_IN
                )
                selectedLine.setBackgroundColor(
                    ContextCompat.getColor(
                        TelteriaApplication.context!!,
                        R.color.transparent
                    )
                )
                selectedLine.visibility = View.GONE
            }
            textView.text = activity!!.getString(details.second)
            textView.setTextColor(
                ContextCompat.getColor(
                    activity!!,
                    colorId
                )
            )
            HomeBadgingManager.setUpHomeTabBadging(it, tab.position)
            BaseActivity.onNotfiyDataIfRequired()
        }
    }

    /**
     * Unlike the two-argument version, this one adds over the container instead of replacing it,
     * passes empty arguments and commits allowing state loss; its transaction is begun before the
     * back stack is cleared.
     */
    private fun openFragmentFromTab(position: Int) {
        val classNameToOpen = getFragmentToOpen(position)
        val fragment = Fragment.instantiate(activity!!, classNameToOpen, Bundle())
        val fragmentTransaction = this.childFragmentManager?.beginTransaction()

        clearBackStack()
        fragmentTransaction?.add(R.id.home_screen_fl_container_holder, fragment, classNameToOpen)
        fragmentTransaction?.addToBackStack(classNameToOpen)
        fragmentTransaction?.commitAllowingStateLoss()
        this.childFragmentManager?.executePendingTransactions()
        currentView = fragment

    }

    /**
     * Applies badging to tab positions 0 through 2 only, and each of those tabs must exist, or !!
     * throws.
     */
    public fun refreshBadgingOrInit(tabLayout: TabLayout) {
        for (i in 0..2) {
            HomeBadgingManager.setUpHomeTabBadging(tabLayout.getTabAt(i)!!.customView, i)
        }
    }

    /**
     * Tabs are always added in their unselected form; updateTab later switches icons to the
     * selected variants.
     */
    private fun addTab(tabLayout: TabLayout, position: Int,isSelected:Boolean) {
        val customTab = tabLayout.newTab()

        // Get the details for icon and title
        val details = getDrawableTitleDetailsForPage(position,isSelected)
        customTab.setIcon(details.first) // Use the first resource ID
        customTab.text = activity!!.getString(details.second) // Use the second resource ID

        tabLayout.addTab(customTab)
    }

    /**
     * The first value is the icon drawable for the given state and the second is the title string
     * resource; positions outside 0 to 3 give 0 for both.
     */
    private fun getDrawableTitleDetailsForPage(position: Int, isSelected: Boolean): Pair<Int, Int> {
        return when (position) {
            0 -> Pair(if (isSelected) R.drawable.ic_path_active else R.drawable.ic_path, R.string.tab_home)
            1 -> Pair(if (isSelected) R.drawable.ic_health_care else R.drawable.ic_health_care_off, R.string.tab_prescription)
            2 -> Pair(if (isSelected) R.drawable.ic_shopping_bag_active else R.drawable.ic_shopping_bag, R.string.tab_store)
            3 -> Pair(if (isSelected) R.drawable.ic_more_option_selected else R.drawable.ic_more_option, R.string.tab_profile)
            else -> Pair(0, 0) // Default case for invalid positions
        }
    }

    /**
     * Resolves the title text; here position 3 uses tab_profile.
     */
    fun getTitleForPage(position: Int): String {
        return activity!!.getString(
            when (position) {
                0 -> R.string.tab_home
                1 -> R.string.tab_prescription
                2 -> R.string.tab_store
                3 -> R.string.tab_profile
                else -> 0
            }
        )
    }

    /**
     * Returns only the resource id; unlike getTitleForPage, position 3 maps to my_interests.
     */
    fun getTitleIdForPage(position: Int): Int {
        return when (position) {
            0 -> R.string.tab_home
            1 -> R.string.tab_prescription
            2 -> R.string.tab_store
            3 -> R.string.my_interests
            else -> 0
        }
    }

    /**
     * Loads a fresh animation from the resource on each call and starts it on the given view.
     */
    fun startZoomOutAnimation(view: View, context: Context) {
        val inAnimation = AnimationUtils.loadAnimation(context, R.anim.zoom_out_in_animation)
        view.startAnimation(inAnimation)
    }
}
