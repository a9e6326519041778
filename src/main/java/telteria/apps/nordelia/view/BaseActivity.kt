/*
 * The app's single host activity. On create it stores screen sizes, sets up an AppFragmentManager
 * over the container view and reads the stored access token. With no token it adds the start login
 * page. Either way, 700 ms later it zooms the splash view away and then adds the home screen if a
 * token exists. After that animation, and again on every new intent, it routes deep-link and
 * notification payloads: some open login, mobile-login or password-reset pages, and others are
 * reposted on the EventBus. The companion object holds process-wide state that other screens read,
 * and the instance relays Facebook login and billing results.
 */
package telteria.apps.nordelia.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.facebook.login.widget.LoginButton

import java.util.Arrays

import kotlinx.android.synthetic.main.activity_base.*

import telteria.apps.nordelia.TelteriaApplication
import telteria.apps.nordelia.R
import telteria.apps.nordelia.models.DeepLinkItem
import telteria.apps.nordelia.utils.Constants
import telteria.apps.nordelia.utils.SharedPreferencesUtils
import telteria.apps.nordelia.utils.appStructurePackage.AppController
import telteria.apps.nordelia.utils.appStructurePackage.BaseView
import telteria.apps.nordelia.utils.appUtils.GeneralUtils
import telteria.apps.nordelia.utils.appUtils.MyContextWrapper
import telteria.apps.nordelia.utils.appUtils.ScreenUtil
import telteria.apps.nordelia.utils.billingUtils.BillingManager
import telteria.apps.nordelia.utils.enums.RequiredScreen
import telteria.apps.nordelia.utils.events.DeepLinkingPayloadEvent
import telteria.apps.nordelia.utils.firebase.MyReceiver
import telteria.apps.nordelia.utils.firebase.NotificationEvent
import telteria.apps.nordelia.utils.fragmentManager.AppFragmentManager
import telteria.apps.nordelia.utils.interfaces.OnDeepLinkingLoginAction
import telteria.apps.nordelia.utils.interfaces.OnNotificationAction
import telteria.apps.nordelia.utils.badging.BadgingEvent
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.home.HomeScreenView
import telteria.apps.nordelia.view.onBoardingPackage.LogIn.LogInFragment
import telteria.apps.nordelia.view.onBoardingPackage.LogIn.LogInWithMobileFragment
import telteria.apps.nordelia.view.onBoardingPackage.LogIn.LoginViewModel
import telteria.apps.nordelia.view.onBoardingPackage.LogIn.StartFragmentLogin
import telteria.apps.nordelia.view.onBoardingPackage.LogIn.VerficationCodeFragment
import telteria.apps.nordelia.view.onBoardingPackage.ProfileCreation.InterestsFragment
import telteria.apps.nordelia.view.onBoardingPackage.ProfileCreation.ProfileCreationFragment
import telteria.apps.nordelia.view.onBoardingPackage.ProfileCreation.StartFragment
import telteria.apps.nordelia.view.onBoardingPackage.ProfileCreation.UploadPhotoFragment
import telteria.apps.nordelia.view.onBoardingPackage.TermsCondition.TermsConditionFragment
import telteria.apps.nordelia.view.onBoardingPackage.forgetPassword.ForgetPasswordFragment
import telteria.apps.nordelia.view.onBoardingPackage.register.RegisterFragment

import org.greenrobot.eventbus.EventBus

class BaseActivity : AppController() {

