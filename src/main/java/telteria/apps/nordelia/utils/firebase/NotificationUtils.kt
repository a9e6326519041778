/*
 * Helpers around system notifications: downloading an image, playing the default notification
 * sound, checking whether the app's process is in the foreground, parsing timestamps, and
 * cancelling and posting notifications. showNotifiactionPop is the main path. It turns the
 * caller's Intent into a one-shot PendingIntent keyed by the given id and picks a big-text or
 * big-picture style depending on whether a Bitmap was supplied. It then ensures the channel exists
 * on Android 8.0 and later and posts under that id, which CancleNot can later cancel. The
 * constructor context serves the sound, foreground-package and cancel helpers, while the other
 * methods use the context passed to them.
 */
package telteria.apps.nordelia.utils.firebase

import android.app.ActivityManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.RingtoneManager
import android.os.Build

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Arrays
import java.util.Locale

import telteria.apps.nordelia.R

class NotificationUtils(val mContext: Context) {
    /**
     * Empty until updateForegroundPackageName sets it; that method is its only writer.
     */
    var appPackageName: String = ""

    /*
         Convert image url to bitmap
     */
    private fun getBitmapFromURL(strURL: String): Bitmap? {
        // Follows the same download pattern as the messaging service, but only IOException, which
        // includes a malformed URL, is caught and turned into null; other runtime exceptions reach
        // the caller.
        try {
            val url = URL(strURL)
            val connection = url.openConnection() as HttpURLConnection
            try {
                connection.doInput = true
                connection.connect()
                val input = connection.inputStream
                return input.use { BitmapFactory.decodeStream(it) }
            } finally {
                connection.disconnect()
            }
        } catch (e: IOException) {
            e.printStackTrace()
            return null;
        }
    }

    /**
     * Playing notification sound
     */
    fun playNotificationSound() {
        // Looks up the user's default notification sound and plays it once; any exception from
        // lookup or playback is printed and swallowed.
        try {
            val alarmSound = RingtoneManager
                    .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
            val r = RingtoneManager.getRingtone(mContext, alarmSound)
            r.play()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Method checks if the app is in background or not
     *
     * @param context
     */
    fun isAppIsInBackground(context: Context): Boolean {
        var isInBackground = true
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // KITKAT_WATCH is API 20, so this branch runs on API 21 and up, the same threshold as the
        // LOLLIPOP check in updateForegroundPackageName. It reports foreground when any process
        // with IMPORTANCE_FOREGROUND lists this app's package; otherwise the result stays true.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            val runningProcesses = am.getRunningAppProcesses()
            for (processInfo in runningProcesses) {
                if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    for (activeProcess in processInfo.pkgList) {
                        if (activeProcess == context.packageName) {
                            isInBackground = false
                        }
                    }
                }
            }
        } else {
            // Older releases instead compare the package of the top activity in the single most
            // recent task.
            val taskInfo = am.getRunningTasks(1)
            val componentInfo = taskInfo[0].topActivity
            if (componentInfo.packageName == context.packageName) {
                isInBackground = false
            }
        }

        return isInBackground
    }

    /*
     This on used for check device lollipop or Up and verify app is runiing on foreground for background
     */
    @Throws(Exception::class)
    fun updateForegroundPackageName() {
        val activityManager = mContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Only the first running process and its first package are checked. If that process is
            // not foreground, appPackageName keeps its previous value, and an empty list throws to
            // the caller, as @Throws declares.
            val processInfo = activityManager.getRunningAppProcesses()[0]
            if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                appPackageName = Arrays.asList<String>(*processInfo.pkgList)[0]
            }
        } else {
            appPackageName = (activityManager.getRunningTasks(1)[0].topActivity)!!.packageName
        }
    }

    /*
     * Getting ms from a date and time string
     */
    private fun getTimeMilliSec(timeStamp: String): Long {
        // Parses text in the form yyyy-MM-dd HH:mm:ss in the device's default time zone, and
        // Locale.ENGLISH keeps parsing independent of the device language. An unparseable string
        // returns 0, so 0 means no valid time.
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)
        try {
            val date = simpleDateFormat.parse(timeStamp)
            return date!!.getTime()
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        return 0
    }


    fun CancleNot(id: Int) {
        val notificationManager = mContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Removes the notification posted under this id, which for the messaging service is the
        // hash code of the Intent it built.
        notificationManager.cancel(id)
    }

    /**
     * Showing notification with text only & with Bitmap
     */
    fun showNotifiactionPop(context: Context, title: String, body: String, bitmap: Bitmap?, intent: Intent, id: Int) {
        val notificationManager = (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        // CLEAR_TOP with SINGLE_TOP lets an existing instance of the target activity in the task
        // receive the new Intent, instead of stacking a new instance on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        // Using the notification id as the request code keeps PendingIntents for different
        // notifications distinct, and FLAG_ONE_SHOT makes each usable for a single tap.
        val resultPendingIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_ONE_SHOT)
        val alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val NOTIFICATION_CHANNEL_ID = "channel-01"
        val mBuilder: NotificationCompat.Builder
            // With no bitmap, the expanded view shows the full body through BigTextStyle; with a
            // bitmap, it shows the image through BigPictureStyle. Both styles dismiss on tap and
            // use the default notification sound.
            if (bitmap == null) { //Text only Notification
                mBuilder = NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID)

                        .setSmallIcon(R.drawable.applogo)
                        .setColor(ContextCompat.getColor(context, R.color.colorAccent))
                        .setContentTitle(title)
                        .setContentText(body)
                        .setAutoCancel(true)
                        .setSound(alarmSound)
                        .setStyle(NotificationCompat.BigTextStyle()
                                .bigText(body))
            } else { //Image only Notification

                mBuilder = NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID)

                        .setSmallIcon(R.drawable.applogo)
                        .setColor(ContextCompat.getColor(context, R.color.colorAccent))
                        .setContentTitle(title)
                        .setContentText(body)
                        .setAutoCancel(true)
                        .setSound(alarmSound)
                        .setStyle(NotificationCompat.BigPictureStyle().bigPicture(bitmap))
            }

            // From Android 8.0 notifications need a channel. Creating it on every call does not
            // reset the user's settings for an existing channel id, and the id must match the one
            // given to the builder.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val notificationChannel = NotificationChannel(NOTIFICATION_CHANNEL_ID, "Channel Name",
                        NotificationManager.IMPORTANCE_HIGH)
                notificationManager.createNotificationChannel(notificationChannel)
                mBuilder.setChannelId(NOTIFICATION_CHANNEL_ID)
            }
            mBuilder.setContentIntent(resultPendingIntent)
            val notification = mBuilder.build()

            // Posting with an id that is already showing replaces that notification.
            notificationManager.notify(id, notification)
        }
    }
