/*
 * Exercises the Home tab under Robolectric. Each test starts TestBackend, creates a fresh patient
 * over HTTP and opens BaseActivity with that patient's stored login. Tests act through views,
 * reflection and the main looper, then check the result on screen and by querying the server with
 * the same OkHttp helpers. The await helper advances the paused main looper in 100 ms steps while
 * TestBackend.waitFor polls, because the screens post their work with delays. A few tests change
 * the server's content map, which every patient shares, through reflection, and restore it in a
 * finally block.
 */
package telteria.apps.nordelia

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.test.core.app.ApplicationProvider
import com.google.android.material.internal.CheckableImageButton
import com.google.android.material.tabs.TabLayout
import com.github.florent37.singledateandtimepicker.SingleDateAndTimePicker
import com.google.gson.Gson
import com.google.gson.JsonObject
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import telteria.apps.nordelia.utils.CachingUtils
import telteria.apps.nordelia.utils.Constants
import telteria.apps.nordelia.utils.SharedPreferencesUtils
import telteria.apps.nordelia.utils.appUtils.CustomTimeUtils
import telteria.apps.nordelia.view.BaseActivity
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.doctorProfile.doctorViewModel.DoctorViewModel
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.doctorProfile.feedsAdapter.DoctorFeedListAdapter
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.home.HomeScreenView
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHealthCenter.HealthCenterMainView
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHealthCenter.healthCenterDetails.AlsoFromYourDoctorFragment
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHome.FeedViewModel
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHome.HomeMainView
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHome.mainHomeAdapter.FeedListAdapter
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHome.mainHomeFragment.Feed
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHome.mainHomeFragment.FeedDetailesFragment
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainInterest.EditMyProfileInterestsFragment
import java.util.Calendar
import java.util.GregorianCalendar
import java.util.UUID
import java.util.concurrent.TimeUnit
import nordelia.telteria.net.service.store.models.Article
import nordelia.telteria.net.service.store.models.Entity
import nordelia.telteria.net.service.store.models.Feed as FeedModel

