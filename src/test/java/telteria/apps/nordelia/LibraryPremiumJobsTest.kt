/*
 * Runs the library tab and premium flows end to end against TestBackend. Each test registers a new
 * user through the app's own ApiService, then either signs in through LoginViewModel or stores the
 * login and starts BaseActivity. Screens are reached by real taps and checked through
 * BaseActivity.manager's current fragment or through the last shown fragment of a type. await and
 * until step the main looper 50 ms at a time inside TestBackend.waitFor. Server-side state
 * (premium categories, read flags, SMS codes, carrier confirmation) is read back through the API
 * and TestBackend.server. One activity controller is shared by the helpers, reset state comes from
 * @Before, and the activity is torn down in @After.
 */
package telteria.apps.nordelia

import android.content.pm.ActivityInfo
import android.media.AudioManager
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import com.goodiebag.pinview.Pinview
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.material.tabs.TabLayout
import net.telteria.nordelia.networking.Interface.ApiService
import nordelia.telteria.net.service.store.Requestes.RegisterParams
import nordelia.telteria.net.service.store.init.InitApi
import okhttp3.MediaType
import okhttp3.RequestBody
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import telteria.apps.nordelia.utils.videoUtils.AdModel
import telteria.apps.nordelia.view.BaseActivity
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.channels.ChannelsView
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.channels.ChannelsViewModel
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.home.HomeScreenView
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.home.TapEvent
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainStore.StoreMainView2
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainStore.ZainVerificationFragment
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.posts.ArticleFragment
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.posts.VideoPlayerFragment
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.surgeries.SurgeryView
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.surgeries.SurgeryViewModel
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.surgeriesChapters.ChaptersView
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.surgeriesChapters.TopicView
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.upgradeToPrimuime.UpgradeToPremiumView
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.video.VideoFragmentView
import telteria.apps.nordelia.view.onBoardingPackage.LogIn.LoginViewModel
import java.io.File
import java.util.UUID
import java.util.concurrent.TimeUnit

