/*
 * Handles Firebase Cloud Messaging callbacks: a refreshed registration token is saved to shared
 * preferences, and each incoming message becomes a system notification. For a message, the data
 * payload and the RemoteMessage are wrapped in a DeepLinkItem. Its title, body, type and ids fill
 * an Intent aimed at BaseActivity, and an optional image URL is downloaded into a Bitmap. The
 * Intent, the text and the bitmap then go to NotificationUtils, which wraps the Intent in a
 * PendingIntent and posts the notification. A badge counter is raised through
 * SharedPreferencesUtils before each notification is built.
 */
package telteria.apps.nordelia.utils.firebase

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

import java.net.HttpURLConnection
import java.net.URL

import telteria.apps.nordelia.models.DeepLinkItem
import telteria.apps.nordelia.utils.SharedPreferencesUtils
import telteria.apps.nordelia.view.BaseActivity

/**
 * Receives FCM tokens and messages and shows them as notifications.
 */
class MyFirebaseMessagingService : FirebaseMessagingService() {
    //Change tag to any string to search easy
    val TAG = "Service";

    override fun onNewToken(token: String?) {
        super.onNewToken(token)
        // Stores the token under the key "FirebaseToken"; a null token throws at the !! instead of
        // being saved.
        SharedPreferencesUtils.putStringValue("FirebaseToken", token!!)
    }

    override fun onMessageReceived(message: RemoteMessage?) {
        // A null message throws at the !!; otherwise the data map and the message itself are
        // passed on together, so DeepLinkItem can read from either.
        if (message!!.data != null) {
            sendNotification(message.data, message)
        } else if (message.notification != null) {
            val payload: MutableMap<String, String> = message.data
            sendNotification(payload, message)
        } else {
            println("FirebaseMessageService.sendMyNotification : the data is null....")
        }
    }

    private fun sendNotification(pay: MutableMap<String, String>, msg: RemoteMessage) {
        val context: Context = this;
        // The badge count goes up before any parsing or downloading, so it is raised even if
        // building the notification fails later.
        SharedPreferencesUtils.addBadge(context)
        try {
            println("FirebaseMessageService.sendMyNotification : $pay")
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        val deepLinkItem = DeepLinkItem(pay, msg)
        var notificationTitle = ""
        var notificationBody = ""
        // A missing title or body falls back to an empty string, because NotificationUtils takes
        // non-null text.
        if (deepLinkItem.notificationTitleText != null) {
            notificationTitle = deepLinkItem.notificationTitleText!!
        }
        if (deepLinkItem.notificationBodyText != null) {
            notificationBody = deepLinkItem.notificationBodyText!!
        }
        var bitmap: Bitmap? = null
        val intent = Intent(context, BaseActivity::class.java)
        intent.putExtra("notificationType", deepLinkItem.notificationType)
        // Extras depend on the notification type, and every branch needs a non-null POC id.
        // Otherwise only "notificationType" travels to BaseActivity. REDIRECT alone adds
        // "contentType". Patient activation carries "username" and "activationToken" instead of
        // content ids.
        if (deepLinkItem.pocId != null && deepLinkItem.notificationType.equals(DeepLinkItem.REDIRECT)) {
            intent.putExtra("contentType", deepLinkItem.contentType)
            intent.putExtra("id", deepLinkItem.pocId)
            intent.putExtra("contentId", deepLinkItem.contentId)
            intent.putExtra("parentId", deepLinkItem.parentId)
            intent.putExtra("title", deepLinkItem.title)
            intent.putExtra("description", deepLinkItem.description)
        } else if (deepLinkItem.pocId != null && deepLinkItem.notificationType.equals(DeepLinkItem.PRESCRIBE)) {
            intent.putExtra("id", deepLinkItem.pocId)
            intent.putExtra("contentId", deepLinkItem.contentId)
            // Extras are matched by exact key, so "releseFrom" has to be read back under this same
            // spelling.
            intent.putExtra("releseFrom", deepLinkItem.release_from)
            intent.putExtra("parentId", deepLinkItem.parentId)
            intent.putExtra("title", deepLinkItem.title)
            intent.putExtra("description", deepLinkItem.description)
        } else if (deepLinkItem.pocId != null && deepLinkItem.notificationType.equals(DeepLinkItem.CONTENT_ADDITION)) {
            intent.putExtra("id", deepLinkItem.pocId)
            intent.putExtra("contentId", deepLinkItem.contentId)
            intent.putExtra("releseFrom", deepLinkItem.release_from)
            intent.putExtra("parentId", deepLinkItem.parentId)
            intent.putExtra("title", deepLinkItem.title)
            intent.putExtra("description", deepLinkItem.description)
        } else if (deepLinkItem.pocId != null && deepLinkItem.notificationType.equals(DeepLinkItem.pocPatientActivation)) {
            intent.putExtra("id", deepLinkItem.pocId)
            intent.putExtra("username", deepLinkItem.userName)
            intent.putExtra("activationToken", deepLinkItem.activationToken)
            intent.putExtra("parentId", deepLinkItem.parentId)
        } else if (deepLinkItem.pocId != null && deepLinkItem.notificationType.equals(DeepLinkItem.BROADCAST)) {
            intent.putExtra("id", deepLinkItem.pocId)
            intent.putExtra("contentId", deepLinkItem.contentId)
            intent.putExtra("releseFrom", deepLinkItem.release_from)
            intent.putExtra("parentId", deepLinkItem.parentId)
        }
        // The image is fetched only for a non-empty URL, and the download blocks this thread; any
        // failure leaves bitmap null, so a text-style notification is shown instead.
        if (deepLinkItem.imageIfFound != null && deepLinkItem.imageIfFound!!.length > 0) {
            val life = deepLinkItem.imageIfFound!!
            bitmap = getBitmapFromUrl(life)
        }
        val id = intent.hashCode()
            // The Intent's hash code serves as both the PendingIntent request code and the
            // notification id; each message builds a new Intent, so ids usually differ and later
            // notifications do not replace earlier ones.
            showNotifiactionPop(applicationContext, notificationTitle, notificationBody, bitmap, intent, intent.hashCode())
    }

    /*
        Convert image url to bitmap
     */
    fun getBitmapFromUrl(imageUrl: String): Bitmap? {
        // Opens a URL connection, decodes the response stream into a Bitmap and always
        // disconnects, while use closes the stream. Any exception, including a malformed URL, is
        // printed and becomes null, and BitmapFactory also yields null for undecodable data.
        return try {
            val url = URL(imageUrl)
            val connection =
                url.openConnection() as HttpURLConnection
            try {
                connection.doInput = true
                connection.connect()
                val input = connection.inputStream
                input.use { BitmapFactory.decodeStream(it) }
            } finally {
                connection.disconnect()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param title notification title.
     */
    private fun showNotifiactionPop(context: Context, title: String, message: String, bitmap: Bitmap?, intent: Intent, id: Int) {
        // A fresh NotificationUtils is built for each call around the given context.
        NotificationUtils(context).showNotifiactionPop(context, title, message, bitmap, intent, id)
    }
}