/**
 * Home tab: the feed (list, refresh, cache, badge, empty state), like, save, share,
 * opening an item, the "tell us more" card and the doctors strip, driven through BaseActivity
 * against the stand-in server. Every test uses its own new patient, so server state never leaks.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class HomeJobsTest {

    /**
     * A getter rather than a stored value, so every use reads the application context of the test
     * that is running.
     */
    private val context: Context get() = ApplicationProvider.getApplicationContext()
    /**
     * Set only by newPatient, after the login is stored; send adds the Authorization header only
     * once this is initialized, so the call that creates the patient goes out without one.
     */
    private lateinit var token: String
    /**
     * Server id of the current patient, needed for the PATCH that sets tags and birth date.
     */
    private lateinit var patientId: String

    // ------------------------------------------------------------------ home feed

    @Test
    fun homeFeedListsMyContentNewestFirstAndStoresBadgeAndCache() {
        // Every test begins this way: server first, then patient, then activity, because openHome
        // needs the stored login and the patient's categories already in place.
        TestBackend.start()
        // Ids starting with 99 are sent as diseases and the rest as interests. Together these
        // three categories yield items 101, 102 and 105.
        newPatient(listOf("9930", "10052", "10053"))
        val activity = openHome()

        // Newest first: 105 comes before 102, which comes before 101, in both the adapter and the
        // cache below.
        assertEquals(listOf("105", "102", "101"), feedItems(activity).map { it.id })
        assertEquals("Reading food labels", row(activity, "105").findViewById<TextView>(R.id.txt_tips).text.toString())
        // The badge matches the three unread items this patient sees.
        assertEquals(3, SharedPreferencesUtils.getIntegerValue("FeedBadging", 0))
        // The cache keeps the same order as the list, so a later start can show it before the
        // server answers.
        assertEquals(listOf("105", "102", "101"), CachingUtils.getFeeds(context).map { it.id })
    }

    @Test
    fun pullToRefreshReloadsTheFeedAndClearsUnread() {
        TestBackend.start()
        newPatient(listOf("9931", "9932"))
        val activity = openHome()
        val first = feed(activity)
        // Exactly one Feed before the pull, so the check after it can show that the old one was
        // removed, not merely joined by another.
        assertEquals(1, activity.supportFragmentManager.fragments.count { it is Feed })

        // Calls the refresh listener directly, because a dragged gesture would be taken by nested
        // scrolling first.
        pullDown(homeMain().requireView().findViewById(R.id.refreshLayout))

        // Identity comparison: a refresh succeeds only when HomeMainView has added a different
        // Feed instance with rows.
        await("a refreshed feed") { feed(activity) !== first && feedItems(activity).isNotEmpty() }
        assertEquals("the new Feed replaces the old one", listOf(feed(activity)), activity.supportFragmentManager.fragments.filterIsInstance<Feed>())
        assertEquals(0, SharedPreferencesUtils.getIntegerValue("FeedBadging", -1))
        // The server itself reports no unread items after the refresh, not just the local badge.
        assertEquals(0, api("GET", "patient/feed").getAsJsonObject("pagination")["total_unread"].asInt)
        // The refresh layout wraps a SwipeRefreshLayout as its first child, the same one pullDown
        // switched to refreshing.
        val swipe = (homeMain().requireView().findViewById<ViewGroup>(R.id.refreshLayout)).getChildAt(0) as SwipeRefreshLayout
        // The spinner must stop by itself once the reload finishes; pullDown turned it on.
        await("the spinner to stop") { !swipe.isRefreshing }
    }

    @Test
    fun emptyFeedLeadsToTheInterestsTab() {
        TestBackend.start()
        newPatient(listOf())
        val activity = openHome()
        // With no categories the feed has no rows, so openHome returned because this view became
        // visible.
        val noData = feed(activity)!!.requireView().findViewById<View>(R.id.no_data)
        assertEquals(View.VISIBLE, noData.visibility)

        feed(activity)!!.requireView().findViewById<View>(R.id.selectYourIntrest).performClick()

        await("the interests tab") { tabRoot() is EditMyProfileInterestsFragment }
        // Index 3 of the home tab bar is the interests tab.
        assertEquals(3, homeScreen().requireView().findViewById<TabLayout>(R.id.home_screen_tl_tabs).selectedTabPosition)
    }

    @Test
    fun feedPageOneReplacesTheCacheAndClearsTheUpdateFlagOnlyWhenNotEmpty() {
        TestBackend.start()
        newPatient(listOf())
        val model = FeedViewModel()
        // The flag starts set, so the test can see whether a page clears it.
        SharedPreferencesUtils.saveIsUpdateProcess(context, true)

        model.getFeeds(context, 1)
        await("an empty page") { model.apiResult.value != null }
        // An empty first page leaves the update flag set.
        assertTrue(SharedPreferencesUtils.getIsUpdateProcess(context))

        api("PUT", "mobile/patients/diagnoses", """{"type":"interest","category_id":"10052"}""")
        repeat(2) {
            // Cleared before each call so the await below sees this call's answer and not the one
            // left from before.
            model.apiResult.value = null
            model.getFeeds(context, 1)
            await("page 1") { model.apiResult.value != null }
        }
        assertFalse(SharedPreferencesUtils.getIsUpdateProcess(context))
        // Page 1 replaced the whole cache; only item 105 belongs to the single interest added.
        assertEquals(listOf("105"), CachingUtils.getFeeds(context).map { it.id })
    }

    @Test
    fun aLaterStartWithACachedFeedPagesOnToEveryItem() {
        TestBackend.start()
        newPatient(listOf("9931", "9932"))
        openHome()
        // 25 is the size of a full first page; the first start has written it to the cache.
        await("page 1 cached") { CachingUtils.getFeeds(context).size == 25 }

        val activity = openHome()
        await("page 1 from the server") {
            // isOffline is false only for the server's answer, not for the cached page shown
            // first, so paging is tried after the live page 1.
            ViewModelProvider(feed(activity)!!).get(FeedViewModel::class.java).apiResult.value?.isOffline == false
        }
        // Scrolling to the last row is what asks for the next page.
        feedList(activity).scrollToPosition(feedItems(activity).size - 1)
        await("page 2 after page 1") { feedItems(activity).size >= 31 }
        // These two categories hold 31 items: 25 on page 1 and 6 on page 2. Exactly 31 means no
        // item was repeated.
        assertEquals(31, feedItems(activity).size)
    }

    /** A full first page followed by an empty one: paging ends and no progress row is left. */
    @Test
    fun anEmptyPageAfterAFullOneEndsPaging() {
        TestBackend.start()
        newPatient(listOf("9931", "9932"))
        val activity = openHome()
        await("page 1") { feedItems(activity).size == 25 }
        // Reads the server's private store, then its content map keyed by item id, because the
        // server has no call to hide content.
        val store = TestBackend.server.javaClass.getDeclaredField("store").apply { isAccessible = true }.get(TestBackend.server)
        val content = store.javaClass.getDeclaredField("content").apply { isAccessible = true }.get(store) as Map<*, *>
        val shown = feedItems(activity).map { it.id }
        // Every feed item not yet shown, so that page 2 comes back empty.
        val rest = content.values.map { it as JsonObject }.filter { it["section"].asString == "feed" && it["id"].asString !in shown }
        // Locked on the store because the server's threads read the same objects.
        synchronized(store) { rest.forEach { it.addProperty("section", "hidden") } }
        try {
            val model = ViewModelProvider(feed(activity)!!).get(FeedViewModel::class.java)
            feedList(activity).scrollToPosition(feedItems(activity).size - 1)
            await("an empty page 2") { model.apiResult.value?.result?.isEmpty() == true }

            // The adapter's raw items also hold non-feed rows such as a progress row; 25 means
            // only the first page's items are left.
            assertEquals(25, (feedList(activity).adapter as FeedListAdapter).items.size)
        } finally {
            // The content map is shared by every patient, so the section is put back even when an
            // assertion fails.
            synchronized(store) { rest.forEach { it.addProperty("section", "feed") } }
        }
    }

    // ------------------------------------------------------------------ like / unlike

    @Test
    fun likeAndUnlikeFromAFeedRow() {
        TestBackend.start()
        newPatient(listOf("10052"))
        val activity = openHome()
        // The like count is read first because other tests may already have liked the same item.
        val before = item("105")["likes_count"].asInt

        row(activity, "105").findViewById<CheckableImageButton>(R.id.icon_like).performClick()
        // The server is checked before the row because the row updates only after the server
        // answers.
        await("the like on the server") { item("105")["is_liked_by_me"].asBoolean }
        assertEquals(before + 1, item("105")["likes_count"].asInt)
        // The row's like count shows the new total as text.
        await("the row to show it") {
            row(activity, "105").findViewById<TextView>(R.id.txt_like_counts).text.toString() == (before + 1).toString()
        }

        // A second tap on the same button unlikes, and the count returns to where it started.
        row(activity, "105").findViewById<CheckableImageButton>(R.id.icon_like).performClick()
        await("the unlike on the server") { !item("105")["is_liked_by_me"].asBoolean }
        assertEquals(before, item("105")["likes_count"].asInt)
    }

    // ------------------------------------------------------------------ save / unsave

    @Test
    fun saveFromARowAndUnsaveFromTheMoreSheet() {
        TestBackend.start()
        newPatient(listOf("10052"))
        val activity = openHome()

        row(activity, "105").findViewById<View>(R.id.btn_save).performClick()
        // The save goes to the server first; the list of saved ids in the feed section then holds
        // only this item.
        await("the favourite on the server") { item("105")["is_favored_by_me"].asBoolean }
        assertEquals(listOf("105"), savedIds("feed"))
        // Item 105 is the only item for this patient's single interest, so it is at index 0.
        await("the row to know it") { feedItems(activity)[0].isFavoredByMe }

        row(activity, "105").findViewById<View>(R.id.moreOption).performClick()
        // The more button opens a dialog; the latest one is that sheet.
        val sheet = ShadowDialog.getLatestDialog()
        val remove = sheet.findViewById<TextView>(R.id.addToFav)
        // Because the item is already saved, the sheet's favourite entry offers removal.
        assertEquals(context.getString(R.string.remove_from_fav), remove.text.toString())
        remove.performClick()
        await("the favourite removed on the server") { !item("105")["is_favored_by_me"].asBoolean }
        // Removing the favourite also closes the sheet.
        assertFalse(sheet.isShowing)
        assertEquals(listOf<String>(), savedIds("feed"))
    }

    /** The doctor's own feed (tab 1, "also from your doctor") saves through its own adapter and offers no sharing. */
    @Test
    fun saveFromADoctorFeedRowWithoutSharing() {
        TestBackend.start()
        // A random phone number with this prefix; the two strip tests show that the prefix decides
        // whether doctors are listed.
        newPatient(listOf("10052"), phone = "+96477" + (10_000_000..99_999_999).random())
        val activity = openHome()
        val strip = homeMain().requireView().findViewById<RecyclerView>(R.id.listOfDoctorRecyclerView)
        // Waits until the strip's adapter holds both doctors.
        await("the doctors strip") { strip.adapter?.itemCount == 2 }
        // Tapping the first doctor opens that doctor's own feed, which lists item 201.
        strip.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.main_cell).performClick()
        await("the doctor's own feed") { doctorFeedRow(activity, "201") != null }

        doctorFeedRow(activity, "201")!!.findViewById<View>(R.id.bookmark).performClick()
        await("the favourite on the server") { item("201")["is_favored_by_me"].asBoolean }
        // Doctor feed saves are listed under the pre-content section, not under feed.
        assertEquals(listOf("201"), savedIds("pre-content"))

        assertEquals("the doctor's posts offer no sharing", View.GONE, doctorFeedRow(activity, "201")!!.findViewById<View>(R.id.share).visibility)
    }

    // ------------------------------------------------------------------ share

    @Test
    fun shareFromARowOffersThePreviewLink() {
        TestBackend.start()
        newPatient(listOf("10052"))
        val activity = openHome()

        // Sharing starts an activity instead of calling the server, so the check reads the started
        // intent.
        row(activity, "105").findViewById<View>(R.id.btn_share).performClick()

        // Robolectric records started activities; the next one is a chooser wrapping a SEND
        // intent.
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        // The shared text is a preview link built from the item id and a source marker.
        assertEquals("http://demo.health-app.example/PreviewContent?ID=105&source=mobileApp", send.getStringExtra(Intent.EXTRA_TEXT))
    }

    // ------------------------------------------------------------------ open an item

    @Test
    fun openingAnItemShowsItAndMarksItRead() {
        TestBackend.start()
        newPatient(listOf("10052", "10054"))
        val activity = openHome()
        // Two categories give two unread items, so the badge starts at 2.
        assertEquals(2, SharedPreferencesUtils.getIntegerValue("FeedBadging", 0))
        val views = item("103")["views_count"].asInt
        // Read state is kept per patient under mine_info, as 0 or 1.
        assertEquals(0, item("103").getAsJsonObject("mine_info")["is_read"].asInt)

        row(activity, "103").performClick()

        // The detail screen is added to the activity's fragment manager under the full-screen tag.
        val details = activity.supportFragmentManager.findFragmentByTag(Constants.FULL_SCREEN_FRAGMENT)
        assertTrue(details is FeedDetailesFragment)
        assertEquals("Sleep tips", details!!.requireView().findViewById<TextView>(R.id.article_title).text.toString())
        await("the read mark on the server") { item("103").getAsJsonObject("mine_info")["is_read"].asInt == 1 }
        // Opening the item also raised its view count by exactly one.
        assertEquals(views + 1, item("103")["views_count"].asInt)
        details.requireView().findViewById<View>(R.id.close_view).performClick()
        // The row loses its new marker once the detail screen is closed.
        await("its row read") { row(activity, "103").findViewById<View>(R.id.isNew).visibility == View.GONE }
        // The other item stays unread and the badge drops from 2 to 1.
        assertEquals(View.VISIBLE, row(activity, "105").findViewById<View>(R.id.isNew).visibility)
        assertEquals(1, SharedPreferencesUtils.getIntegerValue("FeedBadging", 0))
    }

    @Test
    fun anArticleWithAnImageOpensWithItsTitleAndText() {
        // Checks that an article opened from its row shows its title and text and hides the
        // floating button.
        TestBackend.start()
        newPatient(listOf("10052"))
        val activity = openHome()

        row(activity, "105").performClick()

        val details = activity.supportFragmentManager.findFragmentByTag(Constants.FULL_SCREEN_FRAGMENT)!!.requireView()
        assertEquals("Reading food labels", details.findViewById<TextView>(R.id.article_title).text.toString())
        // Trimmed because the description view may add whitespace around the text.
        assertEquals("Start with the serving size.", details.findViewById<TextView>(R.id.article_description).text.toString().trim())
        assertEquals(View.GONE, details.findViewById<View>(R.id.fab).visibility)
    }

    /** Server times are 24-hour: a tip created at 12:30 shows 12:30 PM. (The server has no API to add content.) */
    @Test
    fun aTipCreatedAtNoonShowsItsTimeAfterNoon() {
        // Checks that a time read in 24-hour form is shown in 12-hour form after noon.
        TestBackend.start()
        newPatient(listOf("10054"))
        // Same reflection path as the paging test: the store, then the content map, then item 103.
        val store = TestBackend.server.javaClass.getDeclaredField("store").apply { isAccessible = true }.get(TestBackend.server)
        val tip = (store.javaClass.getDeclaredField("content").apply { isAccessible = true }.get(store) as Map<*, *>)["103"] as JsonObject
        // The original value is kept so the finally block can restore it.
        val created = tip["created_at"].asString
        // 12:30 in 24-hour form; read as 12-hour time it would land before noon, so PM shows it
        // was read correctly.
        synchronized(store) { tip.addProperty("created_at", "2024-03-03 12:30:00") }
        try {
            val activity = openHome()
            row(activity, "103").performClick()

            val date = activity.supportFragmentManager.findFragmentByTag(Constants.FULL_SCREEN_FRAGMENT)!!.requireView().findViewById<TextView>(R.id.txt_date)
            assertEquals(View.VISIBLE, date.visibility)
            // Day, short month, year, then the 12-hour time with its AM/PM marker.
            assertEquals("03 Mar, 2024 12:30 PM", date.text.toString())
        } finally {
            // Restored because the content is shared by every patient and every later test.
            synchronized(store) { tip.addProperty("created_at", created) }
        }
    }

    /** An article's release label: at most two units, largest first, down to minutes. */
    @Test
    fun anArticleReleaseLabelShowsTwoUnitsDownToMinutes() {
        // Judging by the labels, the third to fifth values are days, hours and minutes. Two hours
        // and three minutes give two units, each followed by a space after the fixed prefix.
        assertEquals("منذ 2hours 3minutes ", CustomTimeUtils.setArticleReleasedSince(Article.ReleasedSince(0, 0, 0, 2, 3, 0), context))
        // With days, hours and minutes all set, only the two largest units are kept, so the three
        // minutes are dropped.
        assertEquals("منذ 1days 2hours ", CustomTimeUtils.setArticleReleasedSince(Article.ReleasedSince(0, 0, 1, 2, 3, 0), context))
    }

    // ------------------------------------------------------------------ missing profile info

    @Test
    fun infoCardSavesGenderThenBirthDate() {
        TestBackend.start()
        newPatient(listOf("10052"))
        openHome()
        val card = homeMain().requireView()
        // The card appears only when the profile lacks information; a new patient has no gender,
        // so that question comes first.
        await("the gender question") { card.findViewById<View>(R.id.swipeViewInfo).visibility == View.VISIBLE }
        assertEquals(context.getString(R.string.select_your_gender), card.findViewById<TextView>(R.id.titleMoreInfo).text.toString())

        // The first option saves Male.
        card.findViewById<View>(R.id.option1).performClick()

        await("the gender on the server") { tag("Gender") == "Male" }
        await("the birth date question") { card.findViewById<View>(R.id.birth_date).visibility == View.VISIBLE }
        assertEquals(context.getString(R.string.let_us_know_your_birth_date_2), card.findViewById<TextView>(R.id.titleMoreInfo).text.toString())

        card.findViewById<View>(R.id.birth_date).performClick()
        // Tapping the birth date opens an alert dialog holding a date picker.
        val picker = ShadowAlertDialog.getLatestAlertDialog()
        // The picker sits somewhere in the dialog's view tree, so find searches it depth-first.
        find(picker.window!!.decorView, SingleDateAndTimePicker::class.java)!!.selectDate(GregorianCalendar(1985, Calendar.MARCH, 4))
        // The positive button confirms the picked date, which is sent in year-month-day form.
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick()

        await("the birth date on the server") { api("GET", "patient/me").getAsJsonObject("profile")["birthdate"].asString == "1985-03-04" }
        await("the marital status question") {
            card.findViewById<TextView>(R.id.titleMoreInfo).text.toString() == context.getString(R.string.and_your_marital_status_is_reminder_text)
        }
    }

    @Test
    fun infoCardSkipsKnownClosedAndSwipedQuestions() {
        TestBackend.start()
        // The patient already has a gender and a birth date, so the card has to skip past both.
        newPatient(listOf("10052"), tags = """[{"name":"Gender","value":["Female"]}]""", birthdate = "1990-05-20")
        openHome()
        val card = homeMain().requireView()
        await("the marital status question") {
            card.findViewById<TextView>(R.id.titleMoreInfo).text.toString() == context.getString(R.string.and_your_marital_status_is_reminder_text)
        }

        // Closing a question moves the card straight on to the next one, blood type, without a
        // server call.
        card.findViewById<View>(R.id.close).performClick()
        assertEquals(context.getString(R.string.What_is_your_blood_type), card.findViewById<TextView>(R.id.titleMoreInfo).text.toString())
        assertEquals(View.VISIBLE, card.findViewById<View>(R.id.option8).visibility)

        // Option 8 stands for the value named by the o_plus string, as the next check shows.
        card.findViewById<View>(R.id.option8).performClick()
        await("the blood type on the server") { tag("Blood Type") == context.getString(R.string.o_plus) }
        // Saving one tag left the existing Gender tag untouched.
        assertEquals("Female", tag("Gender"))
        await("the smoking question") {
            card.findViewById<TextView>(R.id.titleMoreInfo).text.toString() == context.getString(R.string.smoker)
        }

        // A left fling on the card dismisses it instead of answering.
        swipeLeft(card.findViewById(R.id.swipeViewInfo))
        // Lets the dismissal's delayed steps run before the visibility is checked.
        shadowOf(Looper.getMainLooper()).idleFor(300, TimeUnit.MILLISECONDS)
        assertEquals(View.GONE, card.findViewById<View>(R.id.swipeViewInfo).visibility)
    }

    // ------------------------------------------------------------------ doctors strip

    @Test
    fun doctorsStripOpensTheTappedDoctorInTheHealthCenterTab() {
        TestBackend.start()
        newPatient(listOf("10052"), phone = "+96477" + (10_000_000..99_999_999).random())
        openHome()
        val strip = homeMain().requireView().findViewById<RecyclerView>(R.id.listOfDoctorRecyclerView)
        // The strip must be both visible and filled, since it is hidden while there are no
        // doctors.
        await("the doctors strip") { strip.visibility == View.VISIBLE && strip.adapter?.itemCount == 2 }
        // Scrolled so that the second doctor's row is laid out and has a view holder.
        strip.scrollToPosition(1)
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS)
        val second = strip.findViewHolderForAdapterPosition(1)!!.itemView
        assertEquals("Dr. Omar Saleh", second.findViewById<TextView>(R.id.txt_name).text.toString())

        second.findViewById<View>(R.id.main_cell).performClick()

        await("the health center tab") { tabRoot() is HealthCenterMainView }
        // HomeMainView keeps the tapped position in a static field, which the health center tab
        // reads.
        assertEquals(1, HomeMainView.positionToOpen)
        // Index 1 of the home tab bar is the health center.
        assertEquals(1, homeScreen().requireView().findViewById<TabLayout>(R.id.home_screen_tl_tabs).selectedTabPosition)
    }

    @Test
    fun doctorsStripStaysHiddenWithoutDoctorsInMyCountry() {
        TestBackend.start()
        // A phone number with a prefix for which the server lists no doctors.
        newPatient(listOf("10052"), phone = "+97059" + (1_000_000..9_999_999).random())
        openHome()
        val doctors = ViewModelProvider(homeMain()).get(DoctorViewModel::class.java)
        // Waits for the doctors call to answer, so the hidden state is checked after the load and
        // not before it.
        await("the doctors answer") { doctors.apiResult.value != null }

        assertEquals(View.GONE, homeMain().requireView().findViewById<View>(R.id.listOfDoctorRecyclerView).visibility)
        // The strip's heading is hidden along with the list.
        assertEquals(View.GONE, homeMain().requireView().findViewById<View>(R.id.listOfDoctorTxt).visibility)
    }

    // ------------------------------------------------------------------ helpers: screens

    /** TestBackend.waitFor, with the clock running: the screens post their steps with delays. */
    private fun await(what: String, condition: () -> Boolean) = TestBackend.waitFor(what) {
        // Runs the paused main looper 100 ms further before every check, so posted and delayed
        // work makes progress between polls.
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS)
        condition()
    }

    /** BaseActivity with the stored login, run until Home shows its feed (rows or the empty state). */
    private fun openHome(): BaseActivity {
        // setup takes the activity through create, start, resume and a visible state; it then
        // reads the stored login.
        val activity = Robolectric.buildActivity(BaseActivity::class.java).setup().get()
        await("the home feed") {
            // The Feed fragment may not exist yet, or may not have a view yet, while Home is
            // loading.
            val feed = feed(activity)?.view
            feed != null && ((feed.findViewById<RecyclerView>(R.id.listview).childCount > 0) ||
                feed.findViewById<View>(R.id.no_data).visibility == View.VISIBLE)
        }
        return activity
    }

    /**
     * BaseActivity.manager is a static holder whose current fragment is the home screen once
     * logged in.
     */
    private fun homeScreen(): HomeScreenView = BaseActivity.manager!!.getCurrentFragment() as HomeScreenView

    private fun tabRoot(): Fragment? =
        homeScreen().childFragmentManager.findFragmentById(R.id.home_screen_fl_container_holder)

    private fun homeMain(): HomeMainView = tabRoot() as HomeMainView

    /** The Feed: HomeMainView puts it in the activity's fragment manager, a new one on each refresh. */
    private fun feed(activity: BaseActivity): Feed? = activity.supportFragmentManager.findFragmentByTag("Feed") as Feed?

    private fun feedList(activity: BaseActivity): RecyclerView = feed(activity)!!.requireView().findViewById(R.id.listview)

    private fun feedItems(activity: BaseActivity): List<FeedModel> =
        ((feedList(activity).adapter as FeedListAdapter?)?.items ?: arrayListOf<Any>()).filterIsInstance<FeedModel>()

    /** The laid-out row of a content item in the doctor's own feed, or null while it is not listed. */
    private fun doctorFeedRow(activity: BaseActivity, id: String): View? {
        // The doctor feed fragment is nested inside other fragments, so the whole tree is
        // searched.
        val fragment = fragments(activity.supportFragmentManager).firstOrNull { it is AlsoFromYourDoctorFragment && it.view != null } ?: return null
        val list = fragment.requireView().findViewById<RecyclerView>(R.id.listOfFeedsRecyclerView)
        // Any missing step returns null instead of throwing, so callers can poll this inside
        // await.
        val position = ((list.adapter as DoctorFeedListAdapter?)?.items ?: return null).indexOfFirst { (it as? Entity)?.entity?.id == id }
        if (position < 0) return null
        list.scrollToPosition(position)
        // The scroll is applied only after the looper runs, so the view holder can be looked up
        // only afterwards.
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS)
        return list.findViewHolderForAdapterPosition(position)?.itemView
    }

    private fun fragments(manager: FragmentManager): List<Fragment> =
        manager.fragments.flatMap { listOf(it) + fragments(it.childFragmentManager) }

    /** The laid-out row of a content item, scrolled into view. */
    private fun row(activity: BaseActivity, id: String): View {
        val list = feedList(activity)
        // Rows are matched by item id, not by index, because other row types can sit in the list.
        val position = (list.adapter as FeedListAdapter).items.indexOfFirst { (it as? FeedModel)?.id == id }
        list.scrollToPosition(position)
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /**
     * What a pull far enough on the refresh layout ends in: its SwipeRefreshLayout calls its refresh
     * listener. (A dragged gesture goes to the feed's RecyclerView and the app bar first, as nested
     * scrolling, which Robolectric does not carry through reliably.)
     */
    private fun pullDown(refreshLayout: ViewGroup) {
        val swipe = refreshLayout.getChildAt(0) as SwipeRefreshLayout
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        // Turned on first, as a real pull would, so the spinner state is the same as after a real
        // pull.
        swipe.isRefreshing = true
        (listener.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }

    /** The first view of this class in a view tree. */
    private fun <T : View> find(view: View, type: Class<T>): T? = when {
        type.isInstance(view) -> type.cast(view)
        // Children are searched lazily, so the search stops at the first match.
        view is ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { find(view.getChildAt(it), type) }.firstOrNull()
        else -> null
    }

    /** A quick leftward fling, fed to the view's touch listener. */
    private fun swipeLeft(view: View) {
        // Robolectric's shadow exposes the touch listener the app set on the view.
        val listener = shadowOf(view).onTouchListener
        val start = SystemClock.uptimeMillis()
        for ((i, action) in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP).withIndex()) {
            // Three events 20 ms apart at height 40: x goes from 300 to 180 to 60, so the view
            // moves 240 px left in 40 ms.
            listener.onTouch(view, MotionEvent.obtain(start, start + i * 20L, action, 300f - i * 120f, 40f, 0))
        }
    }

    // ------------------------------------------------------------------ helpers: stand-in server

    private val http = OkHttpClient()

    /**
     * A new patient with these diagnoses/interests (category ids), phone, tags and birth date,
     * logged in as the app's stored user.
     */
    private fun newPatient(categories: List<String>, phone: String = "", tags: String? = null, birthdate: String? = null) {
        // A random address per call, so every test gets a patient with no earlier favourites,
        // likes or reads.
        val email = "home-" + UUID.randomUUID().toString().take(12) + "@example.com"
        // The phone field is added to the JSON body only when a phone is given.
        val phonePart = if (phone.isEmpty()) "" else ""","phone":"$phone""""
        patientId = api("POST", "patient", """{"username":"$email","email":"$email","password":"secret123"$phonePart}""")["id"].asString
        // Stores the login where BaseActivity reads it; the token below can be read only after
        // this.
        TestBackend.storeLogin(email, "secret123")
        token = SharedPreferencesUtils.getUser(context).accessToken!!
        for (id in categories) {
            // Category ids starting with 99 are added as diseases and all others as interests.
            api("PUT", "mobile/patients/diagnoses", """{"type":"${if (id.startsWith("99")) "disease" else "interest"}","category_id":"$id"}""")
        }
        if (tags != null || birthdate != null) {
            // Tags and birth date go as form parts of a PATCH, and only when at least one is
            // given.
            val form = MultipartBody.Builder().setType(MultipartBody.FORM)
            tags?.let { form.addFormDataPart("tags", it) }
            birthdate?.let { form.addFormDataPart("birthdate", it) }
            send(Request.Builder().url(url("patient/$patientId")).patch(form.build()))
        }
    }

    /**
     * The server's port is read at call time, after TestBackend.start.
     */
    private fun url(path: String) = "http://localhost:${TestBackend.server.port()}/$path"

    private fun api(method: String, path: String, json: String? = null): JsonObject =
        send(Request.Builder().url(url(path)).method(method, json?.let { RequestBody.create(MediaType.parse("application/json"), it) }))

    private fun send(request: Request.Builder): JsonObject {
        // Every request after the patient exists carries that patient's token, so per-patient
        // fields refer to that patient.
        if (::token.isInitialized) request.header("Authorization", "Bearer $token")
        http.newCall(request.build()).execute().use { response ->
            val text = response.body()!!.string()
            // A failed call fails the test with its status code and body.
            assertTrue("${response.code()} $text", response.isSuccessful)
            // Every answer is parsed as a JSON object, so these helpers suit only endpoints that
            // return one.
            return Gson().fromJson(text, JsonObject::class.java)
        }
    }

    /** A content item as the server shows it to the current patient. */
    private fun item(id: String): JsonObject = api("GET", "content/articles/$id")

    private fun savedIds(source: String): List<String> =
        api("GET", "favorite/content?sections[0]=$source").getAsJsonObject("data").getAsJsonArray("result").map { it.asJsonObject["id"].asString }

    /** The first value of a profile tag on the server, or null. */
    private fun tag(name: String): String? = api("GET", "patient/me").getAsJsonObject("profile").getAsJsonArray("tags")
        .map { it.asJsonObject }.firstOrNull { it["name"].asString == name }
        ?.get("value")?.let { if (it.isJsonArray) it.asJsonArray[0].asString else it.asString }
}
