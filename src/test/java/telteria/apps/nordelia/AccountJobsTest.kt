/*
 * Drives the real BaseActivity under Robolectric through registration, email, SMS and Facebook
 * login, activation, password reset, terms and first-run interest flows, against TestBackend's
 * server reached through Retrofit. Each test starts with landing(), which starts the backend,
 * builds an activity and waits for the landing page's cache reset. The screen shown is read from
 * BaseActivity.manager and driven by clicking views and setting text. Waiting goes through until,
 * which advances the main looper 100 ms a turn. Outcomes are checked in three places: the stored
 * user in SharedPreferences, the server's view through api() calls made with the app's session,
 * and the text visible on the window.
 */
package telteria.apps.nordelia

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.facebook.AccessToken
import com.facebook.login.LoginResult
import com.google.firebase.messaging.RemoteMessage
import com.goodiebag.pinview.Pinview
import com.hbb20.CountryCodePicker
import net.telteria.nordelia.networking.Interface.ApiService
import net.telteria.nordelia.networking.Requestes.LoginParams
import nordelia.telteria.net.service.store.Requestes.RegisterParams
import nordelia.telteria.net.service.store.TranslationUtils
import nordelia.telteria.net.service.store.init.InitApi
import nordelia.telteria.net.service.store.models.Category
import nordelia.telteria.net.service.store.response.RegisterResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import telteria.apps.nordelia.models.DeepLinkItem
import telteria.apps.nordelia.utils.CachingUtils
import telteria.apps.nordelia.utils.SharedPreferencesUtils
import telteria.apps.nordelia.utils.customViews.CustomEditTextWithErrorIcon
import telteria.apps.nordelia.utils.firebase.MyFirebaseMessagingService
import telteria.apps.nordelia.view.BaseActivity
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.home.HomeScreenView
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.posts.VideoPlayerFragment
import telteria.apps.nordelia.view.onBoardingPackage.LogIn.LogInFragment
import telteria.apps.nordelia.view.onBoardingPackage.LogIn.LogInWithMobileFragment
import telteria.apps.nordelia.view.onBoardingPackage.LogIn.StartFragmentLogin
import telteria.apps.nordelia.view.onBoardingPackage.LogIn.VerficationCodeFragment
import telteria.apps.nordelia.view.onBoardingPackage.PocSetPassword.SetPasswordFragment
import telteria.apps.nordelia.view.onBoardingPackage.ProfileCreation.InterestsFragmentNewD
import telteria.apps.nordelia.view.onBoardingPackage.ProfileCreation.StartFragment
import telteria.apps.nordelia.view.onBoardingPackage.TermsCondition.TermsConditionFragment
import telteria.apps.nordelia.view.onBoardingPackage.forgetPassword.ForgetPasswordFragment
import telteria.apps.nordelia.view.onBoardingPackage.register.RegisterFragment
import java.util.Date
import java.util.concurrent.TimeUnit

