/*
 * These Robolectric tests drive BaseActivity through the home screen's health-center tab, the
 * doctor pages, self-selection, notification and link intents, and incoming pushes. They check
 * what the screens show and also read state back from the server through ApiService. A test
 * usually creates its patient with newPatient, launches with startApp, delivers later intents with
 * open, and uses await to pump the main looper until a condition holds. Every started controller
 * is kept in one list, so open can find the controller that owns an activity and teardown can stop
 * them all. Static fields and EventBus subscribers are cleared around each test, so leftovers from
 * one test do not steer the next.
 */
package telteria.apps.nordelia

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.google.firebase.iid.InstanceIdResult
import com.google.firebase.messaging.RemoteMessage
import net.telteria.nordelia.networking.Interface.ApiService
import nordelia.telteria.net.service.store.Requestes.RegisterParams
import nordelia.telteria.net.service.store.init.InitApi
import nordelia.telteria.net.service.store.models.Subscriptions
import nordelia.telteria.net.service.store.models.SubscriptionsCategory
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import telteria.apps.nordelia.utils.CachingUtils
import telteria.apps.nordelia.utils.SharedPreferencesUtils
import telteria.apps.nordelia.utils.appUtils.FirebaseTokenSuccessListener
import telteria.apps.nordelia.utils.appUtils.GeneralUtils
import telteria.apps.nordelia.utils.firebase.MyFirebaseMessagingService
import telteria.apps.nordelia.view.BaseActivity
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.home.HomeScreenView
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHealthCenter.HealthCenterMainView
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHealthCenter.healthCenterDetails.AlsoFromYourDoctorFragment
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHealthCenter.healthCenterDetails.DescribeForYouFragment
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHealthCenter.healthCenterDetails.HealthCenterDetailsView
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHealthCenter.healthCenterDetails.TopicDetailesFragment
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHealthCenter.healthCenterDetails.selfSelection.SelfSelectCategoryFragment
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHome.HomeMainView
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.posts.ArticleFragment
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.posts.VideoPlayerFragment
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.surgeriesChapters.TopicViewHealthCenter
import telteria.apps.nordelia.view.onBoardingPackage.LogIn.StartFragmentLogin
import java.util.concurrent.TimeUnit
import kotlin.random.Random