/**
 * The library tab and premium through BaseActivity against the stand-in
 * server. Each test signs in a new user. Google Play cannot be reached here and the carrier charges
 * nothing, so a user becomes paid only through the carrier (Zain) OTP flow after the test itself
 * confirmed the charge on the server.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class LibraryPremiumJobsTest {

    /**
     * The email is also sent as the user name when registering.
     */
    private class Account(val email: String, val phone: String)

    /**
     * Set by signIn or startApp; app dereferences it with !!, so any helper that touches app fails
     * if neither has run yet.
     */
    private var started: ActivityController<BaseActivity>? = null
    private val app: BaseActivity get() = started!!.get()

    /**
     * Built from InitApi.retrofitInstance on every access, so the test's own requests go through
     * the same client setup as the app's.
     */
    private val api: ApiService get() = InitApi.retrofitInstance.create(ApiService::class.java)

    /**
     * Null while BaseActivity.manager is unset; the as? casts on it then yield null and await
     * keeps polling.
     */
    private val current get() = BaseActivity.manager?.getCurrentFragment()

    @Before
    fun freshProcess() {
        // the app's statics outlive a Robolectric test; a new process starts unpaid
        TelteriaApplication.isPaid = false
    }

    @After
    fun closeApp() {
        // its screens leave the (process-wide) EventBus only when stopped
        started?.pause()?.stop()?.destroy()
    }

    @Test
    fun libraryHomeWelcomesOnceAndOffersPlayStoreToStoreUsers() {
        TestBackend.start()
        signIn(newAccount(zain = false))

        // openLibrary returns only a fragment that already has a view, so requireView cannot throw
        // here.
        val library = openLibrary().requireView()
        // single() fails if no welcome dialog was shown or if more than one was shown.
        val welcome = welcomes().single()
        assertTrue(welcome.isShowing)
        assertEquals(View.VISIBLE, library.findViewById<View>(R.id.payment).visibility)
        assertEquals(View.VISIBLE, library.findViewById<View>(R.id.onlyPlayStoreCard).visibility)
        assertEquals(View.GONE, library.findViewById<View>(R.id.zain_rel).visibility)
        until("no premium header") { app.findViewById<View>(R.id.headerLayout).visibility == View.GONE }

        // Posts a TapEvent on the default EventBus; the await accepts only a StoreMainView2 whose
        // root view differs from the first one, that is, a rebuilt screen, and the welcome list
        // must be unchanged afterwards.
        EventBus.getDefault().post(TapEvent(tapPostion = 2))
        val again = await("the library again") { shown<StoreMainView2>()?.takeIf { it.requireView() !== library } }
        assertEquals("the welcome shows only once", listOf(welcome), welcomes())

        again.requireView().findViewById<View>(R.id.onlyPlayStoreCard).performClick()
        val upgrade = await("the upgrade screen") { current as? UpgradeToPremiumView }.requireView()
        assertEquals(View.VISIBLE, upgrade.findViewById<View>(R.id.googlePlayDetailsSection).visibility)
        assertEquals(View.GONE, upgrade.findViewById<View>(R.id.zain_duration1).visibility)
    }

    @Test
    fun surgeriesFromServerOpenTheirChapters() {
        TestBackend.start()
        signIn(newAccount())

        openLibrary().requireView().findViewById<View>(R.id.serguryCell).performClick()
        val surgeries = await("the surgeries from the server") {
            // Passes only once the ViewModel holds a result with isOffline false; a null value or
            // an offline result keeps the wait going.
            shown<SurgeryView>()?.takeIf { ViewModelProvider(it).get(SurgeryViewModel::class.java).apiResult.value?.isOffline == false }
        }
        click(surgeries.requireView(), "Knee replacement")
        val chapters = await("the chapters") { current as? ChaptersView }
        assertEquals("Knee replacement", chapters.requireView().findViewById<TextView>(R.id.txt_title).text.toString())
    }

    @Test
    fun chronicDiseaseChannelsFromServerOpenTheirChapters() {
        TestBackend.start()
        signIn(newAccount())

        openLibrary().requireView().findViewById<View>(R.id.channelCell).performClick()
        val channels = await("the channels from the server") {
            shown<ChannelsView>()?.takeIf { ViewModelProvider(it).get(ChannelsViewModel::class.java).apiResult.value?.isOffline == false }
        }
        click(channels.requireView(), "Living with diabetes")
        val chapters = await("the chapters") { current as? ChaptersView }
        assertEquals("Living with diabetes", chapters.requireView().findViewById<TextView>(R.id.txt_title).text.toString())
    }

    @Test
    fun chaptersListWithTrailerThatPlaysAndIsMarkedRead() {
        TestBackend.start()
        signIn(newAccount())

        val chapters = openChapters()
        val view = chapters.requireView()
        assertTrue(texts(view).containsAll(listOf("Before the surgery", "After the surgery")))
        // Formats the all_topics string with "2", the number of chapters the server returns for
        // this surgery.
        assertEquals(String.format(chapters.getString(R.string.all_topics), "2"), view.findViewById<TextView>(R.id.topics).text.toString())

        view.findViewById<View>(R.id.play_button).performClick()
        val player = await("the trailer player") { current as? VideoPlayerFragment }
        // The video fragment is a child of the player fragment, so it is looked up in the player's
        // childFragmentManager after the player itself appears.
        val video = await("the video") { player.childFragmentManager.fragments.filterIsInstance<VideoFragmentView>().firstOrNull() }
        assertEquals("http://localhost/media/13.mp4", video.requireArguments().getString("videoUrl"))
        // A missing adsList argument reads back as null.
        assertNull("a trailer has no intro/outro clips", video.requireArguments().getSerializable("adsList"))
        // The read flag is polled on the server, because the app sets it through its own request
        // at some point after playback begins.
        until("the trailer marked read") { isReadOnServer("501") }
    }

    @Test
    fun unpaidUserMeetsTheLockOnTopicVideos() {
        TestBackend.start()
        signIn(newAccount())

        val topic = openTopic()
        val view = topic.requireView()
        // Unpaid users see the lock, with the play button and action row hidden.
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.lock).visibility)
        assertEquals(View.GONE, view.findViewById<View>(R.id.play_button).visibility)
        assertEquals(View.GONE, view.findViewById<View>(R.id.actionLayout).visibility)

        view.findViewById<View>(R.id.lock).performClick()
        val upgrade = await("the upgrade screen") { current as? UpgradeToPremiumView }
        assertEquals(View.VISIBLE, upgrade.requireView().findViewById<View>(R.id.googlePlayDetailsSection).visibility)
        // Back must return to the same topic instance, not a recreated one.
        app.onBackPressed()
        until("back on the topic") { current === topic }

        click(view, "Preparing your home")
        await("the upgrade screen from a video") { current as? UpgradeToPremiumView }
        // A tapped video row goes straight to the upgrade screen, so no player fragment was ever
        // shown.
        assertNull(shown<VideoPlayerFragment>())
    }

    @Test
    fun anArticleInALibraryTopicOpensAsAnArticleAndIsMarkedRead() {
        startPaid()

        click(openTopic().requireView(), "Questions for your surgeon")
        val article = await("the article") { current as? ArticleFragment }.requireView()
        // The article's texts are trimmed before comparing because surrounding whitespace in them
        // is ignored.
        assertTrue(texts(article).map { it.trim() }.containsAll(listOf("Questions for your surgeon", "Ask about recovery time.")))
        until("the article marked read") { isReadOnServer("302") }
    }

    @Test
    fun libraryVideoPlaysWithIntroOutroClipsPausesMutesAndCloses() {
        startPaid()

        val topic = openTopic().requireView()
        click(topic, "Preparing your home")
        // Tapping a row first loads that video into the topic header; only then does play_button
        // play it.
        until("the video in the header") { topic.findViewById<TextView>(R.id.articleTitle).text.toString() == "Preparing your home" }
        topic.findViewById<View>(R.id.play_button).performClick()
        val screen = await("the player") { current as? VideoPlayerFragment }
        val video = await("the video") { screen.childFragmentManager.fragments.filterIsInstance<VideoFragmentView>().firstOrNull() }
        val player = video.requireView().findViewById<PlayerView>(R.id.player_view).player!!
        // Ready and playWhenReady together mean playback is actually running.
        until("playing") { player.playbackState == Player.STATE_READY && player.playWhenReady }
        assertEquals("http://localhost/media/8.mp4", video.requireArguments().getString("videoUrl"))
        @Suppress("UNCHECKED_CAST")
        val clips = video.requireArguments().getSerializable("adsList") as ArrayList<AdModel>
        val intro = File(app.filesDir, "content_intro.mp4")
        val outro = File(app.filesDir, "content_outro.mp4")
        // The intro and outro clips are local files in filesDir, placed at 0 % and 100 % of the
        // source video, and both must be non-empty.
        assertEquals(listOf(Uri.fromFile(intro), Uri.fromFile(outro)), clips.map { it.adsUri })
        assertEquals(listOf(0.0, 100.0), clips.map { it.positionPercentageFromTheSourceVideo })
        assertTrue(intro.length() > 0 && outro.length() > 0)
        // The orientation is unlocked to full sensor during playback and must return to portrait
        // once the player closes.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR, app.requestedOrientation)

        val playButton = video.requireView().findViewById<View>(R.id.playButton)
        // The same playButton toggles playWhenReady off and back on.
        playButton.performClick()
        assertFalse(player.playWhenReady)
        playButton.performClick()
        assertTrue(player.playWhenReady)

        val audio = app.getSystemService(AudioManager::class.java)
        screen.requireView().findViewById<View>(R.id.soundIcon).performClick()
        // The sound icon toggles the mute state of the music stream on AudioManager; two taps
        // restore the original state.
        assertTrue(audio.isStreamMute(AudioManager.STREAM_MUSIC))
        screen.requireView().findViewById<View>(R.id.soundIcon).performClick()
        assertFalse(audio.isStreamMute(AudioManager.STREAM_MUSIC))

        screen.requireView().findViewById<View>(R.id.close_video_button).performClick()
        // Closing pops the player: the topic is current again with no player shown, and the player
        // has been released to STATE_IDLE.
        until("the player closed") { current is TopicView && shown<VideoPlayerFragment>() == null }
        assertEquals(Player.STATE_IDLE, player.playbackState)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, app.requestedOrientation)
    }

    @Test
    fun playStoreUpgradeCannotCompleteSoTheUserStaysLocked() {
        TestBackend.start()
        signIn(newAccount())
        // Waits until the billing manager exists and the start-up check has written isPaid to
        // prefs, so the assertions below do not run before that check has finished.
        until("the start-up premium check") {
            app.billingManager != null && app.getSharedPreferences("NordeliaPrefs", 0).contains("isPaid")
        }

        val topic = openTopic()
        topic.requireView().findViewById<View>(R.id.lock).performClick()
        val upgrade = await("the upgrade screen") { current as? UpgradeToPremiumView }
        upgrade.requireView().findViewById<View>(R.id.upgrade_to_premium).performClick()
        // Two seconds of virtual time pass with no billing answer: the upgrade screen stays, the
        // user stays unpaid and the server holds no premium entry.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS)

        assertSame(upgrade, current)
        assertFalse(TelteriaApplication.isPaid)
        assertTrue(premiumOnServer().isEmpty())
        app.onBackPressed()
        until("back on the topic") { current === topic }
        assertEquals(View.VISIBLE, topic.requireView().findViewById<View>(R.id.lock).visibility)
    }

    // The carrier can't charge here, so the right code leaves the user unpaid
    @Test
    fun carrierOtpSubscriptionStaysUnpaidWhileTheCarrierHasNotConfirmed() {
        TestBackend.start()
        val account = newAccount(zain = true)
        signIn(account)

        val library = openLibrary().requireView()
        assertEquals(View.VISIBLE, library.findViewById<View>(R.id.zain_rel).visibility)
        assertEquals(View.VISIBLE, library.findViewById<View>(R.id.google_rel).visibility)
        assertEquals(View.GONE, library.findViewById<View>(R.id.onlyPlayStoreCard).visibility)
        until("the premium header") { app.findViewById<View>(R.id.headerLayout).visibility == View.VISIBLE }

        val verification = openCarrierCode(library)
        val code = TestBackend.server.lastSmsCode(account.phone)!!
        // A surely wrong code is the right one plus one, wrapped at 10000 and zero-padded to four
        // digits: "0420" becomes "0421" and "9999" becomes "0000".
        enterCode(verification, String.format("%04d", (code.toInt() + 1) % 10000))
        verification.findViewById<View>(R.id.confirmation_code).performClick()
        // The alert text is matched literally among the visible texts under the activity's decor
        // view.
        until("the wrong-code alert") { "رمز التأكيد غير صحيح" in texts(app.window.decorView) }

        enterCode(verification, code)
        verification.findViewById<View>(R.id.confirmation_code).performClick()
        until("the confirming alert") { "جاري تأكيد عملية الاشتراك" in texts(app.window.decorView) }
        assertFalse(TelteriaApplication.isPaid)
        assertTrue(premiumOnServer().isEmpty())

        // Two backs are needed: the first leaves the code screen, the second leaves the package
        // screen, which brings Home back.
        app.onBackPressed()
        app.onBackPressed()
        until("back in the library") { current is HomeScreenView }
        assertEquals(View.VISIBLE, openTopic().requireView().findViewById<View>(R.id.lock).visibility)
    }

    // Paid through the carrier, behind the test's own confirmation of the charge
    @Test
    fun carrierOtpSubscriptionMakesTheUserPaidOnceTheCarrierConfirms() {
        TestBackend.start()
        val account = newAccount(zain = true)
        signIn(account)
        // Because the charge is confirmed before the code is sent, entering the right code ends in
        // a paid user.
        TestBackend.server.confirmCarrierCharge(account.phone)

        val library = openLibrary().requireView()
        val verification = openCarrierCode(library)
        enterCode(verification, TestBackend.server.lastSmsCode(account.phone)!!)
        verification.findViewById<View>(R.id.confirmation_code).performClick()
        // Both conditions are required together: the user is paid and Home is current again.
        until("paid, back in the library") { TelteriaApplication.isPaid && current is HomeScreenView }
        until("the offers hidden") {
            library.findViewById<View>(R.id.payment).visibility == View.GONE &&
                app.findViewById<View>(R.id.headerLayout).visibility == View.GONE
        }
        // Exactly one premium category entry exists on the server after the carrier subscription.
        assertEquals(1, premiumOnServer().size)
    }

    @Test
    fun carrierPremiumIsSyncedOnStartAndKeptOffline() {
        TestBackend.start()
        val account = newAccount(zain = true)
        TestBackend.storeLogin(account.email, PASSWORD)
        // Subscribing before the app starts means the start-up sync finds the subscription already
        // on the server.
        subscribeThroughCarrier(account)

        startApp()
        until("the premium status") { TelteriaApplication.isPaid }
        assertEquals(View.GONE, openLibrary().requireView().findViewById<View>(R.id.payment).visibility)
        val topic = openTopic().requireView()
        assertEquals(View.GONE, topic.findViewById<View>(R.id.lock).visibility)
        assertEquals(View.VISIBLE, topic.findViewById<View>(R.id.play_button).visibility)

        // the next start cannot reach the server: the subscription cached by this one still counts
        closeApp()
        // The static is cleared so that only the cached state can make the next start paid.
        TelteriaApplication.isPaid = false
        val serverUrl = System.getProperty("nordelia.api.url")
        // Nothing normally listens on localhost port 1, so every request the next start makes
        // fails; finally restores the server URL for the tests that follow.
        System.setProperty("nordelia.api.url", "http://localhost:1/")
        try {
            startApp()
            until("the cached premium status") { TelteriaApplication.isPaid }
        } finally {
            System.setProperty("nordelia.api.url", serverUrl)
        }
    }

    // ------------------------------------------------------------------ helpers

    /** A new patient on the server; carrier users get a Zain Iraq number and that payment source. */
    private fun newAccount(zain: Boolean = false): Account {
        // Seven random digits follow a prefix; carrier accounts get one prefix and the other
        // accounts another, each with its matching payment source.
        val digits = (1..7).map { (0..9).random() }.joinToString("")
        val account = Account("lib-${UUID.randomUUID()}@example.com", (if (zain) "+96478" else "+96477") + digits)
        // The email is sent in both of the first two fields.
        val made = api.register(RegisterParams(account.email, account.email, "Test", "User", PASSWORD, account.phone,
            if (zain) "zain-iraq" else "android")).execute()
        assertTrue("register: ${made.code()}", made.isSuccessful)
        return account
    }

    /** The app started signed out, signed in as the login screen does it, until Home shows. */
    private fun signIn(account: Account) {
        started = Robolectric.buildActivity(BaseActivity::class.java).setup()
        // Advances the clock past the start-up delays before the login runs.
        shadowOf(Looper.getMainLooper()).idleFor(1100, TimeUnit.MILLISECONDS)
        // Logs in through the same view model the login screen uses, on the running activity.
        LoginViewModel(app).logIn(account.email, PASSWORD)
        until("home") { current is HomeScreenView }
    }

    /** The app started with the stored login, until Home shows. */
    private fun startApp() {
        started = Robolectric.buildActivity(BaseActivity::class.java).setup()
        until("home") { current is HomeScreenView }
    }

    /** A new user made paid through the carrier (the test confirming the charge), the app started with their login. */
    private fun startPaid() {
        TestBackend.start()
        val account = newAccount()
        TestBackend.storeLogin(account.email, PASSWORD)
        subscribeThroughCarrier(account)
        startApp()
        until("the premium status") { TelteriaApplication.isPaid }
    }

    /** The carrier OTP subscription, as its screens send it, for the stored user, the charge confirmed by the test. */
    private fun subscribeThroughCarrier(account: Account) {
        TestBackend.server.confirmCarrierCharge(account.phone)
        // A "success" message is required; !! fails the test if the response has no body.
        assertEquals("success", api.sendVerificationOTPZain().execute().body()!!.message)
        // The code the server sent for this phone is read back through TestBackend.server and
        // submitted unchanged.
        val code = TestBackend.server.lastSmsCode(account.phone)!!
        val text = MediaType.parse("text/plain")
        // Both values are sent as text/plain request-body parts.
        assertTrue(api.subscribeToZainCarier(RequestBody.create(text, "7"), RequestBody.create(text, code)).execute().isSuccessful)
    }

    /**
     * Asks the server for the premium entries in one category; orEmpty turns a missing list into
     * an empty one.
     */
    private fun premiumOnServer() =
        api.getAppSubscribe2category("category_id", "and", "equalTo", "9340").execute().body()!!
            .subscribedCategories?.subscribedCategories.orEmpty()

    private fun isReadOnServer(contentId: String) =
        api.getTrialVideo(contentId).execute().body()!!.string().replace(" ", "").contains("\"is_read\":1")

    private fun openLibrary(): StoreMainView2 {
        // The library is the tab at index 2; !! fails the test if there are fewer tabs.
        app.findViewById<TabLayout>(R.id.home_screen_tl_tabs).getTabAt(2)!!.select()
        return await("the library") { shown<StoreMainView2>() }
    }

    /** Library -> surgeries -> "Knee replacement", until its chapters and trailer are shown. */
    private fun openChapters(): ChaptersView {
        openLibrary().requireView().findViewById<View>(R.id.serguryCell).performClick()
        // Waits until the server's list is rendered, then taps the entry by its text.
        click(await("the surgeries") { shown<SurgeryView>()?.view?.takeIf { "Knee replacement" in texts(it) } }, "Knee replacement")
        return await("the chapters and trailer") {
            (current as? ChaptersView)?.takeIf { texts(it.requireView()).containsAll(listOf("Before the surgery", "Knee replacement in three minutes")) }
        }
    }

    /** ... -> chapter "Before the surgery", until its videos are listed. */
    private fun openTopic(): TopicView {
        click(openChapters().requireView(), "Before the surgery")
        return await("the topic videos") { (current as? TopicView)?.takeIf { "Preparing your home" in texts(it.requireView()) } }
    }

    /** Library -> carrier card -> the first package, until its code screen shows. */
    private fun openCarrierCode(library: View): View {
        library.findViewById<View>(R.id.zain_rel).performClick()
        val upgrade = await("the carrier packages") {
            (current as? UpgradeToPremiumView)?.view?.takeIf { it.findViewById<TextView>(R.id.txt_price1).text.isNotEmpty() }
        }
        assertEquals("IQD 250", upgrade.findViewById<TextView>(R.id.txt_price1).text.toString())
        assertEquals("IQD 1500", upgrade.findViewById<TextView>(R.id.txt_price2).text.toString())
        upgrade.findViewById<View>(R.id.zain_duration1).performClick()
        return await("the code screen") { current as? ZainVerificationFragment }.requireView()
    }

    /** The library's first-visit welcome dialogs shown so far. */
    private fun welcomes() = ShadowDialog.getShownDialogs().filter { app.getString(R.string.store_msg) in texts(it.window!!.decorView) }

    private fun enterCode(verification: View, code: String) {
        val pin = verification.findViewById<Pinview>(R.id.pinview)
        // Every box is cleared first so no digit from a previous code survives; a code longer than
        // the number of boxes makes getChildAt return null and the cast throw.
        for (i in 0 until pin.childCount) (pin.getChildAt(i) as EditText).setText("")
        code.forEachIndexed { i, digit -> (pin.getChildAt(i) as EditText).setText(digit.toString()) }
    }

    /** Runs the main looper, the clock moving on, until [find] gives a value. */
    private fun <T : Any> await(what: String, find: () -> T?): T {
        var found: T? = null
        TestBackend.waitFor(what) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS)
            // The result of the last poll is kept, so the value that ended the wait is the one
            // returned.
            found = find()
            found != null
        }
        return found!!
    }

    private fun until(what: String, condition: () -> Boolean) {
        // Maps true to a non-null value and false to null, so await can drive a plain condition.
        await(what) { if (condition()) true else null }
    }

    /** The last added fragment of this type that is on screen (itself and its parents not hidden). */
    private inline fun <reified T : Fragment> shown(): T? = onScreen(app.supportFragmentManager).filterIsInstance<T>().lastOrNull()

    /**
     * Walks the tree depth first, parents before their children, so lastOrNull in shown() prefers
     * the most nested and last added match; a hidden parent also excludes its children.
     */
    private fun onScreen(fm: FragmentManager): List<Fragment> =
        fm.fragments.filter { it.isAdded && !it.isHidden && it.view != null }.flatMap { listOf(it) + onScreen(it.childFragmentManager) }

    /**
     * Collects visible text depth first in child order; GONE and INVISIBLE subtrees contribute
     * nothing.
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** Taps the shown text as a user does: the click lands on the nearest view that handles it. */
    private fun click(root: View, text: String) {
        // Finds the first visible TextView whose text equals the given text exactly.
        var target: View? = find(root) { it is TextView && it.text.toString() == text }
        assertNotNull("no \"$text\" on screen", target)
        // Climbs the parent chain to the nearest view with a click listener, the way a touch would
        // fall through to a clickable row.
        while (target != null && !target.hasOnClickListeners()) target = target.parent as? View
        assertNotNull("\"$text\" is not clickable", target)
        target!!.performClick()
    }

    /**
     * Pre-order search that returns the first match and never enters a subtree that is not
     * VISIBLE.
     */
    private fun find(view: View, test: (View) -> Boolean): View? = when {
        view.visibility != View.VISIBLE -> null
        test(view) -> view
        view is ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { find(view.getChildAt(it), test) }.firstOrNull()
        else -> null
    }

    private companion object {
        /**
         * The same password is used both to register and to log in.
         */
        const val PASSWORD = "secret123"
    }
}
