package telteria.apps.nordelia.utils

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import telteria.apps.nordelia.models.User
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainProfile.isNeedRefresh

/**
 * The app's settings and session in SharedPreferences: the signed-in user (as JSON), flags and
 * counters in the file PREFS_FILE, and objects or values callers keep in files they name. Methods
 * without a Context use the file opened by initializeSharedPrefsService.
 */
object SharedPreferencesUtils {
    private const val PREFS_FILE = "NordeliaPrefs"
    private const val USER = "user"
    private const val IS_ARABIC = "isArabic"
    private const val IS_UPDATE_PROCESS = "isUpdateProcess"
    private const val IS_PAID = "isPaid"
    private const val USAGE_TIME = "usageTime"
    private const val IGNORE_NOTIFICATION_TOKEN = "ignoreNotificationToken"
    private const val FEED_BADGING = "FeedBadging"
    private const val FIREBASE_TOKEN = "FirebaseToken"

    /** Files callers write through this object; emptied on logout. */
    private val CALLER_FILES = arrayOf("PrefFile", "terms", "Doctor")

    private var preferences: SharedPreferences? = null

    fun initializeSharedPrefsService(context: Context) {
        preferences = prefs(context)
    }

    fun getInstance(): SharedPreferencesUtils = this

    private fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)

    private fun prefs(): SharedPreferences =
        preferences ?: throw IllegalStateException("SharedPreferencesUtils is not initialized")

    /** The signed-in user; a new empty User when none is stored. */
    fun getUser(context: Context): User {
        val json = prefs(context).getString(USER, null) ?: return User()
        return Gson().fromJson(json, User::class.java) ?: User()
    }

    fun saveUser(context: Context, user: User) {
        prefs(context).edit().putString(USER, Gson().toJson(user)).apply()
    }

    fun getAccessToken(context: Context): String? = getUser(context).accessToken

    fun isArabic(context: Context): Boolean = prefs(context).getBoolean(IS_ARABIC, false)

    fun setIsArabic(context: Context, isArabic: Boolean) {
        prefs(context).edit().putBoolean(IS_ARABIC, isArabic).apply()
    }

    /** Whether the profile changed so the feed must be reloaded with is_update_process. */
    fun getIsUpdateProcess(context: Context): Boolean = prefs(context).getBoolean(IS_UPDATE_PROCESS, false)

    fun saveIsUpdateProcess(context: Context, isUpdateProcess: Boolean) {
        prefs(context).edit().putBoolean(IS_UPDATE_PROCESS, isUpdateProcess).apply()
    }

    fun getStringValue(key: String, defaultValue: String): String = prefs().getString(key, defaultValue) ?: defaultValue

    fun putStringValue(key: String, value: String) {
        prefs().edit().putString(key, value).apply()
    }

    fun getIntegerValue(key: String, defaultValue: Int): Int = prefs().getInt(key, defaultValue)

    fun putIntegerValue(key: String, value: Int) {
        prefs().edit().putInt(key, value).apply()
    }

    fun putValue(context: Context, key: String, value: String) {
        prefs(context).edit().putString(key, value).apply()
    }

    fun clearLastIntent(context: Context) {
        prefs(context).edit().remove(SharedKeyConstants.LASTINTENT).apply()
    }

    fun getIgnoreNotificationToken(context: Context): String? = prefs(context).getString(IGNORE_NOTIFICATION_TOKEN, null)

    /** Profile state of the signed-in user: updated once the profile was loaded; null when none is. */
    fun getProfile(context: Context): isNeedRefresh? {
        if (CachingUtils.getProfile(context) == null) return null
        return isNeedRefresh().apply { isProfileUpdated = true }
    }

    fun savePayment(isPaid: Boolean, context: Context) {
        prefs(context).edit().putBoolean(IS_PAID, isPaid).apply()
    }

    fun saveUsageTime(time: Long) {
        prefs().edit().putLong(USAGE_TIME, time).apply()
    }

    /** One more unread item for the home badge (a push message arrived). */
    fun addBadge(context: Context) {
        val prefs = prefs(context)
        prefs.edit().putInt(FEED_BADGING, prefs.getInt(FEED_BADGING, 0) + 1).apply()
    }

    fun saveObjectToSharedPreference(context: Context, fileName: String, key: String, value: Any) {
        context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit()
            .putString(key, Gson().toJson(value)).apply()
    }

    fun <T> getSavedObjectFromPreference(context: Context, fileName: String, key: String, classType: Class<T>): T? {
        val json = context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getString(key, null) ?: return null
        return Gson().fromJson(json, classType)
    }

    fun saveStringToSharedPreference(context: Context, fileName: String, key: String, value: String) {
        context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().putString(key, value).apply()
    }

    fun saveBooleanToSharedPreference(context: Context, fileName: String, key: String, value: Boolean) {
        context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply()
    }

    fun getBooleanFromPreference(context: Context, fileName: String, key: String): Boolean =
        context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getBoolean(key, false)

    /** Drops the session and everything stored for it; the push token and language stay. */
    fun emptyAllCache(context: Context) {
        val prefs = prefs(context)
        val firebaseToken = prefs.getString(FIREBASE_TOKEN, null)
        val isArabic = prefs.getBoolean(IS_ARABIC, false)
        val editor = prefs.edit().clear().putBoolean(IS_ARABIC, isArabic)
        if (firebaseToken != null) editor.putString(FIREBASE_TOKEN, firebaseToken)
        editor.apply()
        for (file in CALLER_FILES) {
            context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().clear().apply()
        }
    }
}
