package telteria.apps.nordelia

import android.app.Activity
import android.content.Context
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.google.gson.Gson
import com.google.gson.JsonElement
import net.telteria.nordelia.networking.Interface.ApiService
import nordelia.telteria.net.service.store.Interface.ResponseInterface
import nordelia.telteria.net.service.store.Requestes.RegisterParamsWithOutPhone
import nordelia.telteria.net.service.store.Requestes.UpdateProfileParams
import nordelia.telteria.net.service.store.TranslationUtils
import nordelia.telteria.net.service.store.init.InitApi
import nordelia.telteria.net.service.store.response.ErrorResponse
import nordelia.telteria.net.service.store.response.UserProfileResponse
import okhttp3.MediaType
import okhttp3.RequestBody
import org.json.JSONStringer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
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
import telteria.apps.nordelia.utils.SharedPreferencesUtils
import telteria.apps.nordelia.utils.retrofit.ConnectionRefresh
import telteria.apps.nordelia.view.BaseActivity
import telteria.apps.nordelia.view.onBoardingPackage.LogIn.LoginViewModel
import telteria.apps.nordelia.view.onBoardingPackage.LogIn.StartFragmentLogin
import java.net.ServerSocket
import java.util.concurrent.TimeUnit

/**
 * The service layer as the app uses it: InitApi's Retrofit, ConnectionRefresh with a
 * ResponseInterface, LoginViewModel, against the stand-in server.
 */
@RunWith(RobolectricTestRunner::class)
class ServiceLayerTest {

    private val context: Context get() = ApplicationProvider.getApplicationContext()
    /**
     * Each BaseActivity built by landing is kept here so freshProcess can pause, stop and destroy
     * it when the test ends.
     */
    private val activities = ArrayList<ActivityController<BaseActivity>>()

    @Before
    @After
    fun freshProcess() = TestBackend.freshProcess(activities)

    @Test
    fun loginStoresTokensThatAuthenticateLaterCalls() {
        val email = newPatient()
        // logIn finishes asynchronously, and the next line waits until an access token appears in
        // the stored user.
        LoginViewModel(landing()).logIn(email, PASSWORD)
        until("stored tokens") { SharedPreferencesUtils.getUser(context).accessToken }
        val user = SharedPreferencesUtils.getUser(context)
        // The refresh token is kept twice, in the user object and in the PrefFile preference, and
        // both copies must agree.
        assertEquals(user.refreshToken, refreshTokenPref())
        assertEquals(email, user.email)

        // No token is passed here. The profile returned for getUser must carry the registered
        // email, showing the call ran as the patient logged in above.
        val outcome = call { getUser() }
        assertEquals(email, (outcome.value as UserProfileResponse).profile.email)
    }

    @Test
    fun rejectedOrExpiredAccessTokenIsRenewedAndTheCallRetried() {
        // Two stale cases: a token the server never issued, and ConnectionRefresh.EXPIRED_TOKEN.
        // Each round registers its own patient, so the rounds share no login.
        for (stale in listOf("not-a-token", ConnectionRefresh.EXPIRED_TOKEN)) {
            val email = newPatient()
            TestBackend.storeLogin(email, PASSWORD)
            val oldRefresh = refreshTokenPref()
            // Only the access token is spoiled. The refresh token saved by storeLogin stays valid,
            // so renewal has something good to send.
            saveAccessToken(stale)

            val outcome = call { getUser() }
            // stale is passed as the assertion message, so a failure names the case that broke.
            assertEquals(stale, email, (outcome.value as UserProfileResponse).profile.email)
            val user = SharedPreferencesUtils.getUser(context)
            assertNotEquals(stale, user.accessToken)
            // Renewal must store a new refresh token rather than keep the old one, with the user's
            // copy and the preference copy equal.
            assertNotEquals(stale, oldRefresh, refreshTokenPref())
            assertEquals(stale, user.refreshToken, refreshTokenPref())
        }
    }

