/*
 * Routes an incoming notification to a screen in the app. openTapFromDeepLinking checks the
 * notification's pocId and type, then selects home tab 0, shows a user-switch dialog, or passes
 * tab 1 to checkCurrentView. checkCurrentView looks at the current regular and full-screen
 * fragments and decides which EventBus event to post. Sometimes it first selects a tab through
 * HomeScreenView.homeScreenHelper. The openFrom helpers each post one event tagged
 * HEALTH_CENTER_SCREEN to whichever view subscribes to it. Callers rely on shared static state:
 * TelteriaApplication.context, BaseActivity.activity, BaseActivity.manager and homeScreenHelper
 * must be set before a call, or a !! throws NullPointerException.
 */
package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.home

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log

import java.io.Serializable

import telteria.apps.nordelia.TelteriaApplication
import telteria.apps.nordelia.R
import telteria.apps.nordelia.models.DeepLinkItem
import telteria.apps.nordelia.utils.CachingUtils
import telteria.apps.nordelia.utils.appUtils.GeneralUtils
import telteria.apps.nordelia.utils.enums.RequiredScreen
import telteria.apps.nordelia.utils.events.DeepLinkingHealthAlsoFromDoctorEvent
import telteria.apps.nordelia.utils.events.DeepLinkingHealthDescibeForYouEvent
import telteria.apps.nordelia.utils.events.DeepLinkingHealthDetailesEvent
import telteria.apps.nordelia.utils.events.DeepLinkingHealthMainEvent
import telteria.apps.nordelia.utils.events.DeepLinkingPayloadEvent
import telteria.apps.nordelia.utils.events.DeepLinkingVideoArticleEvent
import telteria.apps.nordelia.utils.firebase.NotificationEvent
import telteria.apps.nordelia.view.BaseActivity
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHealthCenter.HealthCenterMainView
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHealthCenter.healthCenterDetails.HealthCenterDetailsView
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHealthCenter.healthCenterDetails.TopicDetailesFragment
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.surgeriesChapters.TopicViewHealthCenter

import org.greenrobot.eventbus.EventBus

object DeepLinkingNavigationHelper {
    fun openTapFromDeepLinking(notificationEvent: NotificationEvent?) {
        // A null notification leaves the navigation untouched, and no tab is selected.
        if (notificationEvent == null) {
            return
        }
        // The profile may be missing. Then currentUser is null and the user-mismatch check below
        // never shows the dialog.
        val currentUser=CachingUtils.getProfile(TelteriaApplication.context!!)?.user
        var userNameCurrent=currentUser?.userName

        // Only a non-empty pocId leads to a targeted screen. A null or empty pocId falls through
        // to the branch that selects tab 0.
        if (notificationEvent!!.pocId!=null && notificationEvent!!.pocId!!.length>0){
            // For REDIRECT, only MyPrescibe content navigates. Any other content type reaches the
            // return below with no change on screen.
            if (notificationEvent!!.notifycationType == DeepLinkItem.REDIRECT) {
                if (notificationEvent!!.contentType == DeepLinkItem.MyPrescibe) {
                    checkCurrentView(notificationEvent,1)
                }
            }
            else if (notificationEvent!!.notifycationType == DeepLinkItem.BROADCAST || notificationEvent!!.notifycationType == DeepLinkItem.PRESCRIBE) {
                checkCurrentView(notificationEvent,1)
            }
            else if (notificationEvent!!.notifycationType == DeepLinkItem.pocPatientActivation) {
                println("FirebaseMessageService.sendMyNotificationActive: ${notificationEvent.pocId} ${notificationEvent.userName} ,,"+userNameCurrent)
                // the activation is meant for another user than the logged in one
                if (currentUser!=null
                    && userNameCurrent!=null
                    && notificationEvent.userName!=null
                    && userNameCurrent.trim()!= notificationEvent.userName?.trim()){
                    // Under deep_linking_extra, the dialog's bundle carries a
                    // DeepLinkingPayloadEvent that targets LOGIN and wraps the original
                    // notification.
                    val args = Bundle()
                    args.putSerializable(
                        "deep_linking_extra",
                        DeepLinkingPayloadEvent(
                            RequiredScreen.LOGIN ,
                            notificationEvent ,
                        ) as Serializable
                    )
                    // The format fills change_user_msg with the current user name first and the
                    // notification's user name second.
                    GeneralUtils.customAlertDialog(BaseActivity.activity!!,java.lang.String.format(
                        TelteriaApplication.context!!.getString(R.string.change_user_msg), userNameCurrent , notificationEvent.userName!!),args).show()
                    // Returning here skips checkCurrentView, so no navigation happens in this
                    // call.
                    return
                }
                checkCurrentView(notificationEvent,1)

            }
            else{
                // Any other notification type with a pocId falls back to tab 0 with an empty
                // bundle.
                var arg = Bundle()
                HomeScreenView.homeScreenHelper!!.selectTab(0, arg)

            }

            return
        }
        else{  // select the first tab by default

            var args= Bundle()
            HomeScreenView.homeScreenHelper!!.selectTab(0, args)

        }
    }

