/*
 * Gathers helpers shared by the app's screens: dialogs, alerts and animations, dp and server-date
 * conversion, Arabic-Indic digit normalization, country lookup, locale switching, deep-link
 * routing and logout. Every dialog builder runs in the same order: request FEATURE_NO_TITLE, set
 * the content view, find views and wire any buttons to listener objects, then adjust the window.
 * All of them return the Dialog unshown, except showOption, which shows it itself. Two public
 * flags and a lazily built LoginViewModel live in this singleton for the whole process. Several
 * helpers dereference TelteriaApplication.context with !!, so it must be set before they run.
 */
package telteria.apps.nordelia.utils.appUtils

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Color
import android.graphics.Point
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.telephony.TelephonyManager
import android.util.Patterns
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.ScaleAnimation
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.ConfigurationCompat

import com.bumptech.glide.Glide
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.google.android.material.tabs.TabLayout
import com.google.firebase.iid.FirebaseInstanceId
import com.google.gson.internal.LinkedTreeMap
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.google.i18n.phonenumbers.Phonenumber
import com.tapadoo.alerter.Alerter

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

import telteria.apps.nordelia.TelteriaApplication
import telteria.apps.nordelia.R
import telteria.apps.nordelia.models.User
import telteria.apps.nordelia.utils.CachingUtils
import telteria.apps.nordelia.utils.CustomTextView
import telteria.apps.nordelia.utils.FirebaseDeepLinkingUtils
import telteria.apps.nordelia.utils.SharedKeyConstants
import telteria.apps.nordelia.utils.SharedPreferencesUtils
import telteria.apps.nordelia.utils.fragmentManager.AppFragmentManager
import telteria.apps.nordelia.utils.interfaces.OnDeepLinkingLoginAction
import telteria.apps.nordelia.utils.interfaces.OnDeepLinkingResult
import telteria.apps.nordelia.utils.interfaces.OnNotificationAction
import telteria.apps.nordelia.view.BaseActivity
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.doctorProfile.feedsAdapter.EntityInterface
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHome.Interface.FeedInterface
import telteria.apps.nordelia.view.onBoardingPackage.LogIn.LoginViewModel
import telteria.apps.nordelia.view.onBoardingPackage.PreLoginActivity
import telteria.apps.nordelia.view.onBoardingPackage.ProfileCreation.StartFragment

import nordelia.telteria.net.service.store.models.Feed
import nordelia.telteria.net.service.store.response.DoctorContent
import nordelia.telteria.net.service.store.response.UserProfileResponse

object GeneralUtils {
    /**
     * Letters, digits, dot, underscore or hyphen before @, then lowercase letters, one or more
     * dots and lowercase letters. So a domain written in capitals does not match. emailValdition
     * does not use this pattern; it checks Patterns.EMAIL_ADDRESS instead.
     */
    var emailPattern = "[a-zA-Z0-9._-]+@[a-z]+\\.+[a-z]+"

    /**
     * Public mutable flag held by the singleton, so any screen can read or change it and the value
     * lasts until the process ends.
     */
    var connectionDialogShown: Boolean = false
    /**
     * Set to true by customAlertDialogForSelect while it builds the dialog, before show() is
     * called. The dialog's dismiss listener is attached separately.
     */
    var isSelfSelectShowing: Boolean = false
    /**
     * One %s slot, which shareContent fills with the feed id.
     */
    private var link = "http://demo.health-app.example/PreviewContent?ID=%s"

    /**
     * Builds the share text from the template. For feed id 42, the %s becomes 42 and
     * "&source=mobileApp" is appended. A null id is formatted as the text "null". The system
     * chooser lets the user pick the target app.
     */
    fun shareContent(context: Context, feedModel: Feed) {
        val sharingIntent = Intent(android.content.Intent.ACTION_SEND)
        sharingIntent.type = "text/plain"
        val temp = String.format(link, feedModel.id)
        sharingIntent.putExtra(Intent.EXTRA_TEXT, temp + "&source=mobileApp")
        context.startActivity(Intent.createChooser(sharingIntent, "Share via"))

    }
    /**
     * Each call loads a fresh Animation instance, so callers never share timing state. The bounce
     * interpolator replaces whatever interpolator the XML resource declares.
     */
    fun startAnim(context: Context):Animation{
        var animation=AnimationUtils.loadAnimation(context,R.anim.scale_btn)

        var interpolator=MyBounceInterpolator(0.2,20.0)
        animation.setInterpolator(interpolator)
        return animation
    }