    @Test
    fun rejectedRefreshTokenEndsInTheErrorPath() {
        val email = newPatient()
        TestBackend.storeLogin(email, PASSWORD)
        val user = SharedPreferencesUtils.getUser(context)
        // Both tokens are spoiled, in the user object and in the PrefFile preference, so renewal
        // has nothing valid to send.
        user.accessToken = "not-a-token"
        user.refreshToken = "not-a-refresh-token"
        SharedPreferencesUtils.saveUser(context, user)
        SharedPreferencesUtils.saveStringToSharedPreference(context, "PrefFile", "refreshTokenSharedPreference", "not-a-refresh-token")

        val outcome = call { getUser() }
        // With renewal refused, the 401 arrives at onError as an ErrorResponse, and the stored
        // access token is left unchanged.
        assertEquals(401, (outcome.value as ErrorResponse).status)
        assertEquals("not-a-token", SharedPreferencesUtils.getUser(context).accessToken)
    }

    @Test
    fun wrongPasswordShowsTheErrorAndStoresNoToken() {
        val email = newPatient()
        val activity = landing()
        // The wait passes once the translated error message shows as visible text anywhere in the
        // activity's view tree.
        LoginViewModel(activity).logIn(email, "wrong-password")
        until("the error alert") { shows(activity, TranslationUtils.getErrorTranslation("Invalid username and password combination")) }
        // Neither the user's access token nor the refresh preference is set, so nothing from the
        // failed login was saved.
        assertNull(SharedPreferencesUtils.getUser(context).accessToken)
        assertNull(refreshTokenPref())
    }

    @Test
    fun unreachableServerGivesTheNoInternetError() {
        // The working URL is captured first, since the server's lazy start sets nordelia.api.url,
        // so that the finally block can put it back for later tests.
        val serverUrl = "http://localhost:${TestBackend.start().port()}/"
        // The socket is bound to port 0 and closed at once, which yields a port that was free a
        // moment ago and now has no listener, so connections to it are refused.
        val closedPort = ServerSocket(0).use { it.localPort }
        System.setProperty("nordelia.api.url", "http://127.0.0.1:$closedPort/")
        try {
            val outcome = call { terms() }
            // A refused connection ends in onGeneralError, with the app's no_internet_connection
            // string as the throwable's message.
            assertEquals("onGeneralError", outcome.kind)
            assertEquals(context.getString(R.string.no_internet_connection), (outcome.value as Throwable).message)
        } finally {
            System.setProperty("nordelia.api.url", serverUrl)
        }
    }

    /** The generic requests: a POST of a body to a path, a GET with query values, a profile update's tags. */
    @Test
    fun genericRequestsAreBuiltAndTagsGoOutAsTheirJsonText() {
        val email = newPatient()
        val body = RequestBody.create(MediaType.parse("application/json"), """{"username":"$email","password":"$PASSWORD"}""")
        // Inside the lambda, call(headers, body, path) resolves to ApiService's generic method
        // through the lambda's receiver, not to this class's one-argument helper; it posts the
        // login JSON to the "oauth" path.
        val login = call { call(mapOf("Accept" to "application/json"), body, "oauth") }
        assertEquals("onSuccess", login.kind)
        assertTrue((login.value as JsonElement).asJsonObject.has("access_token"))

        val api = InitApi.retrofitInstance.create(ApiService::class.java)
        // request() only builds the OkHttp request, so the GET can be inspected without being
        // sent.
        val get = api.getDataFromService(mapOf("Accept" to "application/json"), hashMapOf("page" to 2)).request()
        assertEquals("GET /posts?page=2", get.method() + " " + get.url().encodedPath() + "?" + get.url().encodedQuery())

        val tags = JSONStringer().array().`object`().key("name").value("Gender").endObject().endArray()
        // The serialised params are expected to carry tags as a string holding the array's JSON
        // text, not as a nested array.
        val json = Gson().toJsonTree(UpdateProfileParams(email, "Test", "Patient", tags, "")).asJsonObject
        assertEquals("""[{"name":"Gender"}]""", json["tags"].asString)
    }

    // ------------------------------------------------------------------ helpers