    /**
     * The full-screen fragment is checked before the regular one. If it is a TopicViewHealthCenter
     * or TopicDetailesFragment, only a log line runs: no tab changes and no event is posted.
     * tabToOpen is used only in the two branches that call selectTab.
     */
    fun checkCurrentView(notificationEvent: NotificationEvent?, tabToOpen:Int) {
        var fragmnetCurrent= BaseActivity.manager!!.getCurrentFragment()
        var fullFragmnetCurrent= BaseActivity.manager!!.getCurrentFullScreenFragment()

        if (fullFragmnetCurrent is TopicViewHealthCenter) {
            Log.d("Base.screenType", "HomeScreenView2")
        } else if (fullFragmnetCurrent is TopicDetailesFragment) {
            Log.d("Base.screenType", "HomeScreenView3")

        } else if (fragmnetCurrent is HealthCenterMainView) {
            Log.d("Base.screenType", "HealthCenterMainView")

            openFromHealthMainCenter(notificationEvent = notificationEvent)

        } else if (fragmnetCurrent is HealthCenterDetailsView) {
            Log.d("Base.screenType", "HealthCenterDetailsView")

            println("TrackSelf: DeepLinkingNavigationHelper.checkCurrentView")

            openFromHealthMainCenterDetiales(notificationEvent)

        } else if (fragmnetCurrent is TopicDetailesFragment) {
            Log.d("Base.screenType", "TopicDetailesFragment")

            openFromTopicDetailes(notificationEvent)
        } else if (fragmnetCurrent is HomeScreenView) {

            // the fragment currently shown inside the home screen
            val fm=((fragmnetCurrent as HomeScreenView).getChildFragmentManager().findFragmentById(R.id.home_screen_fl_container_holder))
            if(fm is  HealthCenterMainView){
                Log.d("Base.screenType", "HealthCenterMainView")
                openFromHealthMainCenter(notificationEvent)
                if(fm.getChildFragmentManager().findFragmentById(R.id.main_container) is HealthCenterDetailsView){

                }
            }else{
                Log.d("Base.screenType", "${fullFragmnetCurrent.toString()},,")

                // The bundle gives the selected tab the notification under deep_linking_extra and
                // the pocId under id. EventBus.post is not sticky, so the event that follows
                // reaches only subscribers that are registered at the moment of posting.
                var args = Bundle().apply {
                    putSerializable("deep_linking_extra",notificationEvent as Serializable?)
                    putSerializable("id",notificationEvent?.pocId as Serializable?)
                }
                HomeScreenView.homeScreenHelper!!.selectTab(tabToOpen, args)
                openFromHealthMainCenter(notificationEvent)

                 println("FirebaseMessageService.sendMyNotificationPocId: "+notificationEvent?.pocId)

            }

        } else {
            Log.d("Base.screenType", "${fullFragmnetCurrent.toString()},,,,")

            // Unlike the home-screen branch, this bundle carries only the pocId under id, not the
            // notification itself.
            var args = Bundle().apply {
                putSerializable("id",notificationEvent?.pocId as Serializable?)
            }
            HomeScreenView.homeScreenHelper!!.selectTab(tabToOpen, args)
            openFromHealthMainCenter(notificationEvent)
           println("FirebaseMessageService.sendMyNotificationPocId: "+notificationEvent?.pocId)


        }
    }
    /**
     * Each openFrom helper builds one event type tagged HEALTH_CENTER_SCREEN and posts it on the
     * default EventBus. The receiving view chooses what to open from the event's class.
     */
    fun openFromHealthMainCenter(notificationEvent: NotificationEvent?) {
        val openFromHealthCenter = DeepLinkingHealthMainEvent(RequiredScreen.HEALTH_CENTER_SCREEN, notificationEvent)
        EventBus.getDefault().post(openFromHealthCenter)
    }    fun openFromHealthMainCenterDetiales(notificationEvent: NotificationEvent?) {
        println("TrackSelf: DeepLinkingNavigationHelper.openFromHealthMainCenterDetiales, send event to the view that listen (HealthCenter)")
        val openFromHealthCenter = DeepLinkingHealthDetailesEvent(RequiredScreen.HEALTH_CENTER_SCREEN, notificationEvent)
        EventBus.getDefault().post(openFromHealthCenter)
    }

    /**
     * Posts DeepLinkingHealthAlsoFromDoctorEvent with the same screen tag and notification.
     */
    fun openFromAlsoFromYourDoctor(notificationEvent: NotificationEvent?) {
        val openFromHealthCenterAlsoYourDoctor = DeepLinkingHealthAlsoFromDoctorEvent(RequiredScreen.HEALTH_CENTER_SCREEN, notificationEvent)
        EventBus.getDefault().post(openFromHealthCenterAlsoYourDoctor)
    }

    /**
     * Posts DeepLinkingHealthDescibeForYouEvent with the same screen tag and notification.
     */
    fun openFromDescribeForYourDoctor(notificationEvent: NotificationEvent?) {
        val openFromHealthCenterDescibeForYourDoctor = DeepLinkingHealthDescibeForYouEvent(RequiredScreen.HEALTH_CENTER_SCREEN, notificationEvent)
        EventBus.getDefault().post(openFromHealthCenterDescibeForYourDoctor)
    }

    /**
     * Used when a TopicDetailesFragment is the current regular fragment; it posts
     * DeepLinkingVideoArticleEvent.
     */
    fun openFromTopicDetailes(notificationEvent: NotificationEvent?) {
        val openFromHealthCenterTopic = DeepLinkingVideoArticleEvent(RequiredScreen.HEALTH_CENTER_SCREEN, notificationEvent)
        EventBus.getDefault().post(openFromHealthCenterTopic)
    }

    /**
     * Opens the link with whatever app handles it (the browser for a web address).
     */
    fun open(url: String) {
        // The activity is started from the application context rather than an activity, so
        // FLAG_ACTIVITY_NEW_TASK is needed. If no app handles the URI, startActivity throws
        // ActivityNotFoundException, which this method does not catch.
        TelteriaApplication.context!!.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