    /**
     * State here lives as long as the process, not the activity. A new BaseActivity overwrites
     * manager and activity, and fields such as id or notificationType keep their value from one
     * intent to the next until another intent carries that extra.
     */
    companion object {
        private const val SPLASH_DISPLAY_LENGTH = 1000
        /**
         * Delay in milliseconds before startZoomOutAnimation runs in onCreate. The animation then
         * lasts 300 ms, so the splash view is gone about 1000 ms after creation.
         */
        private val ANIMATION_DISPLAY_LENGTH = 700

        /**
         * Replaced in initAppFragmentManager on each onCreate. The companion helpers skip their
         * work while it is null, but addFirstPage and the instance paths that use !! require it to
         * be set.
         */
        var manager: AppFragmentManager? = null

        /** Bundle keys and pages of AppFragmentManager.addPageWithTag (deep-link routing). */
        const val KEY_ENTITY_ID = "entity_id"
        const val KEY_TARGET_ID = "target_id"
        enum class AppPageIdentifier { POST_PREVIEW, INBOX, NOTIFICATION_LIST, ORGANIZATION_Doctor_PROFILE }
        /**
         * Cached copy of the stored user's token, refreshed from SharedPreferencesUtils in
         * onCreate, checkDeepLinkingProcess and checkNotificationData. Null means no signed-in
         * user for every routing decision in this class.
         */
        var accessToken: String? = null
        var contentType: String? = null
        var contentId: String? = null
        var id: String? = null
        var notificationType: String? = null
        var releseFrom: Long? = null
        var userName: String? = null
        var descriptionInfo: String? = null
        var titleInfo: String? = null
        var activationToken: String? = null
        var parentId: String? = null
        var paymentSourceType: String? = null
        /**
         * Points at the last created BaseActivity; deep-link and notification handling use it with
         * !! to show dialogs.
         */
        var activity: Activity? = null
        /**
         * Shared bundle that addHomeScreenView(Intent) passes to the home screen; nothing in this
         * class puts values into it.
         */
        var bundle: Bundle = Bundle()

        var brocdcast: MyReceiver? = null
        val ANDROID_RESOURCE = "android.resource://"
        val SEPARATOR = "/"
        /**
         * Serves both as full opacity and as scale 1 when the splash view is reset before
         * animating.
         */
        val ANIM_ALPHA_VALUE = 1
        val DURATION = 200

        /**
         * Set to false in onCreate before the delayed animation, and to true once a first page or
         * the home page is added.
         */
        var isAnimtionFinished: Boolean = false
        /**
         * Read only in onCreate. When true, the splash view is hidden at once, the start page is
         * added and the Firebase token is not requested; nothing in this class sets it back.
         */
        var isFromLogOut: Boolean = false
        var isPaymentClosedByUser: Boolean = false
        var isMoreInfoCancledByUser: Boolean = false

        /**
         * Created once, on first use, from getMyContext(). TelteriaApplication.context must be set by
         * then.
         */
        val viewModel: LoginViewModel by lazy { LoginViewModel(getMyContext()) }

        fun newIntent(activity: Context): Intent {
            return Intent(activity, BaseActivity::class.java)
        }

        /**
         * NEW_TASK together with CLEAR_TASK removes every activity in the task. The activity
         * therefore starts fresh with these extras as its intent, and checkNotificationData reads
         * that intent later.
         */
        fun newIntentWithBundle(activity: Context, bundle: Bundle): Intent {
            val newIntent = Intent(activity, BaseActivity::class.java)
            newIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            newIntent.putExtras(bundle)
            return newIntent
        }

        /**
         * Clears the back stack before adding, so the home screen becomes the only page; a null
         * bundle is replaced by an empty one. Does nothing while manager is null.
         */
        fun addHomeScreenView(bundle: Bundle? = null) {
            val fragment = HomeScreenView()

            if (manager != null) {
                manager!!.clearBackstack()

                if (bundle != null)
                    manager!!.addFragment(fragment.javaClass, bundle)
                else
                    manager!!.addFragment(fragment.javaClass, Bundle())
            }
        }

        /**
         * Clears the back stack and adds the home screen with the companion-level bundle. The
         * splash animation end calls this when a token is stored.
         */
        fun addHomeScreenView(intent: Intent) {
            val fragment = HomeScreenView()

            if (manager != null) {
                manager!!.clearBackstack()

                manager!!.addFragment(fragment.javaClass, bundle)
            }
        }

        /**
         * Returns to the start login page in a fixed order: remove the home screen, add
         * StartFragmentLogin, call emptyStack and then removeFragment. Finally it marks the
         * animation as finished.
         */
        fun addFirstPage() {
            manager?.removefragment(HomeScreenView().javaClass)
            val fragment = StartFragmentLogin()

            manager!!.addFragment(fragment.javaClass, Bundle())
            manager?.emptyStack()
            manager!!.removeFragment()
            isAnimtionFinished = true
        }

        /**
         * Clears the back stack and adds the start login page with the caller's bundle, so a
         * DeepLinkingPayloadEvent under "deep_linking_extra" reaches that page. The nullable cast
         * turns a missing key into null, and the value is only logged here.
         */
        fun addFirstPageWithBundle(bundle: Bundle) {
            val fragment = StartFragmentLogin()
            manager?.clearBackstack()
            val deeplinkLoginEvent = bundle.getSerializable("deep_linking_extra") as DeepLinkingPayloadEvent?
            println("LogInFragment.onDeepLinkingEvent Base " + (deeplinkLoginEvent?.notificationEvent?.activationToken != null))
            manager?.addFragment(fragment.javaClass, bundle)
        }

        /**
         * Posts a BadgingEvent on the EventBus after 500 ms. Handler() without a looper binds to
         * the calling thread's looper, so the caller's thread must have one.
         */
        fun onNotfiyDataIfRequired() {
            Handler().postDelayed({ EventBus.getDefault().post(BadgingEvent()) }, 500)
        }

        /**
         * Throws if TelteriaApplication.context is still null.
         */
        fun getMyContext(): Context{
            return MyContextWrapper.wrap(TelteriaApplication.context!!, "ar")
        }

        /**
         * Companion version for callers without an activity reference. It does nothing while
         * manager is null.
         */
        fun addFullScreenFragment(fragment: BaseView, bundle: Bundle) {
            if (manager != null)
                manager!!.addFragment(fragment.javaClass, bundle)
        }
    }

