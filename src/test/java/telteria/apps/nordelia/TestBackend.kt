package telteria.apps.nordelia

import android.content.ContentProvider
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer
import com.google.firebase.dynamiclinks.internal.DynamicLinkData
import net.telteria.nordelia.networking.Interface.ApiService
import net.telteria.nordelia.networking.Requestes.LoginParams
import nordelia.telteria.net.service.store.init.InitApi
import okhttp3.OkHttpClient
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import telteria.apps.nordelia.utils.SharedPreferencesUtils
import telteria.apps.nordelia.utils.retrofit.ConnectionRefresh
import telteria.apps.nordelia.view.BaseActivity
import org.robolectric.Shadows.shadowOf
import stubserver.ApiServer

/** The stand-in API server, started once per test JVM on a free port, and the app pointed at it. */
object TestBackend {
    val server: ApiServer by lazy {
        ApiServer.start(0).also { System.setProperty("nordelia.api.url", "http://localhost:${it.port()}/") }
    }

    /**
     * The stand-in server, and what Android does at process start that Robolectric leaves out:
     * creating the content providers of the manifest (Firebase's and Facebook's initialise there).
     */
    fun start(): ApiServer {
        val context = ApplicationProvider.getApplicationContext<Context>()
        val info = context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_PROVIDERS)
        for (provider in info.providers.orEmpty()) {
            Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider::class.java)).create(provider)
        }
        // A new process renews no session yet; an earlier test's renewal may have lost its answer
        // when Robolectric cleared the main looper.
        ConnectionRefresh::class.java.getDeclaredField("renewing").apply { isAccessible = true }.setBoolean(null, false)
        (ConnectionRefresh::class.java.getDeclaredField("waiting").apply { isAccessible = true }.get(null) as MutableList<*>).clear()
        return server
    }

    /**
     * A stored login, as LoginViewModel leaves it: the tokens the server issues for these
     * credentials, saved in the app's user (demo@example.com / secret123 is in the server's seed).
     */
    fun storeLogin(email: String = "demo@example.com", password: String = "secret123") {
        val context = ApplicationProvider.getApplicationContext<Context>()
        val api = InitApi.retrofitInstance.create(ApiService::class.java)
        val login = api.login(LoginParams(null, null, email, password, null, null, "")).execute().body()!!
        val user = SharedPreferencesUtils.getUser(context)
        user.email = email
        user.accessToken = login.accessToken
        user.refreshToken = login.refreshToken
        SharedPreferencesUtils.saveUser(context, user)
        SharedPreferencesUtils.saveStringToSharedPreference(context, "PrefFile", "refreshTokenSharedPreference", login.refreshToken)
    }

    /**
     * A dynamic link as it reaches the app: a VIEW intent of a short link, which the manifest gives
     * to BaseActivity, with the DynamicLinkData extra that the Firebase library reads on the device
     * (no server); [payload] is the JSON its deep link carries in the "data" parameter.
     */
    fun dynamicLink(payload: String): Intent {
        val context = ApplicationProvider.getApplicationContext<Context>()
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://links.example/invite")).addCategory(Intent.CATEGORY_BROWSABLE)
        val deepLink = Uri.parse("http://demo.example/").buildUpon().appendQueryParameter("data", payload).build()
        SafeParcelableSerializer.serializeToIntentExtra(DynamicLinkData(null, deepLink.toString(), 0, 0L, null, null),
            intent, "com.google.firebase.dynamiclinks.DYNAMIC_LINK_DATA")
        assertEquals(BaseActivity::class.java.name, context.packageManager.resolveActivity(intent, 0)?.activityInfo?.name)
        return intent
    }

    /**
     * Each test runs like a process of its own: its activities are closed, no screen of an earlier
     * test listens on the EventBus, and no push extras are kept in BaseActivity's companion fields.
     */
    fun freshProcess(activities: List<ActivityController<*>>) {
        activities.forEach { runCatching { it.pause().stop().destroy() } }
        EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
        BaseActivity.id = null
        BaseActivity.notificationType = null
        BaseActivity.activationToken = null
        BaseActivity.userName = null
        BaseActivity.parentId = null
    }

    /** Waits, as a user waits for a screen to settle, until the app has no calls in flight and nothing left to run. */
    fun settle(timeoutMs: Long = 15000) {
        val calls = (InitApi.retrofitInstance.callFactory() as OkHttpClient).dispatcher()
        waitFor("the app's calls", timeoutMs) { calls.runningCallsCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle }
    }

    /** Runs the main looper (where Retrofit delivers its callbacks) until the condition holds. */
    fun waitFor(what: String, timeoutMs: Long = 15000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            Thread.sleep(20)
        }
    }
}