    /**
     * applyDimension multiplies by the display density. For example, 16 dp on a density-2.0 screen
     * returns 32 px. The result is a Float, so callers round it themselves.
     */
    fun DpToPx(context: Context, dip: Float): Float {
        val r = context.getResources()
        val px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, r.displayMetrics)
        return px
    }

    /**
     * Walks TabLayout's internal hierarchy: child 0 must be a ViewGroup whose children are the tab
     * views. Otherwise a cast throws ClassCastException. Only TextViews that are direct children
     * of a tab get the asset font. Each one gets its own Typeface.createFromAsset call.
     */
    fun changeTabsFont(context: Context, tabLayout: TabLayout, color: Int) {
        val vg = tabLayout.getChildAt(0) as ViewGroup
        val tabsCount = vg.childCount
        for (j in 0 until tabsCount) {
            val vgTab = vg.getChildAt(j) as ViewGroup
            val tabChildCount = vgTab.childCount
            for (i in 0 until tabChildCount) {
                val tabViewChild = vgTab.getChildAt(i)
                if (tabViewChild is TextView) {
                    //Put your font in assets folder
                    //assign name of the font here (Must be case sensitive)
                    tabViewChild.setTypeface(Typeface.createFromAsset(context.assets, CustomTextView.FONT_PATH))
                }
            }
        }

    }

    /**
     * Kotlin picks this overload for an AppCompatActivity because it is the more specific type.
     * Its body matches the Activity overload below.
     */
    fun hideKeyboard(activity: AppCompatActivity) {
        val imm = activity.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        //Find the currently focused view, so we can grab the correct window token from it.
        var view = activity.getCurrentFocus()
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = View(activity)
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0)
    }

    /**
     * Used for any other Activity. The focused view's window token decides which window's input
     * method is hidden.
     */
    fun hideKeyboard(activity: Activity) {
        val imm = activity.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        //Find the currently focused view, so we can grab the correct window token from it.
        var view = activity.getCurrentFocus()
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = View(activity)
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0)
    }

    /**
     * Returns the Alerter builder without displaying it, so the caller must call show(). color is
     * a color resource id, not a resolved ARGB value.
     */
    fun alert(activity: Activity, title: String, color: Int): Alerter {
        // Connectivity messages first hide any showing alert so the new one replaces it. When
        // TelteriaApplication.context is null, neither comparison matches and nothing is hidden.
        if (title == TelteriaApplication.context?.getString(R.string.no_internet_msg) || title == TelteriaApplication.context?.getString(R.string.internet_slow_connectoin))
            Alerter.hide()

        val singleAlert = Alerter.create(activity)
                .setText(title)
                .setBackgroundColorRes(color)
                .hideIcon()
        val font = Typeface.createFromAsset(activity.assets, CustomTextView.FONT_PATH)
        singleAlert.setTitleTypeface(font)
        // Tapping the alert runs AlertHideClickListener.
        singleAlert.setOnClickListener(AlertHideClickListener)
        return singleAlert
    }

    /**
     * color is a resolved ARGB int, unlike alert's resource id. FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
     * must be set for statusBarColor to take effect. Below API 23 the method does nothing.
     */
    fun changeStatusBarColor(activity: Activity, color: Int) {
        val window = activity.window
        if (Build.VERSION.SDK_INT >= 23) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = color
        }
    }

    /**
     * requestWindowFeature must come before setContentView, or Android throws when the feature is
     * requested. The transparent window background leaves only the layout's own drawing visible.
     * The dialog is returned unshown, and isCancleable decides whether back or an outside tap
     * closes it.
     */
    fun Loading(context: Context, isCancleable: Boolean, title: String): Dialog {
        val loading = Dialog(context)
        loading.requestWindowFeature(Window.FEATURE_NO_TITLE)
        loading.setContentView(R.layout.dialog_loading)
        loading.setCancelable(isCancleable)
        val tv_prograss = loading.findViewById(R.id.progressTitle) as TextView
        tv_prograss.text = title
        loading.getWindow().setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return loading
    }

    //Keyboard methood
    fun hideKeyboardFrom(context: Activity, view: View) {
        // Unlike hideKeyboard, the caller supplies the view. It must be attached to a window, or
        // it has no token to hide the keyboard from.
        val imm = context.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    //LANGUAGE METHOD
    fun setLanguage(context: Context, lang: String) {
        // Only the exact code "ar" stores the Arabic flag as true; "en" or "ar-EG" both store
        // false.
        SharedPreferencesUtils.setIsArabic(context, lang == "ar")
        AppLocaleHelper.setLocale(context, lang)

        var myLocale = Locale(lang)
        val res = context.resources
        // Works on a copy of the current configuration. The locale also sets the layout direction,
        // so "ar" switches views to right-to-left.
        val conf = Configuration(res.configuration)
        val locale = Locale(lang)
        conf.setLocale(locale)
        conf.setLayoutDirection(locale)

        context.createConfigurationContext(conf)
        // Writes the modified configuration into this context's own Resources in place. Strings
        // loaded afterwards through it use the new locale.
        context.resources.updateConfiguration(conf, null)
    }

    /**
     * Runs setLanguage first, so the stored flag and resources are updated before
     * MyContextWrapper.wrap gets the same language code.
     */
    fun setContextWrapper(context: Context, lang: String) {
        setLanguage(context,lang)
        MyContextWrapper.wrap(context, lang)
    }

    /**
     * Matches the whole string against Android's built-in address pattern. An empty string returns
     * false.
     */
    fun emailValdition(email: String): Boolean {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches()
    }

    /**
     * Only the Y axis changes. X stays at 1 while Y goes from startScale to endScale. The Y pivot
     * is 1 of the view's own height, so the view grows or shrinks from its bottom edge.
     */
    fun scaleView(v: View, startScale: Float, endScale: Float) {
        val anim = ScaleAnimation(1f, 1f, startScale, endScale,   // Start and end values for the X axis scaling
                Animation.RELATIVE_TO_SELF, 0f,  // Pivot point of X scaling
                Animation.RELATIVE_TO_SELF, 1f)
        // fillAfter keeps the final scale after the 1000 ms run ends, instead of snapping back to
        // the original size.
        anim.fillAfter = true
        anim.duration = 1000
        v.startAnimation(anim)
    }

    /**
     * Same construction as startAnim but loads R.anim.scale. A new instance comes back on every
     * call.
     */
    fun scaleAnimation(context: Context): Animation {
        var animation=AnimationUtils.loadAnimation(context,R.anim.scale)
        var interpolator=MyBounceInterpolator(0.2,20.0)
        animation.setInterpolator(interpolator)
        return animation
    }

    /**
     * Formats the minutes within the current hour and the seconds within the minute as mm:ss. For
     * 65 seconds, minute 1 and second 5 give "01:05". For 3725 seconds, 62 minutes minus 60 gives
     * 2 and 3725 − 3720 gives 5, so "02:05".
     */
    fun calculateTime(seconds: Long): String {
        // Subtracting whole hours times 60 keeps only the minutes left over after full hours.
        val minute = TimeUnit.SECONDS.toMinutes(seconds) - TimeUnit.SECONDS.toHours(seconds) * 60
        val second = TimeUnit.SECONDS.toSeconds(seconds) - TimeUnit.SECONDS.toMinutes(seconds) * 60
        var timeString = minute.toString() + ":" + second.toString()
        // The three checks run in order, and each may overwrite the previous string. The last one
        // pads both parts when both are below 10.
        if (minute < 10)
            timeString = "0" + minute.toString() + ":" + second.toString()
        if (second < 10)
            timeString = minute.toString() + ":" + "0" + second.toString()
        if (minute < 10 && second < 10)
            timeString = "0" + minute.toString() + ":" + "0" + second.toString()
        return timeString
    }

    /**
     * Turns "yyyy-MM-dd HH:mm" text into "dd MMM, yyyy hh:mm a" with English month abbreviations
     * and AM/PM. Both formatters use the device's default time zone, so the wall-clock time is
     * unchanged.
     */
    fun convertServerDateToAppDate(serverDate: String): String {
        var formatter = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH)
        var formatterRcieved = SimpleDateFormat("dd MMM, yyyy hh:mm a", Locale.ENGLISH)
        // parse(String) reads from the start and ignores trailing text, so a value with seconds
        // still parses and the seconds are dropped. Text that does not match throws
        // ParseException.
        var date = formatter.parse(serverDate)
        var formatedDate = formatterRcieved.format(date)
        return formatedDate
    }

    /**
     * Output uses Arabic month names and day-month-year order with no time. The time part of the
     * input is parsed but not printed.
     */
    @Throws(ParseException::class)
    fun convertServerDateToAppDate2(serverDate: String): String {
        // Reads the first locale of the system Resources, not the app's possibly overridden
        // configuration, and keeps only its country part.
        val localeCode = ConfigurationCompat.getLocales(Resources.getSystem().configuration).get(0)
        var locale = localeCode.country
        // Input that does not match the pattern throws ParseException, which this method declares.
        var formatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)
        // Pairs the Arabic language with the system country, so digits and month names follow that
        // locale's data.
        var formatterRcieved = SimpleDateFormat("dd MMM yyyy", Locale("ar", locale))
        var date = formatter.parse(serverDate)
        var formatedDate = formatterRcieved.format(date)
        return formatedDate
    }

    /**
     * Only the "yyyy-MM-dd HH:mm" formatter is used to build the returned Date.
     */
    fun convertServerDateToDate(serverDate: String): Date {
        val localeCode = ConfigurationCompat.getLocales(Resources.getSystem().configuration).get(0)
        var locale = localeCode.country
        var formatter = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH)
        var formatterRcieved = SimpleDateFormat("dd MMM yyyy hh:mm a", Locale("ar", locale))
        // Parsed in the device's default time zone. Text that does not match "yyyy-MM-dd HH:mm"
        // throws ParseException to the caller.
        var date = formatter.parse(serverDate)
        return date
    }

    /**
     * Maps each Arabic-Indic digit to its ASCII digit and leaves every other character as it is,
     * so "١٢:٣٠" becomes "12:30".
     */
    fun replaceArabicNumbers(original: String): String {
        return original.replace("١","1").replace("٢", "2").replace("٣", "3").replace("٤", "4").replace("٥", "5").replace("٦", "6").replace("٧", "7").replace("٨", "8").replace("٩", "9").replace("٠", "0")
    }
    /**
     * Margins are in pixels. When the view's layout params are not MarginLayoutParams, including
     * when they are null, nothing changes.
     */
    fun setMargins(v: View, l: Int, t: Int, r: Int, b: Int) {
        if (v.getLayoutParams() is ViewGroup.MarginLayoutParams) {
            val p = v.getLayoutParams() as ViewGroup.MarginLayoutParams
            p.setMargins(l, t, r, b)
            // The params object is changed in place, which does not trigger a layout pass by
            // itself, so a new layout is requested.
            v.requestLayout()
        }
    }

    /**
     * Pops the options dialog next to the anchor view and shows it immediately. Tapping addToFav
     * dismisses it through ShowOptionDismissListener.
     */
    fun showOption(context: Activity, ibtnOptions: View, postion: Int) {
        val moreInfoDialog = Dialog(context)
        moreInfoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        moreInfoDialog.setContentView(R.layout.dialog_options)
        val txt_addToFavorite = moreInfoDialog.findViewById(R.id.addToFav) as TextView

        txt_addToFavorite.setOnClickListener(ShowOptionDismissListener(moreInfoDialog))
        val dialogWindow = moreInfoDialog.getWindow()
        val wmlp = dialogWindow!!.attributes
        // With TOP|START gravity, x and y below act as offsets from the window's top-left corner
        // instead of from its center.
        wmlp.gravity = Gravity.TOP or Gravity.START
        val paramsc = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        paramsc.setMargins(0, 0, 0, 0)
        val marginBottom = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 2f, context.getResources().getDisplayMetrics())
        var location = IntArray(2)
        ibtnOptions.getLocationInWindow(location)
        wmlp.x = location[0]   //x position
        // The dialog starts at the anchor's left edge, half-way down its height. An anchor at (40,
        // 300) with height 60 puts the dialog at (40, 330).
        wmlp.y = location[1] + ibtnOptions.getHeight() / 2 //y position
        val wm = context.getWindowManager()
        val display = wm.getDefaultDisplay()
        val size = Point()
        display.getSize(size)
        // Width is 55% of the display width: 1080 px gives 594 px. Height wraps its content.
        val dialogWidth = (size.x * 0.55).toInt()
        val dialogHeight = size.y / 3
        var window = moreInfoDialog.getWindow()?.getAttributes()
        // wmlp and this value are the same attributes object of the dialog window, so the
        // animation style joins the gravity and offsets set above.
        window?.windowAnimations = R.style.PauseDialogAnimation
        moreInfoDialog.getWindow()?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        moreInfoDialog.getWindow()?.setLayout(dialogWidth, WindowManager.LayoutParams.WRAP_CONTENT)
        moreInfoDialog.show()
    }

    /**
     * Builds a bottom sheet with one action and a cancel button, returned unshown and cancelable.
     * dataObject may be any type, but only a Feed changes the action label.
     */
    fun showOptionDialog(context: Activity, dataObject: Any, position: Int
                         , feedInterface: FeedInterface? = null
                         , entityInterface: EntityInterface? = null): Dialog {

        val moreInfoDialog = Dialog(context)
        moreInfoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        moreInfoDialog.setContentView(R.layout.more_option_dailog_feed)
        moreInfoDialog.setCancelable(true)
        val txt_addToFavorite = moreInfoDialog.findViewById(R.id.addToFav) as TextView
        val txt_cancel = moreInfoDialog.findViewById(R.id.btn_cancel) as TextView

        if (dataObject is Feed) {
            // Only an explicit true shows the remove label. A null isFavoredByMe is treated as not
            // favored. Any non-Feed object keeps the layout's default text.
            if (dataObject.isFavoredByMe == true) {
                txt_addToFavorite.setText(context.getString(R.string.remove_from_fav))
            } else {
                txt_addToFavorite.setText(context.getString(R.string.add_to_favorite))
            }
        }

        // The listener receives the object, both optional interfaces, the list position and the
        // dialog, so it can act on the item and close the sheet.
        txt_addToFavorite.setOnClickListener(FeedOptionClickListener(dataObject, entityInterface, position = position, feedInterface = feedInterface, dialog = moreInfoDialog))
        txt_cancel.setOnClickListener(OptionCancelListener(moreInfoDialog))
        txt_cancel.setOnClickListener(OptionDismissListener(moreInfoDialog))
        val paramsc = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        val dialogWindow = moreInfoDialog.window
        val lp = dialogWindow!!.attributes
        // Gravity BOTTOM with MATCH_PARENT width makes the dialog span the screen at the bottom
        // edge, and SlideFromBottom animates it in.
        lp.gravity = Gravity.BOTTOM

        // must change window flag
        lp.flags = lp.flags and WindowManager.LayoutParams.FLAG_DIM_BEHIND
        lp.windowAnimations = R.style.SlideFromBottom
        dialogWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialogWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)

        // The attributes were changed on a local reference, so they are written back for the
        // window to apply them.
        dialogWindow.setAttributes(lp)
        return moreInfoDialog
    }


    /**
     * Asynchronous: nothing is returned, and FirebaseTokenSuccessListener handles the token when
     * the task succeeds.
     */
    fun getFirbaseToken(activity: Activity) {

        // Passing the activity scopes the listener to it; the Tasks API removes activity-scoped
        // listeners when that activity stops.
        FirebaseInstanceId.getInstance().instanceId
                .addOnSuccessListener(activity, FirebaseTokenSuccessListener(activity))
    }

    /**
     * Asks FirebaseDeepLinkingUtils for pending link or notification data and routes the result.
     * It either opens an in-app page through AppFragmentManager or saves the launching intent and
     * sends the user to PreLoginActivity.
     */
    fun checkDeepLinkingDataV2(activity: Activity, onDeepLinkingLoginAction: OnDeepLinkingLoginAction? = null, onNotificationAction: OnNotificationAction? = null) {
        // Kotlin interface delegation forwards every other OnDeepLinkingResult member to
        // DeepLinkingResultHandler. Only onResult is written here.
        FirebaseDeepLinkingUtils.checkDeepLinkingData(activity, object : OnDeepLinkingResult by DeepLinkingResultHandler(activity, onDeepLinkingLoginAction, onNotificationAction) {
            override fun onResult(data: Uri?, type: String?, actionID: Int?) {
                // A non-blank ignore token suppresses every page-opening branch below, while type
                // "12" runs regardless.
                val sharedToken = SharedPreferencesUtils.getIgnoreNotificationToken(activity) ?: null

                // Page routing only happens for notification-style results: no link Uri, but both
                // a type code and an action id.
                if (data == null && type != null && actionID != null) {
                    try {

                        // Routing continues when the user is logged in with an updated profile, or
                        // is reported as not logged in. A null onDeepLinkingLoginAction makes both
                        // comparisons false. If the logged-in check passes but no profile is
                        // stored, the !! throws and the catch below takes it.
                        if ((onDeepLinkingLoginAction?.getIsUserLoggedIn(true) == true && SharedPreferencesUtils.getProfile(activity!!)?.isProfileUpdated!!) || onDeepLinkingLoginAction?.getIsUserLoggedIn(true) == false)
                        {
                            // "0" and "3" open POST_PREVIEW with the id as KEY_ENTITY_ID. "1"
                            // opens INBOX with it as KEY_TARGET_ID. "4" opens
                            // ORGANIZATION_Doctor_PROFILE with KEY_ENTITY_ID. "12" calls
                            // onOpenDeletedNotification. Any other code does nothing.
                            when (type) {
                                "0" -> {
                                    // postPreview
                                    if (sharedToken.isNullOrBlank())
                                        AppFragmentManager(activity = activity).addPageWithTag(BaseActivity.Companion.AppPageIdentifier.POST_PREVIEW, Bundle().apply { putInt(BaseActivity.KEY_ENTITY_ID, actionID) }, requestCode = 0)
                                }
                                "1" -> {
                                    // inbox
                                    if (sharedToken.isNullOrBlank())
                                        AppFragmentManager(activity = activity).addPageWithTag(BaseActivity.Companion.AppPageIdentifier.INBOX, Bundle().apply { putInt(BaseActivity.KEY_TARGET_ID, actionID) }, requestCode = 0)
                                }
                                "2" -> {
                                    // Notification list: the action id is not passed; an empty
                                    // bundle is used.
                                    if (sharedToken.isNullOrBlank())
                                        AppFragmentManager(activity = activity).addPageWithTag(BaseActivity.Companion.AppPageIdentifier.NOTIFICATION_LIST, Bundle(), requestCode = 0)
                                }
                                "3" -> {
                                    // postPreview
                                    if (sharedToken.isNullOrBlank())
                                        AppFragmentManager(activity = activity).addPageWithTag(BaseActivity.Companion.AppPageIdentifier.POST_PREVIEW, Bundle().apply { putInt(BaseActivity.KEY_ENTITY_ID, actionID) }, requestCode = 0)
                                }
                                "4" -> {
                                    if (sharedToken.isNullOrBlank())
                                        AppFragmentManager(activity = activity).addPageWithTag(BaseActivity.Companion.AppPageIdentifier.ORGANIZATION_Doctor_PROFILE, Bundle().apply { putInt(BaseActivity.KEY_ENTITY_ID, actionID) }, requestCode = 0)

                                }

                                "12" -> {
                                    // onOpenDeletedNotification
                                    onNotificationAction?.onOpenDeletedNotification()

                                }
                            }
                        }

                    } catch (e: Exception) {
                        // Any exception while routing is printed and swallowed, so execution still
                        // reaches the PreLoginActivity check below.
                        e.printStackTrace()
                    }
                }

                // && binds tighter than ||, so this reads as (stored profile explicitly not
                // updated and a type and id present) or a link Uri present. A missing profile
                // makes the first part false, not true.
                if (SharedPreferencesUtils.getProfile(activity!!)?.isProfileUpdated == false && (type != null && actionID != null) || data != null) {
                    SharedPreferencesUtils.clearLastIntent(activity)
                    // Replaces any earlier saved intent with this activity's launching intent,
                    // serialized with toUri(0), before PreLoginActivity starts.
                    SharedPreferencesUtils.putValue(activity, SharedKeyConstants.LASTINTENT, activity.intent.toUri(0))
                    activity.startActivity(Intent(activity, PreLoginActivity::class.java))

                }
            }

        })
    }


    /**
     * Two-button confirmation that cannot be cancelled by back or an outside tap. Only its buttons
     * close it.
     */
    fun customAlertDialog(context: Activity, s: String, bundle: Bundle): Dialog {
        val alertDialog = Dialog(context)
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        alertDialog.setContentView(R.layout.dialog_alert)
        alertDialog.setCancelable(false)

        val txt_title = alertDialog.findViewById(R.id.title_dialog) as TextView
        val logout_action = alertDialog.findViewById(R.id.logout_action) as TextView
        val cancel_action = alertDialog.findViewById(R.id.cancel_action) as TextView

        txt_title.text = s

        // The confirm button passes the caller's bundle and the dialog on to
        // CustomAlertDialogLogoutListener.
        logout_action.setOnClickListener(CustomAlertDialogLogoutListener(context, bundle, alertDialog))

        cancel_action.setOnClickListener(CustomAlertDialogDismissListener(alertDialog))

        alertDialog.getWindow()!!.getAttributes()?.windowAnimations = R.style.PauseDialogAnimation
        alertDialog.getWindow()!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        return alertDialog
    }

    /**
     * Same construction as customAlertDialog with the connection layout, but its two buttons lead
     * to different listeners.
     */
    fun customAlertDialogForConnectionError(context: Activity, alertMessage: String): Dialog {
        val alertDialog = Dialog(context)
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        alertDialog.setContentView(R.layout.dialog_conection_alert)
        alertDialog.setCancelable(false)

        val txt_title = alertDialog.findViewById(R.id.title_dialog) as TextView
        val logout_action = alertDialog.findViewById(R.id.logout_action) as TextView
        val cancel_action = alertDialog.findViewById(R.id.cancel_action) as TextView

        txt_title.text = alertMessage

        // The positive button goes to ConnectionErrorSettingsListener; the cancel button goes to
        // ConnectionErrorDismissListener, which also receives the activity.
        logout_action.setOnClickListener(ConnectionErrorSettingsListener(context, alertDialog))

        cancel_action.setOnClickListener(ConnectionErrorDismissListener(context, alertDialog))

        alertDialog.getWindow()!!.getAttributes()?.windowAnimations = R.style.PauseDialogAnimation
        alertDialog.getWindow()!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        return alertDialog
    }

    /**
     * Single-button notice that cannot be cancelled. Its only button closes it.
     */
    fun customAlert(context: Activity, s: String, bundle: Bundle): Dialog {
        val alertDialog = Dialog(context)
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        alertDialog.setContentView(R.layout.dialog_alert_oneaction)
        alertDialog.setCancelable(false)

        val txt_title = alertDialog.findViewById(R.id.title_dialog) as TextView
        val ok_action = alertDialog.findViewById(R.id.ok_action) as TextView

        txt_title.text = s

        // CustomAlertDismissListener gets only the dialog, so pressing OK has no effect beyond
        // what that listener does with it.
        ok_action.setOnClickListener(CustomAlertDismissListener(alertDialog))

        alertDialog.getWindow()!!.getAttributes()?.windowAnimations = R.style.PauseDialogAnimation
        alertDialog.getWindow()!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        return alertDialog
    }

    /**
     * Same one-button layout as customAlert, but OK is wired to LogoutDialogListener with the
     * activity and bundle.
     */
    fun showLogout(context: Activity, s: String, bundle: Bundle): Dialog {
        val alertDialog = Dialog(context)
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        alertDialog.setContentView(R.layout.dialog_alert_oneaction)
        alertDialog.setCancelable(false)

        val txt_title = alertDialog.findViewById(R.id.title_dialog) as TextView
        val ok_action = alertDialog.findViewById(R.id.ok_action) as TextView

        txt_title.text = s

        // The bundle is handed to LogoutDialogListener along with the activity and dialog.
        ok_action.setOnClickListener(LogoutDialogListener(context, bundle, alertDialog))

        alertDialog.window!!.attributes?.windowAnimations = R.style.PauseDialogAnimation
        alertDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        return alertDialog
    }


    /**
     * Resets the session. The stored user is replaced with an empty User, the paid flag and
     * prescription badge are cleared, both caches are emptied, and the static flags are reset. All
     * of this happens before navigation rebuilds the page stack.
     */
    fun logoutUser(activity: Activity, bundle: Bundle) {
        val user = User()
        TelteriaApplication.isPaid = false
        SharedPreferencesUtils.saveUser(activity,user )
        SharedPreferencesUtils.putIntegerValue("PrescriptionBadging", 0)
        SharedPreferencesUtils.saveIsUpdateProcess(activity, false)
        CachingUtils.emptyAllCache(activity)
        SharedPreferencesUtils.emptyAllCache(activity)
        StartFragment.isFirstTimeUser = false
        BaseActivity.isFromLogOut = true
        // When BaseActivity.manager is null, the stack is not emptied, but the first page is still
        // added with the bundle.
        BaseActivity.manager?.emptyStack()
        BaseActivity.addFirstPageWithBundle(bundle)
    }

    /**
     * Plays the YoYo technique once with repeat(0), for duration milliseconds.
     * SlideAnimationListener receives the optional callback and the view.
     */
    fun animateSlide(duration: Long, view: View, animation: Techniques, onAnimated: OnAnimated?) {
        YoYo.with(animation)
                .repeat(0)
                .duration(duration)
                .withListener(SlideAnimationListener(onAnimated, view))
                .playOn(view)


    }


    /**
     * Returns a country code from the first source that gives a non-empty value: the mobile
     * network, then the SIM, then the configuration locale.
     */
    fun getCountryCode(context: Context): String {
        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        // getNetworkCountryIso
        var countryCode: String
        // The network value is checked first, so a roaming device reports the visited network's
        // country rather than the SIM's.
        if (!tm.networkCountryIso.isNullOrEmpty()) {
            countryCode = tm.networkCountryIso
        } else if (!tm.simCountryIso.isNullOrEmpty()) {
            countryCode = tm.simCountryIso
        } else {
            val resources = context.resources
            val config = resources.configuration
            // Last resort when neither telephony value is set, such as a device with no SIM. It
            // uses the country of the resources' locale.
            countryCode = config.locale.country
        }
        return countryCode
    }



    /**
     * Builds the non-cancelable self-select prompt from the doctor's point-of-contact data and
     * returns it unshown.
     */
    fun customAlertDialogForSelect(context: Activity, doctorContent: DoctorContent): Dialog {
        val alertDialog = Dialog(context)
        println("TrackSelf: GeneralUtils.customAlertDialogForSelect showing the popup")

        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        alertDialog.setContentView(R.layout.dialog_self_select)
        alertDialog.setCancelable(false)

        val img_icon = alertDialog.findViewById<ImageView>(R.id.img_icon)
        val poc_name = alertDialog.findViewById<TextView>(R.id.title)
        val subTitle_dialog = alertDialog.findViewById<TextView>(R.id.subTitle_dialog)
        val txt_selectionCount = alertDialog.findViewById<TextView>(R.id.txt_selectionCount)
        val logout_action = alertDialog.findViewById<TextView>(R.id.logout_action)
        val cancel_action = alertDialog.findViewById<TextView>(R.id.cancel_action)
        val btn_closeSelf2 = alertDialog.findViewById<ImageView>(R.id.btn_closeSelf2)
        poc_name.text = doctorContent.poc.name
        // Glide loads the contact image only when both poc and its image exist; otherwise the
        // layout's default icon stays.
        if (doctorContent.poc != null && doctorContent.poc.image != null)
            Glide.with(context).load(doctorContent.poc.image.url).into(img_icon)

        subTitle_dialog.text = String.format(context.getString(R.string.you_have_been_added_to_telteria_app_by), doctorContent.poc?.name)
        // The count first picks the format string through getSelfSelectionSubjectContTitleTxt,
        // then fills that string's placeholder with the same count.
        txt_selectionCount.text = String.format(getSelfSelectionSubjectContTitleTxt(doctorContent.poc.self_enrollment_count), doctorContent.poc.self_enrollment_count)

        logout_action.setOnClickListener(SelfSelectOpenListener(alertDialog, doctorContent))
        cancel_action.setOnClickListener(SelectDialogCancelListener(alertDialog))
        btn_closeSelf2.setOnClickListener(SelectDialogCloseListener(alertDialog))

        alertDialog.setOnDismissListener(SelfSelectDismissListener)

        alertDialog.getWindow()!!.getAttributes()?.windowAnimations = R.style.PauseDialogAnimation
        alertDialog.getWindow()!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Set while building, not when the dialog appears. SelfSelectDismissListener runs when it
        // closes.
        isSelfSelectShowing = true
        return alertDialog
    }


    /**
     * Chooses the wording by count. Null, zero, negatives and 3 through 10 give the first string,
     * while 1, 2 and anything above 10 give the second. For example, 5 gives the first and 12 the
     * second.
     */
    fun getSelfSelectionSubjectContTitleTxt(count: Int?): String = if (count == null) {
        TelteriaApplication.context!!.getString(R.string.you_can_select_number_of_topic)
    } else {
        if ((count in 1..2) || count > 10)
            TelteriaApplication.context!!.getString(R.string.you_can_select_number_of_topic2)
        else
            TelteriaApplication.context!!.getString(R.string.you_can_select_number_of_topic)
    }

    /**
     * Same ranges as the title text for the error message. For example, 2 gives error2 and 7 gives
     * the other error string.
     */
    fun getSelfSelectionSubjectContErrorTxt(count: Int): String = if ((count in 1..2) || count > 10)
        TelteriaApplication.context!!.getString(R.string.you_can_select_number_of_topic_error2)
    else
        TelteriaApplication.context!!.getString(R.string.you_can_select_number_of_topic_error)

    /**
     * Reversed from the title: 1, 2 or above 10, and null, give medical_topic, while other counts
     * give medical_topic2. For example, 2 gives medical_topic and 5 gives medical_topic2.
     */
    fun getSelfSelectionSubjectContTxt(count: Int?): String = if (count == null) {
        TelteriaApplication.context!!.getString(R.string.medical_topic)
    } else {
        if ((count in 1..2) || count > 10)
            TelteriaApplication.context!!.getString(R.string.medical_topic)
        else
            TelteriaApplication.context!!.getString(R.string.medical_topic2)
    }


    fun getNumberAsEn(text: String) =
            if (text.toString() == null)
                text
            else {
                // Same digit mapping as replaceArabicNumbers: each Arabic-Indic digit becomes its
                // ASCII digit and other characters stay.
                text.toString().replace("١", "1").replace("٢", "2").replace("٣", "3").replace("٤", "4").replace("٥", "5").replace("٦", "6").replace("٧", "7").replace("٨", "8").replace("٩", "9").replace("٠", "0")
            }

    /**
     * Same bottom sheet as showOptionDialog, but the label comes from text. Back and outside taps
     * do not close it.
     */
    fun moreOptionDialog(context: Activity, text: String, onActionInterface: OnActionDialog): Dialog {

        val moreInfoDialog = Dialog(context)
        moreInfoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        moreInfoDialog.setContentView(R.layout.more_option_dailog_feed)
        moreInfoDialog.setCancelable(false)
        val txt_addToFavorite = moreInfoDialog.findViewById(R.id.addToFav) as TextView
        val txt_cancel = moreInfoDialog.findViewById(R.id.btn_cancel) as TextView

        txt_addToFavorite.setText(text)

        // The action button hands onActionInterface and the dialog to MoreOptionActionListener.
        txt_addToFavorite.setOnClickListener(MoreOptionActionListener(onActionInterface, dialog = moreInfoDialog))
        txt_cancel.setOnClickListener(MoreOptionCancelListener(dialog = moreInfoDialog))
        txt_cancel.setOnClickListener(MoreOptionCloseListener(dialog = moreInfoDialog))
        val paramsc = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        val dialogWindow = moreInfoDialog.window
        val lp = dialogWindow!!.attributes
        lp.gravity = Gravity.BOTTOM

        // must change window flag
        lp.flags = lp.flags and WindowManager.LayoutParams.FLAG_DIM_BEHIND
        lp.windowAnimations = R.style.SlideFromBottom
        dialogWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialogWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)

        dialogWindow.setAttributes(lp)
        return moreInfoDialog
    }

    /**
     * Derives a country code from the user's stored phone. It falls back to checkSimCard when any
     * phone field is missing, parsing fails, the parsed number has no country code or no entry in
     * R.array.CountryCodes matches.
     */
    fun getCountryFromMobileNumber(user: UserProfileResponse?, context: Context): String? {
        var counturyCode: String? = null

        if (user != null && user.phone != null && user.phone.phoneExt != null && user.phone.phoneNumber != null) {
            val sArray = context.resources.getStringArray(R.array.CountryCodes)
            try {

                val phoneUtil = PhoneNumberUtil.getInstance()
                // The extension and number are joined before parsing. A string libphonenumber
                // cannot parse throws NumberParseException, which the catch sends to the SIM
                // fallback.
                val phone: Phonenumber.PhoneNumber = phoneUtil.parse(user.phone.phoneExt + user.phone.phoneNumber, "SA") // set the default region to SA here
                if (phone != null && phone.hasCountryCode()) {
                    val contryCode = phone.countryCode
                    for (s in sArray) {
                        val countryArray = s.split(",")
                        // Each array entry is split on commas. The first part must equal the
                        // calling code in decimal, so code 44 needs an entry that starts with
                        // "44,", and the part after that comma is returned.
                        if (countryArray[0] == phone.countryCode.toString()) {
                            System.out.println("GeneralUtils.getCountryFromMobileNumber: return from the mobile number : " + countryArray + "[1] ")
                            counturyCode = countryArray[1]
                            return counturyCode
                        }
                    }
                    return checkSimCard(context)
                } else
                    return checkSimCard(context)

            } catch (e: Exception) {
                e.printStackTrace()
                return checkSimCard(context)
            }

        } else {
            return checkSimCard(context)
        }
    }

    /**
     * Returns the SIM's country ISO, which may be empty when no SIM is present. It returns null
     * only if the telephony lookup throws.
     */
    private fun checkSimCard(context: Context): String? {

        var counturyCode: String? = null
        try {
            System.out.println("GeneralUtils.getCountryFromMobileNumber --> checkSimCard: return from the simCard: found ")
            val manager: TelephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            counturyCode = manager.simCountryIso

            return counturyCode
        } catch (e: Exception) {
            System.out.println("GeneralUtils.getCountryFromMobileNumber --> checkSimCard: return from the simCard: null ")
            e.printStackTrace()
        }
        return counturyCode
    }

    /**
     * Cancelable welcome message with a drawable resource icon, title and subtitle, returned
     * unshown.
     */
    fun customAlertDialogForWellcome(context: Activity, icon: Int, title: String, subtitleMsg: String): Dialog {
        val alertDialog = Dialog(context)
        println("TrackSelf: GeneralUtils.customAlertDialogForSelect showing the popup")

        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        alertDialog.setContentView(R.layout.dialog_welcome_msg)
        alertDialog.setCancelable(true)

        val img_icon = alertDialog.findViewById<ImageView>(R.id.img_icon)
        val poc_name = alertDialog.findViewById<TextView>(R.id.title)
        val subTitle_dialog = alertDialog.findViewById<TextView>(R.id.subTitle_dialog)
        val logout_action = alertDialog.findViewById<TextView>(R.id.logout_action)
        poc_name.text = title
        subTitle_dialog.text = subtitleMsg
        img_icon.setImageResource(icon)

        // The single button goes to WelcomeDismissListener, and WelcomeDialogDismissListener runs
        // on any dismissal, including back or outside taps.
        logout_action.setOnClickListener(WelcomeDismissListener(alertDialog))

        alertDialog.setOnDismissListener(WelcomeDialogDismissListener)

        alertDialog.getWindow()!!.getAttributes()?.windowAnimations = R.style.PauseDialogAnimation
        alertDialog.getWindow()!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return alertDialog
    }

    /**
     * Returns the cached profile's image url, or "" when there is no profile, no image, or the
     * image is not a map.
     */
    fun getUserImage(): String? {
        val user = CachingUtils.getProfile(TelteriaApplication.context!!)
        var userImage = ""
        user?.image?.let {
            // Gson turns untyped JSON objects into LinkedTreeMap, so the image is read as a map
            // and its "url" entry is taken.
            if (user?.image is LinkedTreeMap<*, *>) {
                userImage = (user?.image as LinkedTreeMap<String, Any?>)["url"] as String
            }
        }
        return userImage
    }
    /**
     * Created on first access with the application context. TelteriaApplication.context must be
     * non-null by then, or the !! throws.
     */
    private val viewModel: LoginViewModel by lazy { LoginViewModel(TelteriaApplication.context!!) }

}