    /**
     * Read permissions requested through the login button in initFacebookProcess.
     */
    private val email = "email"
    private val publicProfile = "public_profile"


    /**
     * Replaced by a fresh instance in initFacebookProcess. onActivityResult forwards to whichever
     * instance is current, which is the one the button registered with.
     */
    var callbackManager = CallbackManager.Factory.create()
    /**
     * Set by callFacebook. The button's relay callbacks forward each outcome to it and drop the
     * outcome while it is null.
     */
    var facebookCallbackInstance: FacebookCallback<LoginResult>? = null
    private var loginButton: LoginButton? = null

    private var usageTime: Long = 0
    private var timePassed: Long = 0

    @JvmField
    var billingManager: BillingManager? = null

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        // Stores the screen width on the application object, and half of it below; for example,
        // 1080 px gives 540.
        TelteriaApplication.deviceWidth = ScreenUtil.getScreenWidth(this)
        GeneralUtils.setContextWrapper(this, "ar")
        TelteriaApplication.halfScreenWidth = ScreenUtil.getScreenWidth(this) / 2

        // Set before any page is added, because dialogs in checkNotificationData and in the
        // deep-link handler use activity!!.
        activity = this
        setContentView(R.layout.activity_base)

        // The manager must exist before addFirstPageStart, which calls manager!!.
        initAppFragmentManager()
        addListeners()
        // A null token means no stored login. The start page is added now, and the animation end
        // will not add the home screen.
        accessToken = SharedPreferencesUtils.getUser(this).accessToken
        mainScreen.visibility = View.VISIBLE
        if (accessToken == null) {
            addFirstPageStart()
        }

        // The zoom-out runs 700 ms later. Deep links and notification extras of the launching
        // intent are only handled when it ends.
        Handler().postDelayed({ startZoomOutAnimation() }, ANIMATION_DISPLAY_LENGTH.toLong())
        isAnimtionFinished = false


        // When coming from logout, the splash view is hidden at once and the start page is added,
        // and the Firebase token is not requested.
        if (isFromLogOut) {
            mainScreen.visibility = View.GONE
            addFirstPageStart()
        } else {
            mainScreen.visibility = View.VISIBLE
            GeneralUtils.getFirbaseToken(this)
        }
        println("Deeplink onDeepLinkingResult222: " + (activationToken != null))