    /** Which ResponseInterface method ConnectionRefresh called, with what. */
    private class Outcome<T> : ResponseInterface<T> {
        /**
         * kind stays null until a callback fires, which is what call() polls for. value then holds
         * the response, the ErrorResponse or the Throwable.
         */
        var kind: String? = null
        var value: Any? = null
        override fun onSuccess(response: T) = done("onSuccess", response)
        override fun onError(error: ErrorResponse) = done("onError", error)
        override fun onGeneralError(error: Throwable) = done("onGeneralError", error)
        override fun onOtherError(error: Throwable) = done("onOtherError", error)
        private fun done(kind: String, value: Any?) {
            this.kind = kind
            this.value = value
        }
    }

    /** One call through ConnectionRefresh (token renewal on), waited for. */
    private fun <T> call(make: ApiService.() -> retrofit2.Call<T>): Outcome<T> {
        val outcome = Outcome<T>()
        // The Retrofit call is created unsent and handed to ConnectionRefresh, which reports back
        // only through outcome.
        ConnectionRefresh(context).connectionWithRefresh(outcome, InitApi.getRetrofitInstance().create(ApiService::class.java).make())
        until("the call's outcome") { outcome.kind }
        return outcome
    }

    private fun newPatient(): String {
        // The nanoTime in the email keeps each registration distinct, because the server rejects a
        // second account with the same email.
        TestBackend.start()
        val email = "s${System.nanoTime()}@example.com"
        val api = InitApi.retrofitInstance.create(ApiService::class.java)
        // execute() runs synchronously, so the account exists before the caller logs in, and a
        // refused registration fails the test here.
        assertTrue(api.registerWithOutPhone(RegisterParamsWithOutPhone(email, email, "Test", "Patient", PASSWORD)).execute().isSuccessful)
        return email
    }

    private fun saveAccessToken(token: String) {
        // Reads the stored user, replaces only its access token and writes the user back, leaving
        // both refresh token copies in place.
        val user = SharedPreferencesUtils.getUser(context)
        user.accessToken = token
        SharedPreferencesUtils.saveUser(context, user)
    }

    /**
     * Read straight from PrefFile rather than through the user object, so the tests check that
     * copy on its own. The result is null when the key is absent.
     */
    private fun refreshTokenPref() =
        context.getSharedPreferences("PrefFile", Context.MODE_PRIVATE).getString("refreshTokenSharedPreference", null)

    /** BaseActivity on its landing page, after the page's background reset of the stored user. */
    private fun landing(): Activity {
        TestBackend.start()
        val marker = context.getSharedPreferences("PROFILE_LOADED", Context.MODE_PRIVATE)
        marker.edit().putBoolean("landing", true).commit()
        // The controller is recorded before setup, so freshProcess can still destroy it if setup
        // throws.
        val activity = Robolectric.buildActivity(BaseActivity::class.java).also { activities.add(it) }.setup().get()
        // The wait ends only when StartFragmentLogin is current and the "landing" key has been
        // removed from the marker preferences, which this helper takes as the reset having run.
        until("the landing page") { BaseActivity.manager?.getCurrentFragment() is StartFragmentLogin && !marker.contains("landing") }
        return activity
    }

    /**
     * A view's text must equal the message exactly; partial matches don't count.
     */
    private fun shows(activity: Activity, text: String): Boolean = texts(activity.window.decorView).any { it == text }

    /**
     * Walks the tree depth-first. A view that isn't VISIBLE is skipped together with all its
     * children, so hidden text never matches.
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView -> listOf(view.text.toString())
        else -> emptyList()
    }

    private fun <T> until(what: String, value: () -> T?): T {
        var result: T? = null
        TestBackend.waitFor(what) {
            // On each poll the main looper's clock advances 100 ms on top of waitFor's own idle,
            // so delayed posts come due. false counts as not ready, so Boolean conditions work as
            // well.
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS)
            result = value()
            result != null && result != false
        }
        // waitFor throws on timeout, so reaching this line means result held a non-null value.
        return result!!
    }

    companion object {
        /**
         * The password of every registered patient, the same value storeLogin uses by default.
         */
        private const val PASSWORD = "secret123"
    }
}
