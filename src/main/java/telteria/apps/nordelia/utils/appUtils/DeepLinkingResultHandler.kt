/*
 * Receives the outcome of resolving a Firebase dynamic link and turns a successful result into a
 * DeepLinkingPayloadEvent for one of two optional callbacks. Failure and empty results are only
 * printed to standard output. On success the uri is parsed with FirebaseDeepLinkingUtils, the
 * stored user is read from SharedPreferencesUtils, and the link item's fields are packed into a
 * NotificationEvent. The user's access token and the link's activation token decide whether the
 * login callback or the notification callback receives it.
 */
package telteria.apps.nordelia.utils.appUtils

import android.app.Activity
import android.net.Uri
import telteria.apps.nordelia.utils.FirebaseDeepLinkingUtils
import telteria.apps.nordelia.utils.SharedPreferencesUtils
import telteria.apps.nordelia.utils.enums.RequiredScreen
import telteria.apps.nordelia.utils.events.DeepLinkingPayloadEvent
import telteria.apps.nordelia.utils.firebase.NotificationEvent
import telteria.apps.nordelia.utils.interfaces.OnDeepLinkingLoginAction
import telteria.apps.nordelia.utils.interfaces.OnDeepLinkingResult
import telteria.apps.nordelia.utils.interfaces.OnNotificationAction

class DeepLinkingResultHandler(
    private val activity: Activity,
    private val onDeepLinkingLoginAction: OnDeepLinkingLoginAction?, private val onNotificationAction: OnNotificationAction?
) : OnDeepLinkingResult {
    override fun onDeepLinkingFailure(exception: Exception?) {
        println("Deep link onDeepLinkingFailure: ${exception!!}")
    }

    override fun onNoDataFound() {
        println("Deep link onNoDataFound: no data found ")
    }

    override fun onDeepLinkingResult(uri: Uri) {
        //get info from the uri
        val firebaseDeepLinkingObject = FirebaseDeepLinkingUtils.getIdFromFirebaseDynamicLink(uri)
        try {
            val deepLinkItem = firebaseDeepLinkingObject.deepLinkItem

            val user = SharedPreferencesUtils.getUser(activity)

            // Copies every field of the deep-link item into one event, which the branch below
            // hands to exactly one callback.
            val notificationEvent = NotificationEvent(
                deepLinkItem.activationToken,deepLinkItem.userName,
                deepLinkItem.release_from,deepLinkItem.pocId,
                deepLinkItem.contentId,deepLinkItem.notificationType,
                deepLinkItem.contentType,deepLinkItem.account,deepLinkItem.title,
                deepLinkItem.description,deepLinkItem.parentId,deepLinkItem.paymentSourceType
            )


            // Login route needs all three: no usable session (access token null or the literal
            // "expired"), a login callback, and an activation token in the link. For example,
            // token "expired" with an activation token goes to login, while a valid token goes to
            // the notification callback.
            if ((user.accessToken==null || user.accessToken=="expired") && onDeepLinkingLoginAction!=null && deepLinkItem.activationToken!=null){
                onDeepLinkingLoginAction.onAction(DeepLinkingPayloadEvent(RequiredScreen.NON,notificationEvent))
                println("Deeplink onDeepLinkingLoginAction: ${firebaseDeepLinkingObject.deepLinkItem}")

            }else{
                // When the notification callback is null, the event is dropped silently.
                onNotificationAction?.onAction(
                    DeepLinkingPayloadEvent(RequiredScreen.NON,notificationEvent)
                )
            }
            println("Deeplink onDeepLinkingResult99: ${firebaseDeepLinkingObject.deepLinkItem}")

        } catch (e: Exception) {
            // Exceptions thrown while building or dispatching the event are printed here and not
            // passed on to the caller.
            e.printStackTrace()
        }
    }
}
