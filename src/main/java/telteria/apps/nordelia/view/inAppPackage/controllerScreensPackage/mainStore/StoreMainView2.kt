/*
 * Shows the store screen as a fragment with two category cells, channels and surgeries, plus a
 * payment panel for unpaid users. The view model loads both lists, and the LiveData observers copy
 * them into allChannels and allSurgeries, which go in a bundle to the child screen when a cell is
 * tapped. The payment panel's layout depends on the paid flag and a cached payment source type,
 * and its buttons open the upgrade screen with an isZain flag. From onStart to onStop the fragment
 * is registered on the default EventBus: an upgrade event hides the whole payment UI, and a tab
 * reselection scrolls back to the top.
 */
package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainStore

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import telteria.apps.nordelia.TelteriaApplication
import telteria.apps.nordelia.R
import telteria.apps.nordelia.utils.CachingUtils
import telteria.apps.nordelia.utils.SharedPreferencesUtils
import telteria.apps.nordelia.utils.appStructurePackage.ALayoutableView
import telteria.apps.nordelia.utils.appStructurePackage.BaseView
import telteria.apps.nordelia.utils.appUtils.GeneralUtils
import telteria.apps.nordelia.utils.statisticsUtils.StatisticsManager
import telteria.apps.nordelia.view.BaseActivity
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.channels.ChannelsView
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.channels.viewHelpers.ChannelsRecyclerViewAdapter
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.home.HomeScreenView
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.home.onTabReselected
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.surgeries.SurgeryView
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.surgeriesChapters.ChaptersView
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.upgradeToPrimuime.UpgradeToPremiumEvent
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.upgradeToPrimuime.UpgradeToPremiumView
import nordelia.telteria.net.service.store.models.ApiResult
import nordelia.telteria.net.service.store.models.ChannelModel
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@ALayoutableView(layoutId = R.layout.store_main_view_layout2)
class StoreMainView2 : BaseView() {
    /**
     * Starts empty and is only ever replaced by the channels observer, so a tap on the channel
     * cell before loading finishes sends an empty list.
     */
    var allChannels = ArrayList<ChannelModel>()
    /**
     * Same as allChannels, but filled by the surgeries observer and sent by the surgery cell.
     */
    var allSurgeries = ArrayList<ChannelModel>()

    /**
     * Each read asks ViewModelProviders again, but the provider returns the same fragment-scoped
     * instance, so the observers and setUpData share one view model.
     */
    private val viewModel: StoreMainViewModel
        get() = ViewModelProviders.of(this).get(StoreMainViewModel::class.java)

    private fun openChannelsScreen() {

        val fragment: BaseView = ChannelsView()
        val bundle = Bundle()
        // The list is put in the bundle as it stands at tap time.
        bundle.putSerializable("CHANNELS_MODELS", allChannels)

        HomeScreenView.addFragment(fragment, bundle)
    }

    private fun openSurgeriesScreen() {

        val fragment: BaseView = SurgeryView()
        val bundle = Bundle()
        bundle.putSerializable("SURGERIES_MODELS", allSurgeries)

        HomeScreenView.addFragment(fragment, bundle)
    }

    /**
     * zain_rel passes true, while google_rel and onlyPlayStoreCard pass false; the cast means the
     * host activity must be a BaseActivity.
     */
    private fun openPaymentScreen(isZain: Boolean) {
        val fragment: BaseView = UpgradeToPremiumView()
        val bundle = Bundle()
        bundle.putBoolean("isZain", isZain)
        (activity as BaseActivity).addFullScreenFragment(fragment, bundle)

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This runs on every view creation, including when the fragment comes back from the back
        // stack and rebuilds its view.
        StatisticsManager.onLibraryScreenOpened(activity!!)
        val currentActivity = activity
        if (currentActivity != null) {
            GeneralUtils.changeStatusBarColor(currentActivity, ContextCompat.getColor(activity!!, R.color.background))
        }
        // Observing with viewLifecycleOwner ties the observer to the view, so it stops when the
        // view is destroyed and a recreated view adds a fresh one.
        viewModel.channelsResult.observe(viewLifecycleOwner, object : Observer<ApiResult<ArrayList<ChannelModel>>?> {
            override fun onChanged(result: ApiResult<ArrayList<ChannelModel>>?) {
                // The handler reads the LiveData's current value rather than its parameter; when
                // the inner result is null, the previous list is kept.
                val hasChannels = viewModel.channelsResult.value!!.result
                if (hasChannels != null && isAdded) {
                    allChannels = hasChannels
                }

            }
        })

        viewModel.surgeriesResult.observe(viewLifecycleOwner, object : Observer<ApiResult<ArrayList<ChannelModel>>?> {
            override fun onChanged(result: ApiResult<ArrayList<ChannelModel>>?) {
                val hasChannels = viewModel.surgeriesResult.value!!.result
                if (hasChannels != null && isAdded) {
                    allSurgeries = hasChannels
                }

            }
        })
        // Click handlers are wired before setUpData starts loading, so early taps use whatever the
        // lists hold at that moment.
        init()
        setUpData()

    }

