/*
 * Menu screen whose layout is named by the ALayoutableView annotation. Its surgery and channel
 * cells open full-screen fragments through the host BaseActivity's addFullScreenFragment, and
 * every such call casts the activity, so any other host type throws there. Between onStart and
 * onStop it is registered with the default EventBus. On the main thread, an UpgradeToPremiumEvent
 * hides the payment view and a tab-reselect event scrolls the content back to the top.
 */
package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHealthCenter.healthCenterDetails.selfSelection

import android.os.Bundle
import android.view.View

import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView

import java.util.ArrayList

import telteria.apps.nordelia.R
import telteria.apps.nordelia.utils.appStructurePackage.ALayoutableView
import telteria.apps.nordelia.utils.appStructurePackage.BaseView
import telteria.apps.nordelia.utils.appUtils.GeneralUtils
import telteria.apps.nordelia.view.BaseActivity
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.channels.ChannelsView
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.home.onTabReselected
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.surgeries.SurgeryView
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.surgeriesChapters.ChaptersView
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.upgradeToPrimuime.UpgradeToPremiumEvent
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.upgradeToPrimuime.UpgradeToPremiumView

import nordelia.telteria.net.service.store.models.ChannelModel

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@ALayoutableView(layoutId = telteria.apps.nordelia.R.layout.store_main_view_layout2)
class SelfSelectionTypeFragment : BaseView() {


    /**
     * Public list that openChannelsScreen passes on as it stands at tap time; it is empty by
     * default.
     */
    var allChannels: ArrayList<ChannelModel> = arrayListOf()

    private fun openChannelsScreen() {
        val fragmentTransaction = ChannelsView()
        val args = Bundle()
        // The channels screen reads this list under the CHANNELS_MODELS key.
        args.putSerializable("CHANNELS_MODELS", allChannels)
        (activity as BaseActivity).addFullScreenFragment(fragmentTransaction, args)
    }

    /**
     * Public list that openSurgeriesScreen passes on as it stands at tap time; it is empty by
     * default.
     */
    var allSurgeries: ArrayList<ChannelModel> = arrayListOf()

    private fun openSurgeriesScreen() {
        val fragmentTransaction = SurgeryView()
        val args = Bundle()
        // The surgeries screen reads this list under the SURGERIES_MODELS key.
        args.putSerializable("SURGERIES_MODELS", allSurgeries)
        (activity as BaseActivity).addFullScreenFragment(fragmentTransaction, args)
    }

    /**
     * Opens the upgrade screen with an empty argument bundle.
     */
    private fun openPaymentScreen() {
        val fragmentTransaction = UpgradeToPremiumView()
        val args = Bundle()
        (activity as BaseActivity).addFullScreenFragment(fragmentTransaction, args)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        activity?.let {
            GeneralUtils.changeStatusBarColor(
                it,
                ContextCompat.getColor(activity!!, R.color.background)
            )
        }
        // Runs after super so the view exists for the findViewById calls in init.
        init()
    }

    fun init() {
        // view!! throws if init runs before the view exists, so it depends on being called from
        // onViewCreated.
        view!!.findViewById<carbon.widget.ConstraintLayout>(R.id.serguryCell)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(clickedView: View?) {
                    openSurgeriesScreen()
                }
            })

        view!!.findViewById<carbon.widget.ConstraintLayout>(R.id.channelCell)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(clickedView: View?) {
                    openChannelsScreen()
                }
            })


    }

    override fun onDestroy() {
        super.onDestroy()
    }

    private fun openChaptersView(channelModel: ChannelModel) {
        val args = Bundle()
        args.putSerializable("channel_item", channelModel)
        // Marks the chapters screen as part of the channels flow and not opened from the health
        // center.
        args.putBoolean("isChannelsProcess", true)
        args.putBoolean("isFromHealthCenter", false)
        val chaptersView = ChaptersView()
        (activity as BaseActivity).addFullScreenFragment(chaptersView, args)
    }

    override fun onStart() {
        super.onStart()
        // Registering in onStart and unregistering in onStop keeps the two calls paired. EventBus
        // throws if the same subscriber is registered twice.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this);
    }


    /**
     * MAIN delivery makes the visibility change on the UI thread. If the fragment has no view,
     * requireView throws IllegalStateException, which the catch prints and ignores.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun isNeedRefersh(upgradeToPremiumEvent: UpgradeToPremiumEvent) {
        try {
            requireView().findViewById<androidx.constraintlayout.widget.ConstraintLayout>(R.id.payment).visibility =
                View.GONE
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Scrolls the nested scroll view to its origin, and a missing view is caught the same way as
     * in isNeedRefersh.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onTabReselected(onTabReselected: onTabReselected) {
        try {
            requireView().findViewById<NestedScrollView>(R.id.nested_scroll)
                .scrollTo(0, 0);
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