/**
 * Health-center tab and push notifications / device token, driven through
 * BaseActivity and its screens against the stand-in server. Seed: doctor 1 (self-enrollment 3,
 * offers surgery 9344 → topics 9345/9346 and channel 9512 → 9513/9514, posts 201 article and 202
 * broadcast), doctor 2 (self-enrollment 2, offers 9512). Every test uses a new Iraqi patient.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class HealthCenterJobsTest {

    /**
     * Holds every controller this class starts, from startApp and from direct builds. open() looks
     * up the controller for a given activity here, and closeActivities pauses and stops each one.
     */
    private val controllers = ArrayList<ActivityController<BaseActivity>>()
    /**
     * The custom getter builds a new ApiService from InitApi.retrofitInstance on every access.
     * Tests use it to query server state directly, without going through any screen.
     */
    private val api get() = InitApi.retrofitInstance.create(ApiService::class.java)

    @Before
    fun resetProcessState() {
        // Resets static flags first, so a new BaseActivity does not start with notification or
        // premium data left by an earlier test.
        clearStatics()
        // Screens of earlier test classes that were never stopped still listen on the bus and would
        // act on this test's notification events (e.g. log in with its activation token first).
        val bus = EventBus.getDefault()
        // Reads the private typesBySubscriber map of EventBus by reflection; its keys are the
        // registered subscriber objects. If that internal field is renamed, the lookup throws and
        // every test in this class fails in setup.
        val subscribers = EventBus::class.java.getDeclaredField("typesBySubscriber").apply { isAccessible = true }.get(bus) as Map<*, *>
        // The keys are copied with toList() because unregister removes entries from this same map.
        // Iterating the live key set while unregistering would fail with a concurrent
        // modification.
        subscribers.keys.toList().forEach { bus.unregister(it) }
    }

    @After
    fun closeActivities() {
        // Answers to calls still in flight would run in the next test, on this test's stopped screens.
        runCatching { TestBackend.settle(3000) }
        // Stopped screens leave the EventBus, so later tests do not reach them.
        controllers.forEach { runCatching { it.pause().stop() } }
        // Clears the statics again, so later test classes do not inherit the pending notification
        // fields this test set.
        clearStatics()
    }

    // ------------------------------------------------------------------ my doctors

    @Test
    fun myDoctorsOpenTheFirstDoctorAndATappedDoctorOpensAgainOnReturn() {
        newPatient()
        val activity = startApp()
        val health = openHealthCenter(activity)

        // This is the doctor list in the tab's root screen. Its order is checked by name, and
        // opening the tab has already opened the first doctor's page (poc id "1").
        val list = health.requireView().findViewById<RecyclerView>(R.id.list_of_doctorContainer)
        assertEquals(listOf("Dr. Layla Hassan", "Dr. Omar Saleh"), texts(list, R.id.txt_name))
        assertEquals("1", doctorPage(activity)!!.doctorContent!!.poc.id)

        // The second row's main_cell opens doctor 2. After that, the root screen's recycleView
        // lists only that doctor.
        list.getChildAt(1).findViewById<View>(R.id.main_cell).performClick()
        await("doctor 2's page") { doctorPage(activity)?.doctorContent?.poc?.id == "2" }
        assertEquals(listOf("Dr. Omar Saleh"), texts(health.requireView().findViewById(R.id.recycleView), R.id.txt_name))

        // Going back to tab 0 and then calling openHealthCenter with "2" is itself the check: the
        // await inside openHealthCenter fails unless doctor 2's page opens again.
        selectTab(0)
        openHealthCenter(activity, "2")
    }

    // ------------------------------------------------------------------ also from your doctor

    @Test
    fun alsoFromYourDoctorListsTheDoctorsPostsWithAnUnreadBadgeAndOpensOne() {
        newPatient()
        val activity = startApp()
        openHealthCenter(activity)
        val page = doctorPage(activity)!!
        // The unread count is kept as a view tag under key R.string.item_tag. It arrives
        // asynchronously, so the test polls until it equals 2.
        await("the unread badge of the doctor's posts") { page.requireView().findViewById<View>(R.id.alsoFromDoctor).getTag(R.string.item_tag) == 2 }

        page.requireView().findViewById<View>(R.id.alsoFromDoctor).performClick()
        // single() makes the test fail if zero or several AlsoFromYourDoctorFragment instances are
        // attached after the click.
        val posts = page.childFragmentManager.fragments.filterIsInstance<AlsoFromYourDoctorFragment>().single()
            .requireView().findViewById<RecyclerView>(R.id.listOfFeedsRecyclerView)
        await("the doctor's posts") { posts.childCount == 2 }
        // Picks the one row whose visible texts include the article title; single() fails if no
        // row or more than one row matches.
        val article = (0 until posts.childCount).map { posts.getChildAt(it) }.single { "Checking your blood sugar" in texts(it) }

        article.findViewById<View>(R.id.root).performClick()
        await("the post") { BaseActivity.manager!!.getCurrentFragment() is ArticleFragment }
        assertTrue(texts(BaseActivity.manager!!.getCurrentFragment()!!.requireView()).contains("Checking your blood sugar"))
    }

    // ------------------------------------------------------------------ described for you

    @Test
    fun describedForYouListsThePrescribedTopicsUnderTheirSeries() {
        // Topic 9345 is subscribed before launch, so the describe-for-you list has exactly one
        // prescribed topic.
        newPatient("9345")
        val activity = startApp()
        openHealthCenter(activity)

        val topics = describeForYou(activity).requireView().findViewById<RecyclerView>(R.id.listOfChannels)
        await("the prescribed topics") { topics.childCount == 1 }
        val row = texts(topics.getChildAt(0))
        // The row's texts are used as the failure message, so a failed check shows what the row
        // actually displayed.
        assertTrue(row.toString(), row.containsAll(listOf("Before the surgery", "Knee replacement")))
        assertFalse("no self-select popup once something is prescribed", selfSelectPopupShown())
    }

    @Test
    fun withNothingPrescribedTheDoctorOffersSelfSelection() {
        newPatient()
        val activity = startApp()
        openHealthCenter(activity)

        val describe = describeForYou(activity).requireView()
        // The self-select entry is shown only after the prescription data loads, so its visibility
        // is polled rather than read once.
        await("the self-select entry") { describe.findViewById<View>(R.id.selfSelectView).visibility == View.VISIBLE }
        assertEquals(View.GONE, describe.findViewById<View>(R.id.no_data).visibility)
        assertTrue(selfSelectPopupShown())
        // The latest dialog is the self-select popup; its window's texts include the name of
        // doctor 1.
        assertTrue(texts(ShadowDialog.getLatestDialog().window!!.decorView).contains("Dr. Layla Hassan"))
    }

    // ------------------------------------------------------------------ prescribed topic

    @Test
    fun aPrescribedTopicPlaysItsVideosWithoutPremiumAndMarksThemRead() {
        newPatient("9345")
        val topic = openPrescribedTopic(startApp())
        // clearStatics set isPaid to false. Asserting it here shows the video plays without
        // premium.
        assertFalse(TelteriaApplication.isPaid)

        assertEquals("Preparing your home", topic.findViewById<TextView>(R.id.article_title).text.toString())
        topic.findViewById<View>(R.id.play_button).performClick()
        await("the player") { BaseActivity.manager!!.getCurrentFragment() is VideoPlayerFragment }
        // Each await iteration makes a synchronous server call, until item 301 reports isRead.
        await("the video marked read") { api.getFeedData("301").execute().body()!!.isRead }
    }

    @Test
    fun anArticleInAPrescribedTopicOpensAsAnArticleAndIsMarkedRead() {
        newPatient("9345")
        val topic = openPrescribedTopic(startApp())

        topicItem(topic, "Questions for your surgeon").performClick()
        await("the article") { BaseActivity.manager!!.getCurrentFragment() is ArticleFragment }
        // Texts are trimmed because the article views can pad their text with whitespace.
        val article = texts(BaseActivity.manager!!.getCurrentFragment()!!.requireView()).map { it.trim() }
        assertTrue(article.toString(), article.containsAll(listOf("Questions for your surgeon", "Ask about recovery time.")))
        await("the article marked read") { api.getFeedData("302").execute().body()!!.isRead }
    }

    // ------------------------------------------------------------------ self-selection

    @Test
    fun selfSelectionFromThePopupSubscribesAnOfferedTopic() {
        newPatient()
        val activity = startApp()
        openHealthCenter(activity)
        await("the self-select popup") { selfSelectPopupShown() }

        // In the popup, the button with id logout_action is the one that leads to the self-select
        // screen, as the next await shows.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.logout_action).performClick()
        val select = awaitSelfSelect(activity)
        // Chooses the surgery branch, then the surgery row, then the topic row. Each clickRow
        // waits for its row to be bound first.
        select.requireView().findViewById<View>(R.id.serguryCell).performClick()
        clickRow(select.requireView(), R.id.listOfFeedsRecyclerView, "Knee replacement", R.id.surgery_container)
        clickRow(select.requireView(), R.id.recyclerViewDataSelect, "Before the surgery", R.id.card_holder)

        // prescribedTopics returns sorted ids, so this comparison does not depend on server order.
        await("the subscription") { prescribedTopics("1") == listOf("9345") }
        val topics = describeForYou(activity).requireView().findViewById<RecyclerView>(R.id.listOfChannels)
        await("the doctor's page reloaded") { topics.childCount == 1 && "Before the surgery" in texts(topics) }
    }

    @Test
    fun selfSelectionStopsAtTheDoctorsLimitAndATapUnselects() {
        // Two topics are subscribed beforehand, so one more selection reaches the limit of three
        // that this test checks.
        newPatient("9345", "9346")
        val activity = startApp()
        openHealthCenter(activity)
        val describe = describeForYou(activity).requireView()
        await("the self-select entry") { describe.findViewById<View>(R.id.selfSelectView).visibility == View.VISIBLE }

        describe.findViewById<View>(R.id.selfSelectView).performClick()
        val select = awaitSelfSelect(activity)
        select.requireView().findViewById<View>(R.id.channelCell).performClick()
        clickRow(select.requireView(), R.id.listOfFeedsRecyclerView, "Living with diabetes", R.id.surgery_container)
        clickRow(select.requireView(), R.id.recyclerViewDataSelect, "Diet basics", R.id.card_holder)
        // 2 pre-subscribed topics plus "Diet basics" give 3.
        await("the third topic") { prescribedTopics("1").size == 3 }

        clickRow(select.requireView(), R.id.recyclerViewDataSelect, "Insulin", R.id.card_holder)
        // The expected text is GeneralUtils' format string for a limit of 3, filled with 3.
        // alertText reads it from the last TextView laid directly over the decor view.
        assertEquals(String.format(GeneralUtils.getSelfSelectionSubjectContErrorTxt(3), 3), alertText(activity))
        // The fourth tap added nothing on the server; the count is still 3.
        assertEquals(3, prescribedTopics("1").size)

        // Tapping a topic that is already selected unsubscribes it, which leaves only the two
        // topics subscribed at setup.
        clickRow(select.requireView(), R.id.recyclerViewDataSelect, "Diet basics", R.id.card_holder)
        await("the topic unselected") { prescribedTopics("1") == listOf("9345", "9346") }
    }

    // ------------------------------------------------------------------ content from a notification

    @Test
    fun aBroadcastNotificationOpensTheDoctorsMessage() {
        newPatient()
        val activity = startApp()

        // The intent goes to the running activity through newIntent, the way a tapped notification
        // reaches a singleTop activity.
        open(activity, notification("broadcast", "1", "202"))
        await("the message") { BaseActivity.manager!!.getCurrentFragment() is TopicDetailesFragment }
        val message = BaseActivity.manager!!.getCurrentFragment()!!.requireView()
        await("its content") { texts(message).contains("Clinic hours") }
        // The doctor name view shows doctor 1's name, which comes from the poc id in the
        // notification.
        assertEquals("Dr. Layla Hassan", message.findViewById<TextView>(R.id.txt_doctorName).text.toString())
    }

    @Test
    fun anArticleNotificationOpensWithItsTitleAndText() {
        newPatient()
        val activity = startApp()

        open(activity, notification("prescribe-content", "1", "201"))
        await("the article") { BaseActivity.manager!!.getCurrentFragment() is TopicDetailesFragment }
        val article = BaseActivity.manager!!.getCurrentFragment()!!.requireView()
        await("its title and text") { texts(article).map { it.trim() }.containsAll(listOf("Checking your blood sugar", "Check before breakfast.")) }
        // The fab stays hidden on content opened from this notification type.
        assertEquals(View.GONE, article.findViewById<View>(R.id.fab).visibility)
    }

    @Test
    fun aSecondNotificationWhileContentIsOpenOpensTheSecondContent() {
        newPatient()
        val activity = startApp()
        open(activity, notification("prescribe-content", "2", "203"))
        await("the first content") { BaseActivity.manager!!.getCurrentFragment() is TopicDetailesFragment }
        // Lets the first content's outstanding calls finish, so their answers do not land after
        // the second intent is delivered.
        TestBackend.settle()

        open(activity, notification("broadcast", "1", "202"))
        // contentShows passes only once the top fragment is the content screen and it shows the
        // second content's text.
        await("the second content") { contentShows("Clinic hours") }
    }

    @Test
    fun aNotificationFromAnUnknownDoctorSaysTheContentIsNotFound() {
        newPatient()
        val activity = startApp()

        // Poc id 99 is not in the seed data, so the app shows the content_not_found dialog instead
        // of opening content.
        open(activity, notification("prescribe-content", "99", "201"))
        await("the not-found alert") { dialogTexts().contains(activity.getString(R.string.content_not_found)) }
        assertFalse(BaseActivity.manager!!.getCurrentFragment() is TopicDetailesFragment)
    }

    @Test
    fun anArticleFromANotificationIsSavedAndASecondTapUnsavesIt() {
        newPatient()
        val activity = startApp()
        open(activity, notification("prescribe-content", "1", "201"))
        await("the article") { contentShows("Checking your blood sugar") }
        val bookmark = BaseActivity.manager!!.getCurrentFragment()!!.requireView().findViewById<ImageView>(R.id.img_bookmark)

        bookmark.performClick()
        // The shadow records which drawable resource was set, so the icon change can be checked
        // without comparing bitmaps.
        await("the saved icon") { shadowOf(bookmark.drawable).createdFromResId == R.drawable.ic_bookmarked }
        assertTrue(api.getFeedData("201").execute().body()!!.isFavoredByMe)
        bookmark.performClick()
        // The second tap toggles the favourite off; the server flag is polled until it turns
        // false.
        await("the favourite removed on the server") { !api.getFeedData("201").execute().body()!!.isFavoredByMe }
    }

    // ------------------------------------------------------------------ push received and opened

    @Test
    fun aPushIsShownAndOpensThePrescribedContentWithItsReleaseTime() {
        newPatient()
        val activity = startApp()
        // The release time is (400·24+2) = 9602 hours before now, that is 9602 × 3,600,000 =
        // 34,567,200,000 ms: a little over 400 days.
        val released = System.currentTimeMillis() - (400 * 24 + 2) * 3600_000L

        push(mapOf("action" to "prescribe-content",
            "data" to """{"content":{"poc_id":"2","release_from":$released,"id":"203","title":"Measuring blood pressure","description":"At home"}}""",
            "notification" to """{"title":"Your doctor wrote","body":"Measuring blood pressure"}"""))
        // single() fails if the service posted no notification or more than one.
        val shown = shadowOf(activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications.single()
        assertEquals("Your doctor wrote", shown.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Measuring blood pressure", shown.extras.getString(Notification.EXTRA_TEXT))

        // savedIntent is the intent the notification's PendingIntent would start. It is delivered
        // to the running activity as a tap would be.
        open(activity, shadowOf(shown.contentIntent).savedIntent)
        await("the content") { BaseActivity.manager!!.getCurrentFragment() is TopicDetailesFragment }
        val content = BaseActivity.manager!!.getCurrentFragment()!!.requireView()
        await("its text") { texts(content).contains("Measuring blood pressure") }
        assertEquals(View.VISIBLE, content.findViewById<View>(R.id.txt_date_bottom).visibility)
        // With a release time this old, the bottom date label is visible and its text starts with
        // the expected prefix.
        assertTrue(content.findViewById<TextView>(R.id.txt_date_bottom).text.startsWith("منذ"))
    }

    @Test
    fun anActivationPushLogsTheInvitedPatientInAndOpensTheDoctor() {
        // The backend is started directly instead of through newPatient, because this patient must
        // not be logged in. register() supplies the activation token the push carries.
        TestBackend.start()
        val (email, activation) = register()
        push(mapOf("action" to "poc-patient-activation",
            "data" to """{"poc_id":"1","username":"$email","activation_token":"$activation"}""",
            "notification" to """{"title":"Welcome","body":"Your doctor invited you"}"""))
        // No activity exists yet, so the notification manager comes from the application context.
        val shown = shadowOf(TelteriaApplication.context!!.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications.single()

        // loggedIn = false skips the wait for Home; logging in happens through the activation
        // intent itself.
        val activity = startApp(shadowOf(shown.contentIntent).savedIntent, loggedIn = false)
        await("the doctor's page") { doctorPage(activity)?.doctorContent?.poc?.id == "1" }
    }

    @Test
    fun anActivationPushForAnotherPatientAsksToChangeTheUser() {
        val email = newPatient()
        val activity = startApp()

        // The username in the intent differs from the logged-in patient's email, which should
        // trigger the change-user question.
        open(activity, Intent(activity, BaseActivity::class.java).putExtra("notificationType", "poc-patient-activation")
            .putExtra("id", "1").putExtra("username", "invited@example.com").putExtra("activationToken", "token-1"))
        await("the change-user question") {
            // The message is filled with the current patient's email first and the invited
            // username second.
            dialogTexts().contains(String.format(activity.getString(R.string.change_user_msg), email, "invited@example.com"))
        }
    }

    @Test
    fun anActivationWithoutAUserNameOpensTheDoctorForTheLoggedInPatient() {
        newPatient()
        val activity = startApp()

        // The activation intent has no username extra, so the logged-in patient stays and only the
        // doctor's page opens.
        open(activity, Intent(activity, BaseActivity::class.java).putExtra("notificationType", "poc-patient-activation").putExtra("id", "2"))
        await("doctor 2's page") { doctorPage(activity)?.doctorContent?.poc?.id == "2" }
    }

    // ------------------------------------------------------------------ notifications and links

    @Test
    fun contentFromANotificationAsksALoggedOutUserToLogIn() {
        TestBackend.start()
        // No patient is logged in here. The controller is still added to the list so teardown
        // stops it.
        val controller = Robolectric.buildActivity(BaseActivity::class.java, notification("prescribe-content", "1", "201")).setup()
        controllers += controller
        await("the login prompt") { dialogTexts().contains(controller.get().getString(R.string.pls_login_to_show_new_content)) }
        assertTrue(BaseActivity.manager!!.getCurrentFragment() is StartFragmentLogin)
    }

    @Test
    fun aContentLinkOpensTheContentForALoggedInUser() {
        newPatient()
        // loggedIn = false only skips the Home wait: the patient is logged in, but the link leads
        // to content instead of Home.
        startApp(loggedIn = false, intent = contentLink("2", "203", "Measuring blood pressure", "At home"))

        await("the content with its text") { contentShows("Measuring blood pressure") }
    }

    @Test
    fun linksReachingTheRunningAppOpenTheirContent() {
        newPatient()
        val activity = startApp()

        open(activity, contentLink("2", "203", "Measuring blood pressure", "At home"))
        await("the first content") { contentShows("Measuring blood pressure") }
        TestBackend.settle()
        open(activity, contentLink("1", "201", "Checking your blood sugar", "A note from your doctor."))
        await("the second content") { contentShows("Checking your blood sugar") }
    }

    // ------------------------------------------------------------------ push token

    @Test
    fun theDevicePushTokenIsRegisteredWithTheBackend() {
        newPatient()
        val activity = startApp()
        // devices() needs the stored user id, so the test waits until it is set.
        await("the user id") { SharedPreferencesUtils.getUser(activity).userId != null }

        // Calls the success listener directly with an anonymous InstanceIdResult that carries the
        // token.
        FirebaseTokenSuccessListener(activity).onSuccess(object : InstanceIdResult {
            override fun getId() = "instance-1"
            override fun getToken() = "push-token-1"
        })
        // The token is written to preferences under "FirebaseToken" before onSuccess returns, so
        // this check needs no wait.
        assertEquals("push-token-1", SharedPreferencesUtils.getStringValue("FirebaseToken", ""))
        // Polls the patient's devices on the server until exactly one is listed, with the token as
        // its device_id.
        await("the device updated") { devices().map { it.device_id } == listOf("push-token-1") }
    }

    // ------------------------------------------------------------------ helpers

    /** Process-wide state earlier tests (of any class) may leave behind. */
    private fun clearStatics() {
        // These fields live for the whole process. A value left here would change what a new
        // activity or screen does at start.
        TelteriaApplication.isPaid = false
        HomeMainView.positionToOpen = null
        GeneralUtils.isSelfSelectShowing = false
        // The BaseActivity fields hold notification and link data between intents. If left set, a
        // new activity would act on an earlier test's notification.
        BaseActivity.id = null
        BaseActivity.notificationType = null
        BaseActivity.contentType = null
        BaseActivity.contentId = null
        BaseActivity.releseFrom = null
        BaseActivity.userName = null
        BaseActivity.activationToken = null
        BaseActivity.parentId = null
        BaseActivity.titleInfo = null
        BaseActivity.descriptionInfo = null
    }

    /** Registers a new patient with an Iraqi phone: (email, activation token). */
    private fun register(): Pair<String, String> {
        // nanoTime makes the address unique for each call in the run.
        val email = "hc${System.nanoTime()}@example.com"
        // Eight random digits follow the fixed prefix, which gives 10^8 possible numbers.
        val phone = "+96478" + (1..8).map { Random.nextInt(10) }.joinToString("")
        // The email is passed as both of the first two fields. The password "secret123" must match
        // the one newPatient logs in with.
        val response = api.register(RegisterParams(email, email, "Test", "Patient", "secret123", phone)).execute().body()!!
        return email to response.activationToken
    }

    /** A new patient, logged in, who self-enrolled in these topics of doctor 1 beforehand. */
    private fun newPatient(vararg topicsOfDoctor1: String): String {
        TestBackend.start()
        val email = register().first
        // Logs in with the password that register() used.
        TestBackend.storeLogin(email, "secret123")
        if (topicsOfDoctor1.isNotEmpty()) {
            // The user id is read from the server, because each SubscriptionsCategory needs it.
            val userId = api.getUser().execute().body()!!.user.id
            // Every topic is subscribed under doctor "1" with the same fixed end time.
            val topics = topicsOfDoctor1.map { SubscriptionsCategory(it, userId, "1", "2099-01-01 00:00:00") }
            // The second list is empty; only topic subscriptions are sent.
            assertTrue(api.subscription(Subscriptions(ArrayList(topics), arrayListOf())).execute().isSuccessful)
        }
        return email
    }

    private fun prescribedTopics(pocId: String): List<String> =
        api.getMyPrescriptionDetails(pocId).execute().body()!!.content.flatMap { it.topics }.map { it.id.toString() }.sorted()

    /**
     * Asks for devices whose patient_id equals the stored user id; it throws if no user id is
     * stored yet.
     */
    private fun devices() = api.getDevices("patient_id", "and", "equalTo", SharedPreferencesUtils.getUser(TelteriaApplication.context!!).userId!!)
        .execute().body()!!.mobileDevices.mobileDevicesArray

    /** BaseActivity, then Home (and the cached profile) or, logged out, whatever the intent leads to. */
    private fun startApp(intent: Intent? = null, loggedIn: Boolean = true): BaseActivity {
        // setup() takes the activity through create, start and resume. A null intent starts it the
        // way a plain launch does.
        val controller = Robolectric.buildActivity(BaseActivity::class.java, intent).setup()
        controllers += controller
        val activity = controller.get()
        // Waits for both the Home fragment and the cached profile, because later steps use either
        // one.
        if (loggedIn) await("Home") { home() != null && CachingUtils.getProfile(activity) != null }
        return activity
    }

    /** Delivers an intent to the running BaseActivity, as a tapped notification does (singleTop). */
    private fun open(activity: BaseActivity, intent: Intent) {
        // single() fails unless exactly one tracked controller owns this activity. newIntent then
        // runs the activity's new-intent path.
        controllers.single { it.get() === activity }.newIntent(intent)
    }

    /** A link to prescribed content, with the fields DeepLinkItem reads from it. */
    private fun contentLink(pocId: String, id: String, title: String, description: String) = TestBackend.dynamicLink(
        """{"action":"prescribe-content","data":{"content":{"poc_id":"$pocId","release_from":${System.currentTimeMillis()},""" +
            """"id":"$id","title":"$title","description":"$description"}}}""")

    /** Whether the content screen is on top, showing this text. */
    private fun contentShows(text: String) =
        BaseActivity.manager!!.getCurrentFragment().let { it is TopicDetailesFragment && texts(it.requireView()).contains(text) }

    /** The extras MyFirebaseMessagingService gives a notification of this type. */
    private fun notification(type: String, pocId: String, contentId: String) = Intent(TelteriaApplication.context, BaseActivity::class.java)
        .putExtra("notificationType", type).putExtra("id", pocId).putExtra("contentId", contentId)

    /**
     * The service is built with create(), so its onCreate runs, before onMessageReceived gets a
     * message whose data holds the action, data and notification JSON strings.
     */
    private fun push(data: Map<String, String>) {
        Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()
            .onMessageReceived(RemoteMessage.Builder("app@fcm").setData(data).build())
    }

    /**
     * The safe cast returns null while the top fragment is not Home, which startApp's await relies
     * on.
     */
    private fun home() = BaseActivity.manager?.getCurrentFragment() as? HomeScreenView

    private fun selectTab(index: Int) {
        home()!!.requireView().findViewById<TabLayout>(R.id.home_screen_tl_tabs).getTabAt(index)!!.select()
        // Runs the tasks the tab change posted, so the fragment transaction completes before
        // callers look up screens.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Tab 1 until the page of this doctor is open; returns the tab's root screen. */
    private fun openHealthCenter(activity: BaseActivity, pocId: String = "1"): HealthCenterMainView {
        selectTab(1)
        await("doctor $pocId's page") { doctorPage(activity)?.doctorContent?.poc?.id == pocId }
        // Returns the fragment in Home's container, which is the tab's root screen.
        return home()!!.childFragmentManager.findFragmentById(R.id.home_screen_fl_container_holder) as HealthCenterMainView
    }

    /** Health center -> the prescribed topic of doctor 1, until its two items are listed; returns the topic screen. */
    private fun openPrescribedTopic(activity: BaseActivity): View {
        // Opens doctor 1's page, whose prescribed topic list has one entry because the caller
        // subscribed 9345.
        openHealthCenter(activity)
        val topics = describeForYou(activity).requireView().findViewById<RecyclerView>(R.id.listOfChannels)
        await("the prescribed topics") { topics.childCount == 1 }
        // The cellItem of the only row opens the topic screen.
        topics.getChildAt(0).findViewById<View>(R.id.cellItem).performClick()
        await("the topic screen") { BaseActivity.manager!!.getCurrentFragment() is TopicViewHealthCenter }
        val topic = BaseActivity.manager!!.getCurrentFragment()!!.requireView()
        val items = topic.findViewById<RecyclerView>(R.id.topics_list)
        // The two items of topic 9345 must be bound before callers look up rows by title.
        await("the topic's items") { items.childCount == 2 }
        return topic
    }

    /** The clickable root of the topic's item showing this title. */
    private fun topicItem(topic: View, title: String): View {
        val items = topic.findViewById<RecyclerView>(R.id.topics_list)
        // single() fails if no row, or more than one row, shows this title.
        return (0 until items.childCount).map { items.getChildAt(it) }.single { title in texts(it) }.findViewById(R.id.root)
    }

    /**
     * Returns null while anything other than a doctor page sits in main_container.
     */
    private fun doctorPage(activity: BaseActivity) =
        activity.supportFragmentManager.findFragmentById(R.id.main_container) as? HealthCenterDetailsView

    /**
     * Fails unless exactly one DescribeForYouFragment is attached to the doctor page.
     */
    private fun describeForYou(activity: BaseActivity) =
        doctorPage(activity)!!.childFragmentManager.fragments.filterIsInstance<DescribeForYouFragment>().single()

    /** The self-select screen once its topic tree is bound (only then do its surgery/channel cells open anything). */
    private fun awaitSelfSelect(activity: BaseActivity): SelfSelectCategoryFragment {
        // The screen is kept in a local variable because the await lambda can only return a
        // Boolean.
        var screen: SelfSelectCategoryFragment? = null
        await("the self-select screen and its topics") {
            screen = activity.supportFragmentManager.fragments.filterIsInstance<SelfSelectCategoryFragment>().singleOrNull()
            // Resumed alone is not enough: the cells react only once selfSelectData is set.
            screen?.isResumed == true && screen?.selfSelectData != null
        }
        return screen!!
    }

    /** Waits for the row showing this text in a list with this id (nested screens repeat ids) and clicks the given view of it. */
    private fun clickRow(screen: View, listId: Int, text: String, clickId: Int) {
        // The row found inside the await is kept outside it so it can be clicked afterwards.
        var row: View? = null
        await("the row \"$text\"") {
            // Collects every view with listId, every RecyclerView under them, and then their bound
            // rows. It takes the first row whose texts include the text, so the same id in nested
            // screens is still covered.
            row = withId(screen, listId).flatMap { recyclers(it) }
                .flatMap { l -> (0 until l.childCount).map { l.getChildAt(it) } }.firstOrNull { text in texts(it) }
            row != null
        }
        row!!.findViewById<View>(clickId).performClick()
        // Runs what the click posted, so the next lookup sees the updated lists.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Depth-first search that includes the starting view itself.
     */
    private fun withId(view: View, id: Int): List<View> =
        (if (view.id == id) listOf(view) else emptyList()) + children(view).flatMap { withId(it, id) }

    /**
     * Does not look inside a RecyclerView it finds, so nested lists are reached only through
     * withId's roots.
     */
    private fun recyclers(view: View): List<RecyclerView> =
        if (view is RecyclerView) listOf(view) else children(view).flatMap { recyclers(it) }

    /**
     * A view that is not a ViewGroup has no children, so it yields an empty list.
     */
    private fun children(view: View): List<View> = (view as? ViewGroup)?.let { g -> (0 until g.childCount).map { g.getChildAt(it) } } ?: emptyList()

    /**
     * The popup is recognised by its txt_selectionCount view. "== true" turns a missing dialog
     * (null) into false.
     */
    private fun selfSelectPopupShown(): Boolean =
        ShadowDialog.getLatestDialog()?.let { it.isShowing && it.findViewById<View>(R.id.txt_selectionCount) != null } == true

    /** The text of the banner GeneralUtils.alert lays over the window, if one shows. */
    private fun alertText(activity: BaseActivity): String? =
        children(activity.window.decorView).filterIsInstance<TextView>().lastOrNull()?.text?.toString()

    /**
     * Looks only at dialogs still showing, and only at their title_dialog text; dialogs without
     * that view are skipped.
     */
    private fun dialogTexts(): List<String> =
        ShadowDialog.getShownDialogs().filter { it.isShowing }.mapNotNull { it.findViewById<TextView>(R.id.title_dialog)?.text?.toString() }

    /** Runs the main looper, with the clock moving, until the condition holds (bounded). */
    private fun await(what: String, condition: () -> Boolean) = TestBackend.waitFor(what) {
        // Each attempt moves the clock 100 ms and runs due tasks before checking the condition, so
        // delayed posts and timeouts also fire.
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS)
        condition()
    }

    /** The texts of the visible text views under a view (this one included). */
    private fun texts(view: View): List<String> {
        // A view that is not visible hides its whole subtree, because the recursion stops at it.
        if (view.visibility != View.VISIBLE) return emptyList()
        // Empty texts are dropped, so blank labels do not appear in the lists the assertions
        // compare.
        val own = (view as? TextView)?.text?.toString()?.takeIf { it.isNotEmpty() }
        return listOfNotNull(own) + children(view).flatMap { texts(it) }
    }

    /**
     * Every row must have a TextView with this id; a row without one makes the call fail.
     */
    private fun texts(list: RecyclerView, id: Int): List<String> =
        (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(id).text.toString() }
}