/**
 * Account and onboarding jobs driven through the app's screens against the stand-in
 * server. The start is LaunchAppTest's.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AccountJobsTest {

    /**
     * A getter, so every use reads the application context afresh.
     */
    private val context: Context get() = ApplicationProvider.getApplicationContext()
    /**
     * Every controller that landing builds is added here and handed to TestBackend.freshProcess.
     */
    private val activities = ArrayList<ActivityController<BaseActivity>>()

    /**
     * With both annotations, the same reset runs before and after every test.
     */
    @Before
    @After
    fun freshProcess() = TestBackend.freshProcess(activities)

    /** The register form creates the account (with its phone), logs in and opens the first-run setup. */
    @Test
    fun registerWithEmailAndPhoneOpensFirstRunSetup() {
        val activity = landing()
        openFrom(R.id.txt_alredy_have_account) { it is LogInFragment }
        val register = openFrom(R.id.register_now) { it is RegisterFragment }
        // unique() takes the last ten digits of System.nanoTime(), so each call gives a new email
        // and phone.
        val email = "reg${unique()}@example.com"
        // takeLast(8) keeps the number at ten digits: "79" followed by eight.
        val phone = "79${unique().takeLast(8)}"
        type(register, R.id.full_name, "Sara Ali")
        type(register, R.id.email, email)
        type(register, R.id.phone, phone)
        type(register, R.id.password, PASSWORD)
        // Because the picker is set to IQ, the stored phone is expected to be "+964" followed by
        // the typed digits, as asserted below.
        register.requireView().findViewById<CountryCodePicker>(R.id.phone_picker).setCountryForNameCode("IQ")
        register.requireView().findViewById<View>(R.id.tv_log_in).performClick()

        // isShown finds StartFragment by using its canonical class name as the fragment tag, not
        // through current().
        until("the first-run setup") { isShown(activity, StartFragment::class.java) }
        val user = SharedPreferencesUtils.getUser(context)
        assertEquals("+964$phone", user.phone)
        // Only the first word of the full name is expected in firstName.
        assertEquals("Sara", user.firstName)
        val account = profile()!!
        assertEquals(email, account.profile.email)
        assertEquals(phone, account.phone.phoneNumber)
        // The cached profile must hold the same user id that the server returns.
        assertEquals(account.user.id, CachingUtils.getProfile(context)!!.user.id)
    }

    /** Email + password log in, store the session and open Home. */
    @Test
    fun logInWithEmailOpensHome() {
        // The account is created directly through the API before landing(), so the app starts
        // logged out.
        val email = newPatient().second
        landing()
        val login = openFrom(R.id.txt_alredy_have_account) { it is LogInFragment }
        type(login, R.id.email, email)
        type(login, R.id.password, PASSWORD)
        login.requireView().findViewById<View>(R.id.tv_log_in).performClick()

        until("Home") { current() is HomeScreenView }
        val user = SharedPreferencesUtils.getUser(context)
        assertEquals(email, user.email)
        // The refresh token is stored twice, in the saved user and under
        // refreshTokenSharedPreference in PrefFile, and the two copies must match.
        assertEquals(user.refreshToken, refreshTokenPref())
        assertEquals(email, profile()!!.profile.email)
    }

    /** Rules: an empty password or a malformed email stops the form before any request. */
    @Test
    fun formsRefuseIncompleteInputWithoutCallingTheServer() {
        landing()
        val login = openFrom(R.id.txt_alredy_have_account) { it is LogInFragment }
        type(login, R.id.email, "demo@example.com")
        login.requireView().findViewById<View>(R.id.tv_log_in).performClick()
        // idle() runs only the main-looper tasks that are already due, which is enough for checks
        // made on the screen itself.
        idle()
        assertTrue(errorShown(login, R.id.password))
        assertTrue(current() is LogInFragment)

        val register = openFrom(R.id.register_now) { it is RegisterFragment }
        type(register, R.id.full_name, "Sara Ali")
        type(register, R.id.email, "not-an-email")
        type(register, R.id.password, PASSWORD)
        register.requireView().findViewById<View>(R.id.tv_log_in).performClick()
        idle()
        assertTrue(errorShown(register, R.id.email))
        assertTrue(current() is RegisterFragment)
        // A null access token shows that no login happened.
        assertNull(SharedPreferencesUtils.getUser(context).accessToken)
    }

    /** The number of an existing account gets an SMS code; the code logs in and opens Home. */
    @Test
    fun mobileNumberOfExistingAccountLogsInWithSmsCode() {
        val phone = "79${unique().takeLast(8)}"
        val email = newPatient("+964$phone").second
        landing()
        sendSmsCode(phone)
        // lastSmsCode reads the code the server generated for the full international number.
        enterCode(TestBackend.server.lastSmsCode("+964$phone")!!)

        until("Home") { current() is HomeScreenView }
        assertNotNull(SharedPreferencesUtils.getUser(context).accessToken)
        assertEquals(SharedPreferencesUtils.getUser(context).refreshToken, refreshTokenPref())
        assertEquals(email, profile()!!.profile.email)
    }

    /** Rules: a too short number is refused on the screen; a wrong code is refused by the server. */
    @Test
    fun mobileLoginRefusesShortNumberAndWrongCode() {
        val activity = landing()
        val mobile = openFrom(R.id.start) { it is LogInWithMobileFragment }
        // A three-digit number must be refused by the screen before any request is sent.
        type(mobile, R.id.phoneNo, "770")
        mobile.requireView().findViewById<View>(R.id.tv_log_in).performClick()
        idle()
        assertTrue(shows(activity, context.getString(R.string.error_msg_invild_phone)))
        assertTrue(current() is LogInWithMobileFragment)

        val phone = "79${unique().takeLast(8)}"
        sendSmsCode(phone)
        val code = TestBackend.server.lastSmsCode("+964$phone")!!
        // Any code other than the real one will do: "1111" is used, unless the real code is
        // "0000", in which case "0000" is replaced by... no, "1111" is used only when the real
        // code is "0000"; otherwise "0000" is used.
        enterCode(if (code == "0000") "1111" else "0000")
        // The alert shows the translated server message, so the expected text goes through
        // getErrorTranslation as well.
        until("the wrong-code alert") { shows(activity, TranslationUtils.getErrorTranslation("Verification code is invalid!")) }
        assertTrue(current() is VerficationCodeFragment)
        assertNull(SharedPreferencesUtils.getUser(context).accessToken)
    }

    /** A Facebook login of a new person creates the account and opens the first-run setup. */
    @Test
    fun facebookLoginOfNewAccountOpensFirstRunSetup() {
        val activity = landing()
        val login = openFrom(R.id.txt_alredy_have_account) { it is LogInFragment }
        // After the click, the SDK's success result is fed straight into BaseActivity's
        // facebookCallbackInstance.
        login.requireView().findViewById<View>(R.id.log_in_facebook).performClick()
        idle()
        // What the Facebook SDK hands back after the person accepts.
        val token = AccessToken("fb${unique()}", "test-app", "fb-user", listOf("email"), null, null, null, Date(Long.MAX_VALUE), null, null)
        (activity as BaseActivity).facebookCallbackInstance!!.onSuccess(LoginResult(token, setOf("email"), setOf()))

        until("the first-run setup") { isShown(activity, StartFragment::class.java) }
        assertNotNull(SharedPreferencesUtils.getUser(context).accessToken)
        // The profile cache must hold a user id once the server has created the account.
        assertNotNull(CachingUtils.getProfile(context)!!.user.id)
    }

    /** Tapping a doctor's activation push logs the invited patient in (token renewed on first use). */
    @Test
    fun activationPushLogsInTheInvitedPatient() {
        val (registered, email) = newPatient()
        val data = Bundle().apply {
            putString("action", DeepLinkItem.pocPatientActivation)
            putString("data", """{"poc_id":"1","username":"$email","activation_token":"${registered.activationToken}"}""")
        }
        // The push payload goes straight to onMessageReceived of a service that Robolectric
        // builds. The content intent of the last posted notification stands for the user's tap.
        Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get().onMessageReceived(RemoteMessage(data))
        val notification = shadowOf(context.getSystemService(NotificationManager::class.java)).allNotifications.last()
        val tap = shadowOf(notification.contentIntent).savedIntent

        // The tap's intent starts a new BaseActivity.
        landing(Robolectric.buildActivity(BaseActivity::class.java, tap))
        until("Home") { current() is HomeScreenView }
        // The activation login stores the access token "expired". ConnectionRefresh renews the
        // session on first use, so this waits for any other non-null value.
        until("a renewed access token") { SharedPreferencesUtils.getUser(context).accessToken.let { it != null && it != "expired" } }
        assertEquals(email, profile()!!.profile.email)
    }

    /** An activation link reaching the open landing page logs the invited patient in, opens Home and uses the token up. */
    @Test
    fun activationLinkLogsInTheInvitedPatient() {
        val (registered, email) = newPatient()
        val link = TestBackend.dynamicLink("""{"action":"${DeepLinkItem.pocPatientActivation}",""" +
            """"data":{"poc_id":"1","username":"$email","activation_token":"${registered.activationToken}"}}""")

        landing()
        // newIntent delivers the link to the activity that is already running instead of building
        // a new one.
        activities.last().newIntent(link)
        until("Home") { current() is HomeScreenView }
        // until returns the non-null profile it waited for.
        assertEquals(email, until("the profile") { profile() }.profile.email)
        // A second login with the same activation token must fail, which shows the token was used
        // up.
        assertFalse(api().loginByToken("app_activation", "nordelia", registered.activationToken, "net.telteria.nordelia", "", "android")
            .execute().isSuccessful)
    }

    /** A reset link is asked for by email; an unknown account is refused and the screen stays. */
    @Test
    fun forgotPasswordAsksForResetLink() {
        val email = newPatient().second
        val activity = landing()
        openFrom(R.id.txt_alredy_have_account) { it is LogInFragment }
        val reset = openFrom(R.id.forget_password) { it is SetPasswordFragment }
        // An unknown email comes first: the translated "Account not found" alert must appear and
        // the screen must stay.
        type(reset, R.id.email, "nobody${unique()}@example.com")
        reset.requireView().findViewById<View>(R.id.btn_continue).performClick()
        until("the unknown-account alert") { shows(activity, TranslationUtils.getErrorTranslation("Account not found")) }
        assertTrue(current() is SetPasswordFragment)

        type(reset, R.id.email, email)
        reset.requireView().findViewById<View>(R.id.btn_continue).performClick()
        until("back on the login screen") { current() is LogInFragment }
        assertTrue(shows(activity, context.getString(R.string.pls_check_youre_email_for_more_info)))
        // A non-null result means the server holds a reset token for this account.
        assertNotNull(resetAccount(email))
    }

    /** A reset link opens the new-password screen, which sets the new password and logs in with it. */
    @Test
    fun resetLinkSetsNewPasswordAndLogsIn() {
        val email = newPatient().second
        // The reset is requested through the API, so that the server holds a token the link can
        // name.
        assertTrue(api().resetPassword("nordelia", "reset_link", "email", email).execute().isSuccessful)
        // The link carries the account token that resetAccount reads from the server's store.
        val link = TestBackend.dynamicLink("""{"action":"${DeepLinkItem.RESETPASSWORD}","data":{"username":"$email","account":"${resetAccount(email)!!}"}}""")
        // isFirst is replaced because this link opens ForgetPasswordFragment instead of the
        // landing page.
        val activity = landing(Robolectric.buildActivity(BaseActivity::class.java, link)) { it is ForgetPasswordFragment }
        val screen = current() as Fragment
        type(screen, R.id.et_new_password, "newsecret1")
        // The two fields differ first, so the password_mismatch text must appear on the screen.
        type(screen, R.id.et_confirm_password, "newsecret2")
        screen.requireView().findViewById<View>(R.id.btn_continue).performClick()
        idle()
        assertTrue(shows(activity, context.getString(R.string.password_mismatch)))

        type(screen, R.id.et_confirm_password, "newsecret1")
        screen.requireView().findViewById<View>(R.id.btn_continue).performClick()
        until("Home") { current() is HomeScreenView }
        assertEquals(email, SharedPreferencesUtils.getUser(context).email)
        // After the reset, the old PASSWORD must no longer log in.
        assertFalse(api().login(LoginParams(null, null, email, PASSWORD, null, null, "")).execute().isSuccessful)
    }

    /** The terms link of the register form shows the server's terms and keeps them. */
    @Test
    fun termsOpenFromRegistration() {
        landing()
        openFrom(R.id.txt_alredy_have_account) { it is LogInFragment }
        openFrom(R.id.register_now) { it is RegisterFragment }
        val terms = openFrom(R.id.txt_termsCondition) { it is TermsConditionFragment }
        val webView = terms.requireView().findViewById<WebView>(R.id.webview)
        // Waits until the WebView shadow records a call to loadDataWithBaseURL.
        until("the terms") { shadowOf(webView).lastLoadDataWithBaseURL != null }
        assertTrue(shadowOf(webView).lastLoadDataWithBaseURL.data.contains("Terms and conditions"))
        // The terms HTML is also saved in the "terms" preferences file under the key "terms".
        assertTrue(context.getSharedPreferences("terms", Context.MODE_PRIVATE).getString("terms", "")!!.contains("Terms and conditions"))
    }

    /** After a mobile sign-up, the intro video, then at least one interest, saved to the profile, then Home. */
    @Test
    fun firstRunSetupSavesChosenInterests() {
        val activity = landing()
        val phone = "79${unique().takeLast(8)}"
        sendSmsCode(phone)
        enterCode(TestBackend.server.lastSmsCode("+964$phone")!!)
        // A new mobile account opens the intro video first, and pressing back leaves it for the
        // first-run setup.
        until("the intro video") { current() is VideoPlayerFragment }
        activity.onBackPressed()
        until("the first-run setup") { current() is StartFragment }

        // The interests screen is a child fragment of the current screen. The wait ends once its
        // list has at least one child view, which the (childCount ?: 0) > 0 test checks.
        val interests = until("the interests list") {
            (current() as Fragment).childFragmentManager.fragments.filterIsInstance<InterestsFragmentNewD>()
                .firstOrNull()?.takeIf { it.view?.findViewById<RecyclerView>(R.id.list)?.childCount ?: 0 > 0 }
        }
        // Pressing next with nothing chosen must show please_choose_interest.
        interests.requireView().findViewById<View>(R.id.next).performClick()
        idle()
        assertTrue(shows(activity, context.getString(R.string.please_choose_interest)))

        // The card's R.string.item_tag holds its Category, which is used below to check the saved
        // interest.
        val card = interests.requireView().findViewById<RecyclerView>(R.id.list).getChildAt(0).findViewById<View>(R.id.card_holder)
        card.performClick()
        interests.requireView().findViewById<View>(R.id.next).performClick()
        until("Home") { current() is HomeScreenView }
        // The server's profile must hold exactly that one interest id.
        assertEquals(listOf((card.getTag(R.string.item_tag) as Category).id), profile()!!.profile.interests.map { it.id })
    }

    // ------------------------------------------------------------------ helpers

    private fun api(): ApiService = InitApi.retrofitInstance.create(ApiService::class.java)

    /**
     * Digits from the clock, so values differ from call to call within a run.
     */
    private fun unique() = System.nanoTime().toString().takeLast(10)

    /** A new patient (email login, optional phone) made on the server; its register answer and email. */
    private fun newPatient(phone: String = ""): Pair<RegisterResponse, String> {
        // The backend is started here too, because newPatient runs before landing() in several
        // tests.
        TestBackend.start()
        val email = "p${unique()}@example.com"
        // execute() runs the register call synchronously on the test thread, without going through
        // the app's screens.
        val response = api().register(RegisterParams(email, email, "Test", "Patient", PASSWORD, phone)).execute()
        assertTrue(response.isSuccessful)
        return Pair(response.body()!!, email)
    }

    /** The signed-in patient's profile as the server has it (through the app's stored session). */
    private fun profile() = api().getUser().execute().body()

    /**
     * Reads the same file and key that ConnectionRefresh writes the renewed refresh token to.
     */
    private fun refreshTokenPref() =
        context.getSharedPreferences("PrefFile", Context.MODE_PRIVATE).getString("refreshTokenSharedPreference", null)

    /** The reset-link account token the server made for this login name (the server only mails it). */
    private fun resetAccount(login: String): String? {
        // Reflection reads the server's private store field. The block below synchronizes on that
        // store while it reads the patients and resetTokens maps.
        val store = TestBackend.server.javaClass.getDeclaredField("store").apply { isAccessible = true }.get(TestBackend.server)
        synchronized(store) {
            val patients = store.javaClass.getDeclaredField("patients").apply { isAccessible = true }.get(store) as Map<*, *>
            // A patient matches when its toString contains the login in double quotes. first
            // throws when no patient matches.
            val id = patients.entries.first { it.value.toString().contains("\"$login\"") }.key
            val tokens = store.javaClass.getDeclaredField("resetTokens").apply { isAccessible = true }.get(store) as Map<*, *>
            // Returns the last token mapped to that patient id, or null when there is none.
            return tokens.entries.lastOrNull { it.value == id }?.key as String?
        }
    }

    /**
     * BaseActivity without a stored session, on its landing page (or the first screen a link opens),
     * once the landing page's background reset of the stored user and caches
     * (StartFragmentLogin.clearAllCache) has run.
     */
    private fun landing(
        controller: ActivityController<BaseActivity> = Robolectric.buildActivity(BaseActivity::class.java),
        isFirst: (Any?) -> Boolean = { it is StartFragmentLogin }
    ): Activity {
        TestBackend.start()
        // The marker is written first, and its absence below is taken as the sign that the landing
        // page's reset has run.
        val marker = context.getSharedPreferences("PROFILE_LOADED", Context.MODE_PRIVATE)
        // commit() writes synchronously, so the marker is present before the activity starts.
        marker.edit().putBoolean("landing", true).commit()
        activities.add(controller)
        // setup() moves the activity through create, start and resume until it is visible.
        val activity = controller.setup().get()
        until("the landing page") { isFirst(current()) && !marker.contains("landing") }
        return activity
    }

    /**
     * Null while BaseActivity.manager is unset, and the predicates handle that case.
     */
    private fun current(): Any? = BaseActivity.manager?.getCurrentFragment()

    /** Clicks a view of the current screen and waits for the screen it opens. */
    private fun openFrom(id: Int, isScreen: (Any?) -> Boolean): Fragment {
        (current() as Fragment).requireView().findViewById<View>(id).performClick()
        // The resource entry name of the clicked view names the wait in its description.
        until("the screen opened by ${context.resources.getResourceEntryName(id)}") { isScreen(current()) }
        return current() as Fragment
    }

    private fun type(screen: Fragment, id: Int, text: String) {
        // The form fields are custom views, so the text goes into their inner editText.
        screen.requireView().findViewById<CustomEditTextWithErrorIcon>(id).editText.setText(text)
    }

    /**
     * True only when the field has an error_text child and that child is visible.
     */
    private fun errorShown(screen: Fragment, id: Int): Boolean =
        screen.requireView().findViewById<View>(id).findViewById<View>(R.id.error_text)?.visibility == View.VISIBLE

    private fun isShown(activity: Activity, screen: Class<out Fragment>): Boolean =
        (activity as BaseActivity).supportFragmentManager.findFragmentByTag(screen.canonicalName) != null

    /** Mobile login with an Iraqi number: the landing page's "start", the number, "send". */
    private fun sendSmsCode(phone: String) {
        // The mobile screen is reused when an earlier step has already opened it.
        if (current() !is LogInWithMobileFragment) openFrom(R.id.start) { it is LogInWithMobileFragment }
        val mobile = current() as Fragment
        mobile.requireView().findViewById<CountryCodePicker>(R.id.phone_picker).setCountryForNameCode("IQ")
        type(mobile, R.id.phoneNo, phone)
        mobile.requireView().findViewById<View>(R.id.tv_log_in).performClick()
        until("the code screen") { current() is VerficationCodeFragment }
    }

    private fun enterCode(code: String) {
        val screen = current() as Fragment
        val pins = screen.requireView().findViewById<Pinview>(R.id.pinview)
        // One character goes into each child EditText of the Pinview, so the code needs at least
        // as many characters as there are boxes, or code[i] throws.
        for (i in 0 until pins.childCount) (pins.getChildAt(i) as EditText).setText(code[i].toString())
        screen.requireView().findViewById<View>(R.id.confirmation_code).performClick()
    }

    /** Whether a text (an alert banner or a field's error) is on the activity's window. */
    private fun shows(activity: Activity, text: String): Boolean = texts(activity.window.decorView).any { it == text }

    /**
     * Views that are not visible are skipped together with all their children, so hidden text
     * never counts.
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        // Subclasses such as EditText and Button also count, through their text.
        view is TextView -> listOf(view.text.toString())
        else -> emptyList()
    }

    /**
     * Runs only the tasks that are due now, without moving the clock forward.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the main looper (the clock 100 ms a turn) until [value] gives a non-null, non-false answer. */
    private fun <T> until(what: String, value: () -> T?): T {
        var result: T? = null
        // Each turn moves the looper clock forward 100 ms, runs the due tasks and then evaluates
        // value.
        TestBackend.waitFor(what) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS)
            result = value()
            // Null and false both mean not ready, so a Boolean check and a lookup can share this
            // helper.
            result != null && result != false
        }
        // Returns the value from the last turn.
        return result!!
    }

    companion object {
        /**
         * The one password used by every account created here. The reset test checks that it stops
         * working.
         */
        private const val PASSWORD = "secret123"
    }
}