    fun init() {
        // Paid users never see the panel, and everyone else gets the variant picked by
        // showPaymentDependsOnUserType.
        if (TelteriaApplication.isPaid) {
            requireView().findViewById<ConstraintLayout>(R.id.payment).visibility = View.GONE
        } else {
            showPaymentDependsOnUserType()
        }
        showWelcomeMsg()

        requireView().findViewById<ImageView>(R.id.close).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                requireView().findViewById<ConstraintLayout>(R.id.payment)!!.let {
                    // Fades the panel to alpha 0 over 100 ms (translationY 0 leaves its position
                    // as it is), and sets GONE only at the end so the fade shows before the layout
                    // collapses.
                    it.animate().translationY(0f).alpha(0f).setDuration(100).setListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            super.onAnimationEnd(animation)
                                requireView().findViewById<ConstraintLayout>(R.id.payment)?.visibility=View.GONE
                        }
                    }) }
                // Set as soon as the close button is tapped, without waiting for the animation.
                BaseActivity.isPaymentClosedByUser = true
            }

        })
        // The cast is to carbon's ConstraintLayout, so the layout's serguryCell must be that class
        // or the lookup cast fails.
        requireView().findViewById<carbon.widget.ConstraintLayout>(R.id.serguryCell).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                StatisticsManager.onScreenViewStatistics("surgeries_open", activity!!)
                openSurgeriesScreen()
            }

        })
        requireView().findViewById<carbon.widget.ConstraintLayout>(R.id.channelCell).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                StatisticsManager.onScreenViewStatistics("deaseases_open", activity!!)
                openChannelsScreen()
            }

        })
        requireView().findViewById<RelativeLayout>(R.id.google_rel).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                openPaymentScreen(false)
            }

        })
        requireView().findViewById<ConstraintLayout>(R.id.onlyPlayStoreCard).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                openPaymentScreen(false)
            }

        })
        requireView().findViewById<RelativeLayout>(R.id.zain_rel).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {

                openPaymentScreen(true)
            }

        })
    }

    private fun showPaymentDependsOnUserType() {
        CachingUtils.getProfile(activity!!)
        requireView().findViewById<ConstraintLayout>(R.id.payment).visibility = View.VISIBLE
        // With no stored type, the empty default never equals the literal below, so the else
        // branch shows only onlyPlayStoreCard.
        val type =
            SharedPreferencesUtils.getInstance()
                .getStringValue("app_payment_source_type", "")
        val isPaid: Boolean = TelteriaApplication.isPaid
        // For example, an unpaid user with the matching type sees zain_rel and google_rel and no
        // card, while any other type shows only onlyPlayStoreCard.
        if (!isPaid && type == "zain-iraq") {
            requireView().findViewById<RelativeLayout>(R.id.zain_rel).visibility = View.VISIBLE
            requireView().findViewById<RelativeLayout>(R.id.google_rel).visibility = View.VISIBLE
            requireView().findViewById<ConstraintLayout>(R.id.onlyPlayStoreCard).visibility =
                View.GONE
        } else {
            requireView().findViewById<RelativeLayout>(R.id.zain_rel).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.google_rel).visibility = View.GONE
            requireView().findViewById<ConstraintLayout>(R.id.onlyPlayStoreCard).visibility =
                View.VISIBLE
        }
    }

    /**
     * Stays null until showWelcomeMsg runs, then holds the cached first-time flag.
     */
    var isFirstTimeShowen: Boolean? = null

    fun showWelcomeMsg() {
        isFirstTimeShowen = CachingUtils.getStoreFirstTime(context!!)
        // Shows the dialog when the flag is absent or false, and saves true before showing it so
        // later openings skip the dialog.
        if (isFirstTimeShowen == null || isFirstTimeShowen == false) {
            CachingUtils.saveStoreFirstTime(context!!, true)
            GeneralUtils.customAlertDialogForWellcome(
                activity!!,
                R.drawable.ic_shopping_bag_active,
                getString(R.string.tab_store),
                getString(R.string.store_msg)
            ).show()
        }
    }

    fun initAdapter() {
        // Item taps open ChaptersView for the tapped channel.
        ChannelsRecyclerViewAdapter(activity as Context, allChannels, object : ChannelsRecyclerViewAdapter.OnItemClicked {
            override fun onFeatureContentClicked(channelModel: ChannelModel, postion: Int) {
                openChaptersView(channelModel)
            }
        }, 0)
    }

    override fun onDestroy() {
        super.onDestroy()
    }


    /**
     * Passes this fragment and the activity to the view model, whose load results reach the
     * observers registered in onViewCreated.
     */
    private fun setUpData() {
        viewModel.getChannelSurgeriesCount(this, activity as Context)
    }


    private fun openChaptersView(channelModel: ChannelModel) {
        val bundle = Bundle()
        // The channel is sent together with two fixed flags for this entry path, isChannelsProcess
        // true and isFromHealthCenter false.
        bundle.putSerializable("channel_item", channelModel)
        bundle.putBoolean("isChannelsProcess", true)
        bundle.putBoolean("isFromHealthCenter", false)
        val fragment: BaseView = ChaptersView()
        (activity as BaseActivity).addFullScreenFragment(fragment, bundle)
    }


    override fun onStart() {
        super.onStart()
        try {
            // Paired with unregister in onStop, so events arrive only while the fragment is
            // started; registering twice makes EventBus throw, and the exception is caught and
            // printed.
            EventBus.getDefault().register(this)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    override fun onStop() {
        super.onStop()
        try {
            EventBus.getDefault().unregister(this)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    /**
     * ThreadMode.MAIN delivers on the main thread, so the Handler created here posts to the main
     * looper.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun isNeedRefersh(upgradeToPremiumEvent: UpgradeToPremiumEvent) {
        try {
            println("StoreMainView2.isNeedRefersh: hide pa")
            // After 300 ms, hides every payment view, and returns early if the view was destroyed
            // in the meantime, since requireView would throw.
            Handler().postDelayed({
                if (view == null) return@postDelayed
                requireView().findViewById<RelativeLayout>(R.id.zain_rel).visibility = View.GONE
                requireView().findViewById<RelativeLayout>(R.id.google_rel).visibility = View.GONE
                requireView().findViewById<ConstraintLayout>(R.id.onlyPlayStoreCard).visibility =
                    View.GONE
                requireView().findViewById<ConstraintLayout>(R.id.payment).visibility = View.GONE
                // Invalidating and requesting layout lets the content reclaim the space freed by
                // the hidden panel before the scroll resets to the top.
                requireView().findViewById<ConstraintLayout>(R.id.contentView).invalidate()
                requireView().findViewById<ConstraintLayout>(R.id.contentView).requestLayout()
                requireView().findViewById<NestedScrollView>(R.id.nested_scroll).requestLayout()
                requireView().findViewById<NestedScrollView>(R.id.nested_scroll).scrollTo(0, 0)
                // Hiding and showing the scroll view again forces it to re-measure
                requireView().findViewById<NestedScrollView>(R.id.nested_scroll).visibility =
                    View.GONE
                requireView().findViewById<NestedScrollView>(R.id.nested_scroll).visibility =
                    View.VISIBLE
            }, 300)

        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onTabReselected(
        reselected: onTabReselected
    ) {
        try {
            // Scrolls to the top on tab reselection; if there is no view, requireView throws and
            // the exception is printed.
            requireView().findViewById<NestedScrollView>(R.id.nested_scroll).scrollTo(0, 0)

        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

}