        // Must run after setContentView, because it looks up the login button in this layout.
        initFacebookProcess()
    }

    override fun onResume() {
        super.onResume()
        showAppRateDialog()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Identity check, so a destroyed older instance does not clear the reference to a newer
        // instance set in its own onCreate.
        if (activity === this) activity = null
    }

    override fun onPause() {
        super.onPause()
        // Stores the sum of usageTime and timePassed on every pause.
        val newUsageTime = usageTime + timePassed
        SharedPreferencesUtils.saveUsageTime(newUsageTime)
    }

    /**
     * Creates a new CallbackManager, asks for the email and public profile permissions, and
     * registers a relay callback on the layout's login button; callFacebook later clicks that
     * button.
     */
    private fun initFacebookProcess() {
        callbackManager = CallbackManager.Factory.create()

        loginButton = findViewById(R.id.login_button)

        loginButton!!.setReadPermissions(Arrays.asList(email, publicProfile))

        // Callback registration
        loginButton!!.registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
            override fun onSuccess(loginResult: LoginResult) {
                println("BaseActivity.onSuccess")
                if (facebookCallbackInstance != null) facebookCallbackInstance!!.onSuccess(loginResult)
            }

            override fun onCancel() {
                println("BaseActivity.onCancel")
                if (facebookCallbackInstance != null) facebookCallbackInstance!!.onCancel()
            }

            override fun onError(exception: FacebookException) {
                println("BaseActivity.onError")
                if (facebookCallbackInstance != null) facebookCallbackInstance!!.onError(exception)
            }
        })
    }

    /**
     * Facebook always gets the result first. If a billing manager with a bp handles the request,
     * super is skipped. Otherwise (no manager, no bp, or a false return) super receives the result
     * and passes it on to the fragments.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        println("BaseActivity.onActivityResult")
        callbackManager.onActivityResult(requestCode, resultCode, data)
        if (billingManager == null || billingManager!!.bp == null || !billingManager!!.bp.handleActivityResult(requestCode, resultCode, data)) {
            println("BaseActivity.onActivityResult no need to trigger")
            super.onActivityResult(requestCode, resultCode, data)
        } else {
            println("BaseActivity.onActivityResult triggered")
        }
    }

    private fun addListeners() {
        // back and back_text both act like the system back press.
        back.setOnClickListener { onBackPressed() }
        back_text.setOnClickListener { onBackPressed() }

        // Asks ProfileCreationFragment for its next step and adds it in that fragment's own
        // manager; nothing happens while that manager is null.
        skip.setOnClickListener {
            if (ProfileCreationFragment.manager != null) {
                val fragment = ProfileCreationFragment.getNextFragment()


                if (ProfileCreationFragment.manager != null)
                    ProfileCreationFragment.manager!!.addFragment(fragment.javaClass, Bundle())


            }
        }
    }

    /**
     * Adds the login page with the current activationToken under "activationToken"; a null token
     * is stored as a null value.
     */
    private fun addFirstPage() {
        val fragment = LogInFragment()
        val bundle = Bundle()
        println("Deep link onDeepLinkingResult: " + (activationToken != null))
        bundle.putSerializable("activationToken", activationToken)
        manager!!.addFragment(fragment.javaClass, bundle)
        isAnimtionFinished = true
    }

    /**
     * Same as addFirstPage but opens StartFragmentLogin. onCreate uses it when no token is stored
     * and after logout.
     */
    private fun addFirstPageStart() {
        val fragment = StartFragmentLogin()
        val bundle = Bundle()
        println("Deep link onDeepLinkingResult: " + (activationToken != null))
        bundle.putSerializable("activationToken", activationToken)
        manager!!.addFragment(fragment.javaClass, bundle)
        isAnimtionFinished = true
    }

    /**
     * Pages are hosted in R.id.container. After each transaction the manager reports,
     * handleToolbar runs, so toolbar state follows the current page.
     */
    private fun initAppFragmentManager() {
        manager = AppFragmentManager(this, supportFragmentManager, R.id.container)
        manager!!.setFragmentManagerActions(object : AppFragmentManager.FragmentManagerActions {
            override fun onTransactionOccur(transactionType: Int) {
                handleToolbar()
            }
        })
    }

    /**
     * A full-screen fragment, found by the tag Constants.FULL_SCREEN_FRAGMENT, is handled first.
     * If its onBack returns true it consumed the press; otherwise the back stack is popped and an
     * empty BaseView becomes the current full-screen fragment. For ordinary pages, onBack is asked
     * first, and the activity finishes only when removeFragment returns true.
     */
    override fun onBackPressed() {
        if (supportFragmentManager.findFragmentByTag(Constants.FULL_SCREEN_FRAGMENT) != null) {
            if (manager!!.getCurrentFullScreenFragment().onBack()) return
            supportFragmentManager.popBackStack()
            manager?.setCurrentFullScreenFragment(BaseView())
        } else {
            if (manager!!.getCurrentFragment().onBack()) return
            if (manager!!.removeFragment()) {
                supportFinishAfterTransition()
                super.onBackPressed()
            }
        }
    }

    /**
     * Sets toolbar and button visibility from the type of the current page. Checks run top to
     * bottom and stop at the first match; a page of any other type leaves the views as they were.
     */
    fun handleToolbar() {
        if (manager!!.getCurrentFragment() is LogInFragment) {
            tool_bar.visibility = View.GONE
        } else if (manager!!.getCurrentFragment() is RegisterFragment) {
            tool_bar.visibility = View.GONE
            back.visibility = View.GONE
            back.setImageDrawable(ContextCompat.getDrawable(TelteriaApplication.context!!, R.drawable.ic_chevron_left))
            back_text.visibility = View.GONE
            skip.visibility = View.GONE
            tool_bar_title.visibility = View.GONE
            mainScreen.visibility = View.GONE
        } else if (manager!!.getCurrentFragment() is LogInWithMobileFragment) {
            tool_bar.visibility = View.GONE
            back.visibility = View.GONE
            back.setImageDrawable(ContextCompat.getDrawable(TelteriaApplication.context!!, R.drawable.ic_chevron_left))
            back_text.visibility = View.GONE
            skip.visibility = View.GONE
            tool_bar_title.visibility = View.GONE
            mainScreen.visibility = View.GONE
        } else if (manager!!.getCurrentFragment() is StartFragmentLogin) {
            tool_bar.visibility = View.GONE
            back.visibility = View.GONE
            back.setImageDrawable(ContextCompat.getDrawable(TelteriaApplication.context!!, R.drawable.ic_chevron_left))
            back_text.visibility = View.GONE
            skip.visibility = View.GONE
            tool_bar_title.visibility = View.GONE
            mainScreen.visibility = View.GONE
        } else if (manager!!.getCurrentFragment() is VerficationCodeFragment) {
            tool_bar.visibility = View.GONE
            back.visibility = View.GONE
            back.setImageDrawable(ContextCompat.getDrawable(TelteriaApplication.context!!, R.drawable.ic_chevron_left))
            back_text.visibility = View.GONE
            skip.visibility = View.GONE
            tool_bar_title.visibility = View.GONE
            mainScreen.visibility = View.GONE
        } else if (manager!!.getCurrentFragment() is ProfileCreationFragment) {
            // On profile creation, skip is hidden only on the interests and photo steps of the
            // nested manager. If the nested manager is null, both checks fail and skip is shown.
            if (ProfileCreationFragment.manager?.getCurrentFragment() is InterestsFragment || ProfileCreationFragment.manager?.getCurrentFragment() is UploadPhotoFragment)
                skip.visibility = View.GONE
            else skip.visibility = View.VISIBLE

            tool_bar.visibility = View.VISIBLE
            back.visibility = View.GONE
            back_text.visibility = View.VISIBLE
            mainScreen.visibility = View.GONE
            tool_bar_title.visibility = View.VISIBLE
        } else if (manager!!.getCurrentFragment() is StartFragment) {
            tool_bar.visibility = View.GONE
            back.visibility = View.GONE
            // The start and terms pages set a close icon in place of the chevron, although back
            // stays hidden.
            back.setImageDrawable(ContextCompat.getDrawable(TelteriaApplication.context!!, R.drawable.ic_close))
            back_text.visibility = View.GONE
            skip.visibility = View.GONE
            tool_bar_title.visibility = View.GONE
            mainScreen.visibility = View.GONE
        } else if (manager!!.getCurrentFragment() is TermsConditionFragment) {
            tool_bar.visibility = View.GONE
            back.visibility = View.GONE
            back.setImageDrawable(ContextCompat.getDrawable(TelteriaApplication.context!!, R.drawable.ic_close))
            back_text.visibility = View.GONE
            skip.visibility = View.GONE
            tool_bar_title.visibility = View.GONE
            mainScreen.visibility = View.GONE
        } else if (manager!!.getCurrentFragment() is HomeScreenView) {
            tool_bar.visibility = View.GONE
            back.visibility = View.GONE
            back_text.visibility = View.GONE
            skip.visibility = View.GONE
            tool_bar_title.visibility = View.GONE
        }
    }


    /**
     * Resets the splash view to opacity 1 and scale 1, then over 300 ms fades it to 0 while
     * scaling it up 15.5 times. At the end it adds the home screen if a token is stored, hides the
     * view, and only then runs the deep-link check and reads notification extras from the
     * launching intent, so payload pages land on top of the first page.
     */
    fun startZoomOutAnimation() {
        mainScreen.alpha = ANIM_ALPHA_VALUE.toFloat()
        mainScreen.scaleX = ANIM_ALPHA_VALUE.toFloat()
        mainScreen.scaleY = ANIM_ALPHA_VALUE.toFloat()

        mainScreen.animate()
            .translationY(0f)
            .setInterpolator(AccelerateDecelerateInterpolator())
            .alpha(0f)
            .scaleX(15.5f)
            .scaleY(15.5f)
            .setDuration(300)
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator?) {
                    super.onAnimationEnd(animation)
                    if (accessToken != null && accessToken != null)
                        addHomeScreenView(intent)

                    mainScreen.alpha = 0f
                    mainScreen.visibility = View.GONE
                    checkDeepLinkingProcess()
                    checkNotificationData(getIntent())
                }
            }).start()

    }

    /**
     * Builds the raw video URI, fades the video view to full opacity over 200 ms and starts
     * playback; looping is turned on once the player is prepared. When called from back, the
     * background becomes transparent.
     */
    fun startVideoBackground(isFromBackBtn: Boolean) {
        val uri = Uri.parse(ANDROID_RESOURCE + packageName + SEPARATOR + R.raw.mariouline_video_nabd)
        landingVideo.animate().alpha(ANIM_ALPHA_VALUE.toFloat()).setDuration(DURATION.toLong())

        landingVideo.setVideoURI(uri)
        landingVideo.start()
        if (isFromBackBtn) setLandingVideoBackgroundColor(R.color.transparent)
        setLandingVideoVisibility(View.VISIBLE)

        landingVideo.setOnPreparedListener { mp -> mp.isLooping = true }
    }

    fun setLandingVideoVisibility(visibility: Int) {
        landingVideo.visibility = visibility
    }

    private fun setLandingVideoBackgroundColor(color: Int) {
        landingVideo.setBackgroundColor(ContextCompat.getColor(this, color))
    }


    /**
     * Unlike the companion version, this keeps the back stack and marks the animation as finished.
     */
    private fun addHomeScreenView() {
        val fragment = HomeScreenView()
        manager!!.addFragment(fragment.javaClass, Bundle())
        isAnimtionFinished = true
    }

    /**
     * The add variants below each do nothing while manager is null; they differ only in which
     * AppFragmentManager method they call.
     */
    fun addFullScreenFragment(fragment: BaseView, bundle: Bundle) {
        if (manager != null) manager!!.addFragment(fragment.javaClass, bundle)
    }


    fun addFullScreenFragmentWithAnimation(fragment: BaseView, bundle: Bundle) {
        if (manager != null) manager!!.addFragmentWithAnimation(fragment.javaClass, bundle)
    }
    
    /**
     * Accepts any Fragment, not only a BaseView, through addFragmentNotBase.
     */
    fun addFullScreenFragmentNotBase(fragment: Fragment, bundle: Bundle) {
        if (manager != null) manager!!.addFragmentNotBase(fragment.javaClass, bundle)
    }

    fun forceAddFullScreenFragment(fragment: BaseView, bundle: Bundle) {
        if (manager != null) manager!!.addFragmentWithoutPopBack(fragment.javaClass, bundle)
    }

    /**
     * Returns the manager's result, or null when manager is null.
     */
    fun addOrUpdateFullScreenFragment(fragment: BaseView, bundle: Bundle): Fragment? {
        return if (manager != null) manager!!.addOrUpdateCurrentFragment(fragment.javaClass, bundle) else null
    }

    /**
     * Uses the same finish rule as the page branch of onBackPressed, but the current page is not
     * asked first.
     */
    fun removeLastFragment() {
        if (manager!!.removeFragment()) {
            supportFinishAfterTransition()
            super.onBackPressed()
        }
    }

    /**
     * Every base context is first wrapped by MyContextWrapper with the tag "ar", so this activity
     * reads resources through the wrapped context.
     */
    override fun attachBaseContext(newBase: Context) {
        val wr = MyContextWrapper.wrap(newBase, "ar")
        super.attachBaseContext(wr)
    }

    /**
     * Wraps this activity again on each call; the result is a new context object.
     */
    fun getContext(): Context{
        return MyContextWrapper.wrap(this, "ar")
    }

    /**
     * Stores the caller's callback, logs out of any previous Facebook session (errors are only
     * printed), then clicks the login button so its relay starts the login. initFacebookProcess
     * must have run first.
     */
    fun callFacebook(facebookCallback: FacebookCallback<LoginResult>) {
        facebookCallbackInstance = facebookCallback

        try {
            LoginManager.getInstance().logOut()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        loginButton!!.performClick()
    }

    /**
     * super.onNewIntent leaves getIntent() on the launching intent, so the new intent is set first:
     * the deep-link check reads getIntent().
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        setIntent(intent)

        checkDeepLinkingProcess()
        checkNotificationData(intent)
    }

    /**
     * Refreshes the token, then hands GeneralUtils.checkDeepLinkingDataV2 two callbacks: a
     * login-action callback and a notification-action callback.
     */
    private fun checkDeepLinkingProcess() {
        accessToken = SharedPreferencesUtils.getUser(this).accessToken
        GeneralUtils.checkDeepLinkingDataV2(this, object : OnDeepLinkingLoginAction {
            override fun onAction(deepLinkingPayloadEvent: DeepLinkingPayloadEvent) {
                println("BaseActivity.onAction we get the action #ZainProcess: checkup")


                try {
                    println("BaseActivity.onAction" + deepLinkingPayloadEvent.notificationEvent?.account + deepLinkingPayloadEvent.notificationEvent?.userName + deepLinkingPayloadEvent.notificationEvent?.notifycationType)
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }

                // Cases are checked in order. The activation type logs in by token through the
                // shared view model. The LoginByMobile content type opens mobile login with
                // target_screen set. RESETPASSWORD opens password reset with account and user
                // name. The four content types show a please-login dialog only when no token is
                // stored and otherwise do nothing here.
                if (deepLinkingPayloadEvent.notificationEvent?.notifycationType == DeepLinkItem.pocPatientActivation) {
                    viewModel.logInByToken(this@BaseActivity, deepLinkingPayloadEvent)
                } else if (deepLinkingPayloadEvent.notificationEvent?.contentType == DeepLinkItem.LoginByMobile) {
                    println("ZainProcess: BaseActivity.onAction we get the action ")

                    var bundle = Bundle()
                    bundle.putSerializable("target_screen", "by_mobile_number")
                    manager!!.addFragment(LogInWithMobileFragment().javaClass, bundle)
                } else if (deepLinkingPayloadEvent.notificationEvent?.notifycationType == DeepLinkItem.RESETPASSWORD) {
                    var bundle = Bundle()
                    bundle.putSerializable("account", deepLinkingPayloadEvent.notificationEvent!!.account)
                    bundle.putSerializable("UserName", deepLinkingPayloadEvent.notificationEvent!!.userName)
                    manager!!.addFragment(ForgetPasswordFragment().javaClass, bundle)
                } else if (deepLinkingPayloadEvent.notificationEvent?.notifycationType == DeepLinkItem.PRESCRIBE
                    || deepLinkingPayloadEvent.notificationEvent?.notifycationType == DeepLinkItem.MyPrescibe
                    || deepLinkingPayloadEvent.notificationEvent?.notifycationType == DeepLinkItem.REDIRECT
                    || deepLinkingPayloadEvent.notificationEvent?.notifycationType == DeepLinkItem.BROADCAST
                ) {
                    if (accessToken == null) {
                        val message = getString(R.string.pls_login_to_show_new_content)
                        val infoDialog = GeneralUtils.customAlert(activity!!, message, Bundle())
                        infoDialog.show()
                    }
                }
            }

        }, object : OnNotificationAction {
            override fun onAction(deepLinkingPayloadEvent: DeepLinkingPayloadEvent) {
                println("BaseActivity.OnNotificationAction #ZainProcess")

                println("BaseActivity.onAction" + deepLinkingPayloadEvent.notificationEvent?.account + deepLinkingPayloadEvent.notificationEvent?.userName + deepLinkingPayloadEvent.notificationEvent?.notifycationType)

                // Notification payloads are reposted unchanged on the EventBus for subscribed
                // screens.
                EventBus.getDefault().post(deepLinkingPayloadEvent)
            }
        })
    }

    /**
     * Copies each extra that is present into the companion fields. Absent extras leave earlier
     * values in place, so fields from a previous intent can still apply. The intent must not be
     * null.
     */
    fun checkNotificationData(intent: Intent?) {
        accessToken = SharedPreferencesUtils.getUser(this).accessToken

        if (intent!!.hasExtra("id"))
            id = intent.getStringExtra("id")
        if (intent.hasExtra("contentType"))
            contentType = intent.getStringExtra("contentType")
        if (intent.hasExtra("notificationType"))
            notificationType = intent.getStringExtra("notificationType")
        if (intent.hasExtra("contentId"))
            contentId = intent.getStringExtra("contentId")
        if (intent.hasExtra("payment_source_type"))
            paymentSourceType = intent.getStringExtra("payment_source_type")

        if (intent.hasExtra("releseFrom"))
            releseFrom = intent.getLongExtra("releseFrom", 0)
        if (intent.hasExtra("username"))
            userName = intent.getStringExtra("username")
        if (intent.hasExtra("title"))
            titleInfo = intent.getStringExtra("title")
        if (intent.hasExtra("description"))
            descriptionInfo = intent.getStringExtra("description")
        if (intent.hasExtra("activationToken"))
            activationToken = intent.getStringExtra("activationToken")
        if (intent.hasExtra("parentId"))
            parentId = intent.getStringExtra("parentId")

        // Shows the login prompt for the four content types when no token is stored; execution
        // still continues to the event posting below.
        if ((notificationType == DeepLinkItem.PRESCRIBE
            || notificationType == DeepLinkItem.MyPrescibe
            || notificationType == DeepLinkItem.BROADCAST
            || notificationType == DeepLinkItem.REDIRECT) && accessToken == null
        ) {
            val message = getString(R.string.pls_login_to_show_new_content)
            val infoDialog = GeneralUtils.customAlert(activity!!, message, Bundle())
            infoDialog.show()
        }

        println("BaseActivity.OnNotificationAction" + (activationToken != null) + "," + userName + "," + releseFrom + "," + id + "," + contentId + "," + notificationType + "," + contentType + "," + parentId)
        // An event is posted only when id is set, whether by this intent or an earlier one. It
        // carries RequiredScreen.NON, and its eighth constructor argument is null.
        if (id != null) {
            val notificationEvent = NotificationEvent(
                activationToken,
                userName,
                releseFrom,
                id,
                contentId,
                notificationType,
                contentType,
                null, titleInfo, descriptionInfo, parentId, paymentSourceType
            )
            EventBus.getDefault().post(DeepLinkingPayloadEvent(RequiredScreen.NON, notificationEvent))
        }

    }

    private fun showAppRateDialog() {
    }

}
