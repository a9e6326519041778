/*
 * Robolectric tests that drive the app's profile, settings, saved-content and profile-tab screens
 * through BaseActivity, then check the outcome both on screen and against the server through a
 * Retrofit ApiService. Each test calls TestBackend.start first, creates and logs in a fresh
 * patient with newUser, builds the activity with openHome, and then moves between screens by
 * clicking views it finds by id or by their visible text. A screen change is detected through
 * BaseActivity.manager's current fragment. Asynchronous work is awaited with waitUntil, which
 * advances the main looper in 100 ms steps. The activity controller field and the static
 * BaseActivity.isFromLogOut flag carry state between a test and its teardown.
 */
package telteria.apps.nordelia

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.github.florent37.singledateandtimepicker.SingleDateAndTimePicker
import com.goodiebag.pinview.Pinview
import com.lzy.imagepicker.ImagePicker
import com.lzy.imagepicker.bean.ImageItem
import net.telteria.nordelia.networking.Interface.ApiService
import net.telteria.nordelia.networking.Requestes.LoginParams
import nordelia.telteria.net.service.store.Requestes.RegisterParams
import nordelia.telteria.net.service.store.TranslationUtils
import nordelia.telteria.net.service.store.init.InitApi
import nordelia.telteria.net.service.store.models.Feed
import nordelia.telteria.net.service.store.response.UserProfileResponse
import okhttp3.MediaType
import okhttp3.RequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.robolectric.android.controller.ActivityController
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import telteria.apps.nordelia.utils.CachingUtils
import telteria.apps.nordelia.utils.SharedPreferencesUtils
import telteria.apps.nordelia.utils.customViews.CustomEditTextWithErrorIcon
import telteria.apps.nordelia.view.BaseActivity
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.home.HomeScreenView
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHome.mainHomeAdapter.FeedListAdapter
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHome.mainHomeFragment.MyLibarySaved
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHome.mainHomeFragment.OthersSaved
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHome.mainHomeFragment.SavedMainView
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainInterest.EditMyProfileInterestsFragment
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainInterest.MyProfileInterestsFragment
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainInterest.viewModel.MyProfileInterestsViewModel
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainProfile.ChangeMobileNumber
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainProfile.diagnosis.MyProfileDiagnosisFragment
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainProfile.general.ChangePasswordFragment
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainProfile.general.EditBirthDateFragment
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainProfile.general.EditGenderFragment
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainProfile.general.EditSmokingFragment
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainProfile.general.GeneralFragment
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainProfile.moreOptions.AboutUsFragment
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainProfile.moreOptions.PrivacyPolicyFragment
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.posts.ArticleFragment
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.posts.VideoArticleFragment
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.posts.VideoPlayerFragment
import telteria.apps.nordelia.view.onBoardingPackage.LogIn.StartFragmentLogin
import telteria.apps.nordelia.view.onBoardingPackage.LogIn.VerficationCodeFragment
import telteria.apps.nordelia.view.onBoardingPackage.TermsCondition.TermsConditionFragment
import java.io.File
import java.io.FileOutputStream
import java.util.Calendar
import java.util.concurrent.TimeUnit
import kotlin.random.Random

/**
 * Jobs of the profile and settings, reading saved articles and videos and the first-visit
 * tip of the profile tab, driven through BaseActivity and its screens against the stand-in server.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class ProfileJobsTest {

    /**
     * This is a getter, not a stored value, so every use calls create again on the current
     * InitApi.retrofitInstance. Calls made through it run synchronously with execute() on the test
     * thread, outside the app's own screens.
     */
    private val api get() = InitApi.retrofitInstance.create(ApiService::class.java)
    /**
     * Set by openHome to the controller of the activity it builds. It stays null in a test that
     * never opens the activity, and the teardown skips null.
     */
    private var started: ActivityController<BaseActivity>? = null

    /** The process ends with each test: its screens leave the process-wide EventBus, the logout mark is cleared. */
    @After
    fun endProcess() {
        // Lifecycle steps run in order: pause, then stop, then destroy. runCatching keeps an error
        // during teardown from hiding the test's own result.
        started?.let { runCatching { it.pause().stop().destroy() } }
        // The log-out test asserts that this static flag becomes true, so it is reset here to keep
        // the next test from starting with it set.
        BaseActivity.isFromLogOut = false
    }

    /** Home "more" opens the profile, filled from GET patient/me, and the stored user follows it. */
    @Test
    fun viewProfileShowsTheServerProfile() {
        TestBackend.start()
        val user = newUser()
        // The profile is patched on the server before the activity opens, so the profile screen's
        // first load already carries the birth date and the four tags. Each tag is a name with a
        // list of values.
        patchProfile(user, "birthdate" to "1990-05-20",
                "tags" to """[{"name":"Gender","value":["Male"]},{"name":"Marital Status","value":["Married"]},""" +
                        """{"name":"Height","value":["170"]},{"name":"Blood Type","value":["A+"]}]""")
        openHome()
        val profile = openProfile()

        // The birth date is only present once the patched profile has been loaded, so a non-empty
        // field shows that the whole load has finished.
        waitUntil("the profile") { field(profile, R.id.et_birth_date).isNotEmpty() }
        assertEquals("Sara Haddad", profile.requireView().findViewById<TextView>(R.id.user_name).text.toString())
        assertEquals("Sara Haddad", field(profile, R.id.et_full_name))
        assertEquals(user.email, field(profile, R.id.et_email))
        // The phone is shown as the country code, a space, then the rest of the number. For
        // example, +9647712345678 is shown as "+964 7712345678".
        assertEquals("+964 " + user.phone.removePrefix("+964"), profile.requireView().findViewById<EditText>(R.id.et_phone).text.toString())
        // The server's year-month-day value "1990-05-20" is displayed as day/month/year.
        assertEquals("20/05/1990", field(profile, R.id.et_birth_date))
        assertEquals(profile.getString(R.string.male), field(profile, R.id.et_gender))
        assertEquals(profile.getString(R.string.married), field(profile, R.id.et_martial_status))
        // A height of 170 is displayed with a unit suffix after the number.
        assertEquals("170 سم", field(profile, R.id.et_height))
        assertEquals("A+", field(profile, R.id.et_blood_type))
        // The stored user keeps the raw server values ("Male" and "1990-05-20"), not the localized
        // text shown on screen.
        val stored = SharedPreferencesUtils.getUser(profile.requireContext())
        assertEquals(user.id, stored.userId)
        assertEquals("Male", stored.gender)
        assertEquals("1990-05-20", stored.birthDate)
    }

    /** The name is saved when its field loses focus; the gender editor saves its choice, the rest of the profile stays shown. */
    @Test
    fun editPersonalDataSavesToTheServer() {
        TestBackend.start()
        val user = newUser()
        openHome()
        val profile = openProfile()
        waitUntil("the profile") { field(profile, R.id.et_full_name) == "Sara Haddad" }

        val name = editText(profile, R.id.et_full_name)
        // The name is saved on focus loss, so the field first takes focus, then gets its new text,
        // and then focus moves to the email field to set off the save.
        name.requestFocus()
        name.setText("Mona Saleh")
        editText(profile, R.id.et_email).requestFocus()
        // The two-word name is split at the space into the first and last name on the server.
        waitUntil("the new name on the server") { serverProfile().user.firstName == "Mona" }
        assertEquals("Saleh", serverProfile().user.lastName)

        editText(profile, R.id.et_gender).performClick()
        // current waits until the gender editor has become the activity's current fragment.
        val gender = current<EditGenderFragment>("the gender editor")
        gender.requireView().findViewById<View>(R.id.female).performClick()
        // Picking a gender returns to the profile screen without any further click.
        current<GeneralFragment>("the profile again")
        assertEquals(profile.getString(R.string.female), field(profile, R.id.et_gender))
        // Saving shows a dialog. Waiting for the latest dialog to hide means the request has
        // finished before the server is read.
        waitUntil("the saving to end") { !ShadowDialog.getLatestDialog().isShowing }
        // The server stores the raw value "Female" in the Gender tag, not the localized label.
        assertEquals(listOf("Female"), tag(serverProfile(), "Gender"))
        // The phone field still shows its earlier value after the gender save.
        assertEquals("+964 " + user.phone.removePrefix("+964"), profile.requireView().findViewById<EditText>(R.id.et_phone).text.toString())
    }

    /**
     * Rules: an invalid email is refused with a message; a birth date under 17 years is refused, an older one
     * saved; any smoking answer but "Non-Smoking" is sent as Narguileh and Cigarettes.
     */
    @Test
    fun personalDataRules() {
        TestBackend.start()
        val user = newUser()
        val activity = openHome()
        val profile = openProfile()
        waitUntil("the profile") { field(profile, R.id.et_email) == user.email }

        val email = editText(profile, R.id.et_email)
        email.requestFocus()
        // An invalid address is typed, and focus then moves to the name field so the email rule is
        // checked on focus loss.
        email.setText("not-an-email")
        editText(profile, R.id.et_full_name).requestFocus()
        // alertShown searches the whole activity window, so the message is found wherever the app
        // places it.
        waitUntil("the email message") { alertShown(activity, profile.getString(R.string.emailMsg)) }
        // The server still holds the original address, which shows that the refused email was
        // never sent.
        assertEquals(user.email, serverProfile().profile.email)

        editText(profile, R.id.et_birth_date).performClick()
        val editor = current<EditBirthDateFragment>("the birth date editor")
        // The year is taken from the device clock, so ten years back always falls below the age of
        // 17.
        val thisYear = Calendar.getInstance().get(Calendar.YEAR)
        turnYear(editor, thisYear - 10)
        editor.requireView().findViewById<View>(R.id.tv_continue).performClick()
        waitUntil("the age message") { alertShown(activity, profile.getString(R.string.age_17)) }
        // After the refusal the editor remains the current screen instead of going back to the
        // profile.
        assertTrue(BaseActivity.manager!!.getCurrentFragment() is EditBirthDateFragment)

        // 1985 keeps the age well above 17. Only the year wheel turns, so the day and month stay
        // as the editor had them.
        turnYear(editor, 1985)
        editor.requireView().findViewById<View>(R.id.tv_continue).performClick()
        current<GeneralFragment>("the profile again")
        // The server keeps the birth date year first, so a prefix check on "1985-" is enough to
        // confirm the year.
        waitUntil("the birth date on the server") { serverProfile().profile.birthDate.startsWith("1985-") }
        // The profile shows day/month/year, so the same year appears as the suffix.
        assertTrue(field(profile, R.id.et_birth_date).endsWith("/1985"))

        editText(profile, R.id.et_smoking_status).performClick()
        // Choosing the "smoking" option closes the editor and triggers the save.
        current<EditSmokingFragment>("the smoking editor").requireView().findViewById<View>(R.id.smoking).performClick()
        current<GeneralFragment>("the profile again")
        // The chosen answer reaches the server as the two-value Smoking tag, in that order.
        waitUntil("the smoking tag on the server") { tag(serverProfile(), "Smoking") == listOf("Narguileh", "Cigarettes") }
        assertEquals(profile.getString(R.string.Smoker), field(profile, R.id.et_smoking_status))
    }

    /** The photo chooser's gallery choice starts the picker; the picked image is uploaded. */
    @Test
    fun changeProfilePhoto() {
        TestBackend.start()
        newUser()
        val activity = openHome()
        // The read permission is granted before the profile opens, so the gallery choice is made
        // with the permission already held.
        shadowOf(activity.application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        val profile = openProfile()
        waitUntil("the profile") { field(profile, R.id.et_full_name) == "Sara Haddad" }

        profile.requireView().findViewById<View>(R.id.profile_picture).performClick()
        // Idling commits the chooser dialog fragment, so it can be found by its tag.
        shadowOf(Looper.getMainLooper()).idle()
        val chooser = activity.supportFragmentManager.findFragmentByTag("IMAGE_SOURCE_DIALOG_FRAGMENT_TAG") as DialogFragment
        findText(chooser.requireView(), "Gallery")!!.performClick()
        // The shadow records the picker launch, and its intent is then used to send the result
        // back.
        val picker = shadowOf(activity).nextStartedActivityForResult
        assertEquals("com.lzy.imagepicker.ui.ImageGridActivity", picker.intent.component!!.className)

        // A real 4x4 JPEG is written to the cache directory, so the upload has a readable image
        // file.
        val photo = File(activity.cacheDir, "photo.jpg")
        FileOutputStream(photo).use { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        val items = arrayListOf(ImageItem().apply { path = photo.absolutePath })
        // The result is delivered as the picker would deliver it: the items result code plus the
        // list of picked ImageItems under EXTRA_RESULT_ITEMS.
        shadowOf(activity).receiveResult(picker.intent, ImagePicker.RESULT_CODE_ITEMS, Intent().putExtra(ImagePicker.EXTRA_RESULT_ITEMS, items))
        // The profile's image field is untyped, so it is read as a map. A url appears only once
        // the upload has been stored.
        waitUntil("the photo on the server") { (serverProfile().image as? Map<*, *>)?.get("url") != null }
        // The stored user keeps the local file path of the picked photo.
        assertEquals(photo.absolutePath, SharedPreferencesUtils.getUser(activity).localImage)
    }

    /** A correct change closes the screen with the server's message; the new password logs in. */
    @Test
    fun changePassword() {
        TestBackend.start()
        val user = newUser()
        val activity = openHome()
        val profile = openProfile()
        profile.requireView().findViewById<View>(R.id.passwordLayout).performClick()
        val screen = current<ChangePasswordFragment>("the password screen")

        // The current password is correct and the new one matches its confirmation.
        fillPasswords(screen, user.password, "newpass77", "newpass77")
        current<GeneralFragment>("the profile again")
        // The server's message goes through TranslationUtils.getErrorTranslation, so the expected
        // text is built the same way.
        assertTrue(alertShown(activity, TranslationUtils.getErrorTranslation("Password updated successfully.")))
        // Logging in directly with the new password returns 200, which confirms the change on the
        // server.
        assertEquals(200, api.login(LoginParams(null, null, user.email, "newpass77", null, null, "")).execute().code())
    }

    /** Errors: a mismatched confirmation is refused locally, a wrong current password by the server. */
    @Test
    fun changePasswordErrors() {
        TestBackend.start()
        val user = newUser()
        val activity = openHome()
        openProfile().requireView().findViewById<View>(R.id.passwordLayout).performClick()
        val screen = current<ChangePasswordFragment>("the password screen")

        // The confirmation differs from the new password by one character, so the refusal comes
        // from the screen itself.
        fillPasswords(screen, user.password, "newpass77", "newpass78")
        waitUntil("the mismatch message") { alertShown(activity, screen.getString(R.string.password_mismatch)) }

        // The fields now match, but the current password is wrong, so this refusal comes from the
        // server.
        fillPasswords(screen, "wrong-password", "newpass77", "newpass77")
        waitUntil("the server's refusal") { alertShown(activity, TranslationUtils.getErrorTranslation("Invalid password provided")) }
        // Neither refusal leaves the screen. The original password still logs in, so neither
        // attempt changed it.
        assertTrue(BaseActivity.manager!!.getCurrentFragment() is ChangePasswordFragment)
        assertEquals(200, api.login(LoginParams(null, null, user.email, user.password, null, null, "")).execute().code())
    }

    /** A new number gets an SMS code; once verified the server and the profile show the number. */
    @Test
    fun changeMobileNumber() {
        TestBackend.start()
        newUser()
        openHome()
        val profile = openProfile()
        waitUntil("the profile") { profile.requireView().findViewById<EditText>(R.id.et_phone).text.isNotEmpty() }
        profile.requireView().findViewById<View>(R.id.et_phone).performClick()
        val screen = current<ChangeMobileNumber>("the change-number screen")

        // "78" followed by eight random digits gives a ten-digit number, for example 7812345678.
        // Nextlong's upper bound is exclusive.
        val number = "78" + Random.nextLong(10_000_000L, 99_999_999L)
        field(screen, R.id.phoneNo, number)
        screen.requireView().findViewById<View>(R.id.tv_log_in).performClick()
        val verification = current<VerficationCodeFragment>("the code screen")
        // The sent code is looked up by the full number with its +964 prefix, and !! fails the
        // test when no code was sent.
        val code = TestBackend.server.lastSmsCode("+964$number")!!
        val pins = verification.requireView().findViewById<Pinview>(R.id.pinview)
        // The Pinview holds one EditText per digit, so each digit of the code goes into the child
        // at its own index.
        code.forEachIndexed { i, digit -> (pins.getChildAt(i) as EditText).setText(digit.toString()) }
        verification.requireView().findViewById<View>(R.id.confirmation_code).performClick()

        current<GeneralFragment>("the profile again")
        // The profile shows the number with the prefix and a space, while the server stores it
        // without the prefix.
        assertEquals("+964 $number", profile.requireView().findViewById<EditText>(R.id.et_phone).text.toString())
        assertEquals(number, serverProfile().phone.phoneNumber)
    }

    /** Tab 3 lists interests and diagnoses; toggling one on and off changes the server profile. */
    @Test
    fun editDiagnosesAndInterests() {
        TestBackend.start()
        newUser()
        openHome()
        val tab = openProfileTab()
        // find searches nested child fragment managers, because the interests list sits inside the
        // tab's children.
        val interests = find<MyProfileInterestsFragment>(tab.childFragmentManager)!!
        waitUntil("the interests") { findText(interests.requireView(), "Sleep") != null }

        // clickCard climbs from the text to its card_holder ancestor and clicks that, as a tap on
        // the card would.
        clickCard(interests.requireView(), "Sleep")
        // Once the toggle request lands, the server profile lists the chosen interest by its id.
        waitUntil("the interest on the server") { serverProfile().profile.interests.any { it.id == "10054" } }
        // The tab's counter text begins with the count, so "1 " means exactly one interest.
        waitUntil("the interest count") { tab.requireView().findViewById<TextView>(R.id.count).text.startsWith("1 ") }

        // The diagnosis tab swaps in a different child fragment, which is then located the same
        // way.
        tab.requireView().findViewById<View>(R.id.diagnosisTab).performClick()
        val diagnoses = find<MyProfileDiagnosisFragment>(tab.childFragmentManager)!!
        waitUntil("the diagnoses") { findText(diagnoses.requireView(), "Asthma") != null }
        // The lambda re-reads the fragment's data on each call, so it sees items that were
        // replaced after a reload.
        val asthma = { diagnoses.data.first { it.title == "Asthma" } }
        clickCard(diagnoses.requireView(), "Asthma")
        // The loading flag has to clear as well, so the server is only read after the request has
        // ended.
        waitUntil("the diagnosis checked") { asthma().isChecked && !asthma().isLoading }
        assertTrue(serverProfile().profile.diseases.any { it.id == "9932" })
        // A second tap on the same card unchecks the diagnosis and removes it from the server
        // profile.
        clickCard(diagnoses.requireView(), "Asthma")
        waitUntil("the diagnosis unchecked") { !asthma().isChecked && !asthma().isLoading }
        assertTrue(serverProfile().profile.diseases.none { it.id == "9932" })
    }

    /** The profile tab greets with a tip on the first visit only (the second visit shows its cached lists, then the server's). */
    @Test
    fun profileTabTipShowsOnFirstVisitOnly() {
        TestBackend.start()
        newUser()
        val activity = openHome()
        val first = openProfileTab()
        // The tip is the latest dialog shown by the time the tab is found.
        val tip = ShadowDialog.getLatestDialog()
        assertTrue(tip != null && tip.isShowing)
        assertTrue(findText(tip!!.window!!.decorView, activity.getString(R.string.interest_msg)) != null)
        // The tip is dismissed, so that any later tip would be a new, showing dialog.
        tip.dismiss()

        // After the first visit the home stays the current fragment, so its header photo can be
        // tapped again.
        val home = BaseActivity.manager!!.getCurrentFragment() as Fragment
        home.requireView().findViewById<View>(R.id.profile_picture1).performClick()
        // The second visit has finished once a new tab instance exists and its interests view
        // model has a server result.
        waitUntil("the second visit's interests from the server") {
            val tab = find<EditMyProfileInterestsFragment>(home.childFragmentManager)
            val interests = tab?.let { find<MyProfileInterestsFragment>(it.childFragmentManager) }
            tab !== first && interests != null &&
                    ViewModelProviders.of(interests).get(MyProfileInterestsViewModel::class.java).apiResult.value != null
        }
        // The latest dialog is still the dismissed tip, so the second visit showed no new dialog.
        assertTrue(ShadowDialog.getLatestDialog() === tip && !tip.isShowing)
    }

    /** The saved screen lists library and other favourites; unsaving from the list removes it. */
    @Test
    fun savedLibrary() {
        TestBackend.start()
        newUser()
        // Favourites are added through the API before the activity opens, one from each source.
        save("302", "library")
        save("101", "feed")
        openHome()
        val saved = openSaved()

        val library = find<MyLibarySaved>(saved.childFragmentManager)!!
        waitUntil("the library favourite") { findText(library.requireView(), "Questions for your surgeon") != null }
        // This switches the saved screen to its second tab, the one holding the feed favourites.
        saved.requireView().findViewById<View>(R.id.alsoFromDoctor).performClick()
        val others = find<OthersSaved>(saved.childFragmentManager)!!
        waitUntil("the other favourite") { findText(others.requireView(), "Eating well with diabetes") != null }

        // The save button inside the favourite's row toggles the saved state off.
        rowOf(findText(library.requireView(), "Questions for your surgeon")!!).findViewById<View>(R.id.btn_save).performClick()
        // The first page of library favourites, with a page size of 5, comes back empty once the
        // removal has reached the server.
        waitUntil("the favourite removed") { api.getFavoriteFeeds("library", "my-prescription", 1, 5).execute().body()!!.content.result.isEmpty() }
        // The empty-data view appears once the list has no rows left.
        waitUntil("the empty view") { library.requireView().findViewById<View>(R.id.no_data).visibility == View.VISIBLE }
    }

    /** With 26 library favourites, scrolling to the end of page 1 adds page 2 and the list stays shown. */
    @Test
    fun savedLibraryLoadsItsSecondPage() {
        TestBackend.start()
        newUser()
        (111..136).forEach { save("$it", "library") }
        openHome()
        val library = find<MyLibarySaved>(openSaved().childFragmentManager)!!
        // 26 favourites is one more than the 25-row page, so page 2 holds exactly one row.
        scrollToSecondPage(library, R.id.recyclerView)
    }

    /** With 26 other favourites, scrolling to the end of page 1 adds page 2 and the list stays shown. */
    @Test
    fun savedOthersLoadsItsSecondPage() {
        TestBackend.start()
        newUser()
        (111..136).forEach { save("$it", "feed") }
        openHome()
        val saved = openSaved()
        saved.requireView().findViewById<View>(R.id.alsoFromDoctor).performClick()
        // This is the same check as for the library tab, on the other tab's list id.
        scrollToSecondPage(find<OthersSaved>(saved.childFragmentManager)!!, R.id.recycler_view)
    }

    /** A saved article opens with its text, is marked read, and its star unsaves it. */
    @Test
    fun readSavedArticle() {
        TestBackend.start()
        newUser()
        save("302", "library")
        openHome()
        val library = find<MyLibarySaved>(openSaved().childFragmentManager)!!
        waitUntil("the favourite") { findText(library.requireView(), "Questions for your surgeon") != null }

        // Tapping the row, rather than its save button, opens the article.
        rowOf(findText(library.requireView(), "Questions for your surgeon")!!).performClick()
        val article = current<ArticleFragment>("the article")
        assertEquals("Questions for your surgeon", article.requireView().findViewById<TextView>(R.id.article_title).text.toString())
        assertEquals("Ask about recovery time.", article.requireView().findViewById<TextView>(R.id.article_description).text.toString().trim())
        // Opening the article marks it read on the server.
        waitUntil("the read mark") { api.getFeedData("302").execute().body()!!.isRead }

        article.requireView().findViewById<View>(R.id.img_bookmark).performClick()
        // The bookmark star on the article toggles the favourite off.
        waitUntil("the favourite removed") { !api.getFeedData("302").execute().body()!!.isFavoredByMe }
    }

    /** A saved video opens as a video article, is marked read, its star unsaves it, its play button opens the player. */
    @Test
    fun watchSavedVideoArticle() {
        TestBackend.start()
        newUser()
        save("102", "feed")
        openHome()
        val saved = openSaved()
        saved.requireView().findViewById<View>(R.id.alsoFromDoctor).performClick()
        val others = find<OthersSaved>(saved.childFragmentManager)!!
        waitUntil("the favourite") { findText(others.requireView(), "Morning stretches") != null }

        rowOf(findText(others.requireView(), "Morning stretches")!!).performClick()
        val video = current<VideoArticleFragment>("the video article")
        assertTrue(findText(video.requireView(), "Morning stretches") != null)
        // Opening the video article marks it read, just as opening a text article does.
        waitUntil("the read mark") { api.getFeedData("102").execute().body()!!.isRead }
        video.requireView().findViewById<View>(R.id.img_bookmark).performClick()
        waitUntil("the favourite removed") { !api.getFeedData("102").execute().body()!!.isFavoredByMe }
        // The floating button opens the player as the new current screen.
        video.requireView().findViewById<View>(R.id.fab).performClick()
        current<VideoPlayerFragment>("the player")
    }

    /** The menu opens about us, privacy policy and terms, each with its page from the server. */
    @Test
    fun aboutPrivacyAndTermsPages() {
        TestBackend.start()
        newUser()
        val activity = openHome()
        val profile = openProfile()

        // menu opens the profile's options dialog and clicks one of its buttons.
        menu(activity, profile, R.id.btn_about_us)
        val about = current<AboutUsFragment>("about us")
        // The page is loaded into the WebView as data, so its HTML is read back from the shadow.
        waitUntil("the about page") { webPage(about)?.contains("<h3>About</h3>") == true }
        // Going back returns to the profile, so the options menu can be opened again.
        activity.onBackPressed()
        menu(activity, profile, R.id.btn_privacy_policy)
        val privacy = current<PrivacyPolicyFragment>("privacy policy")
        waitUntil("the privacy page") { webPage(privacy)?.contains("<h3>Privacy policy</h3>") == true }
        activity.onBackPressed()
        menu(activity, profile, R.id.btn_terms_and_conditions)
        val terms = current<TermsConditionFragment>("terms")
        waitUntil("the terms page") { webPage(terms)?.contains("<h3>Terms and conditions</h3>") == true }
    }

    /** "rate" opens the store page of the app, "tell a friend" shares the app link. */
    @Test
    fun rateAndTellAFriend() {
        TestBackend.start()
        newUser()
        val activity = openHome()
        val profile = openProfile()

        menu(activity, profile, R.id.btn_rate_the_app)
        // The rating link is an ACTION_VIEW intent to the store page for the app's own package
        // name.
        val rate = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, rate.action)
        assertEquals("market://details?id=${activity.packageName}", rate.dataString)

        menu(activity, profile, R.id.btn_send_for_a_friend)
        // The chooser is read from the application's shadow rather than the activity's.
        val chooser = shadowOf(activity.application).nextStartedActivity
        // The chooser wraps the actual share intent in EXTRA_INTENT.
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.contains("https://www.health-app.example/app"))
    }

    /** Log out empties the stored session and cache and returns to the landing page. */
    @Test
    fun logOut() {
        TestBackend.start()
        newUser()
        val activity = openHome()
        val profile = openProfile()
        // Waiting for the cached profile means the later null check shows that log-out cleared it.
        waitUntil("the profile") { CachingUtils.getProfile(activity) != null }

        menu(activity, profile, R.id.btn_log_out)
        current<StartFragmentLogin>("the landing page")
        // The access token is gone from the stored user.
        assertTrue(SharedPreferencesUtils.getUser(activity).accessToken.isNullOrEmpty())
        assertNull(CachingUtils.getProfile(activity))
        // Log-out sets the static flag, and the teardown clears it again.
        assertTrue(BaseActivity.isFromLogOut)
    }

    // ------------------------------------------------------------------------------------ helpers

    private class TestUser(val email: String, val password: String, val phone: String, val id: String)

    /** A new patient on the stand-in server (Sara Haddad, phone +96477...), logged in as the app stores a login. */
    private fun newUser(): TestUser {
        /**
         * A random eight-digit n gives each run its own email and phone, so registrations do not
         * clash.
         */
        val n = Random.nextLong(10_000_000L, 99_999_999L)
        val email = "p$n@example.com"
        val phone = "+96477$n"
        /**
         * Registration expects 201, and the new user's id is taken from the response body.
         */
        val created = api.register(RegisterParams(email, email, "Sara", "Haddad", "secret123", phone)).execute()
        assertEquals(201, created.code())
        /**
         * All later api calls and the app's screens act as this user.
         */
        TestBackend.storeLogin(email, "secret123")
        return TestUser(email, "secret123", phone, created.body()!!.userId)
    }

    private fun patchProfile(user: TestUser, vararg parts: Pair<String, String>) {
        // Each pair becomes a text/plain form part named by its key. If a key repeats, associate
        // keeps the last pair.
        val form = parts.associate { it.first to RequestBody.create(MediaType.parse("text/plain"), it.second) }
        // Only text parts are sent; the null third argument carries no file.
        assertEquals(200, api.updateUser(user.id, form, null).execute().code())
    }

    /**
     * The profile is read as the stored user, and body!! fails the test on a non-success response.
     */
    private fun serverProfile(): UserProfileResponse = api.getUser().execute().body()!!

    /**
     * The tag's value is untyped. The result is null when the tag is missing or its value is not a
     * list.
     */
    private fun tag(profile: UserProfileResponse, name: String): List<*>? =
        profile.profile.tags.firstOrNull { it.name == name }?.value as? List<*>

    private fun save(contentId: String, source: String) {
        // Favourites the given content id under the given source, and expects 200.
        assertEquals(200, api.addfaveorete(contentId, hashMapOf("source" to source)).execute().code())
    }

    private fun openHome(): BaseActivity {
        // setup() takes the activity through create, start and resume.
        val controller = Robolectric.buildActivity(BaseActivity::class.java).setup()
        // The controller is kept so that endProcess can destroy this activity.
        started = controller
        // Waits until the home screen is current, so the helpers can read its header views.
        current<HomeScreenView>("Home")
        return controller.get()
    }

    /** Home header "more" -> the profile screen. */
    private fun openProfile(): GeneralFragment {
        (BaseActivity.manager!!.getCurrentFragment() as Fragment).requireView().findViewById<View>(R.id.more).performClick()
        // TestBackend.settle runs once the profile screen has become current.
        return current<GeneralFragment>("the profile screen").also { TestBackend.settle() }
    }

    /** Home header star -> the saved screen. */
    private fun openSaved(): SavedMainView {
        (BaseActivity.manager!!.getCurrentFragment() as Fragment).requireView().findViewById<View>(R.id.favoriteScreen).performClick()
        // The type parameter is inferred from the declared return type.
        return current("the saved screen")
    }

    /** Home header photo -> tab 3 (diagnoses and interests). */
    private fun openProfileTab(): EditMyProfileInterestsFragment {
        val home = BaseActivity.manager!!.getCurrentFragment() as Fragment
        home.requireView().findViewById<View>(R.id.profile_picture1).performClick()
        var tab: EditMyProfileInterestsFragment? = null
        // The tab is attached after the click, so the home's child fragments are searched again on
        // each check, and the match is captured in tab.
        waitUntil("tab 3") { find<EditMyProfileInterestsFragment>(home.childFragmentManager).also { tab = it } != null }
        return tab!!
    }

    /**
     * Scrolls a saved tab's list (25 rows a page, newest first) to its end: page 2, the first saved favourite
     * (111, a tip reading "Check your pressure weekly."), comes under page 1 while the list stays and the empty view stays gone.
     */
    private fun scrollToSecondPage(tab: Fragment, listId: Int) {
        // The id may point to a wrapper around the list, so the first RecyclerView under it is
        // used.
        val list = recyclerIn(tab.requireView().findViewById(listId))!!
        // Rows are re-read on each call. A missing adapter counts as no rows.
        val rows = { (list.adapter as FeedListAdapter?)?.items.orEmpty() }
        waitUntil("page 1") { rows().size == 25 }
        // Position 24 is the last row of page 1, and scrolling there asks for the next page.
        list.scrollToPosition(24)
        // A progress row can take the 26th place while loading. Requiring every item to be a Feed
        // waits for the real row, and the animation has to end too.
        waitUntil("page 2 (not just its progress row)") { rows().size == 26 && rows().all { it is Feed } && !list.isAnimating }
        assertEquals(View.GONE, tab.requireView().findViewById<View>(R.id.no_data).visibility)
        assertEquals(View.VISIBLE, tab.requireView().findViewById<View>(listId).visibility)
        // Position 25 is the single page-2 row, brought into view so its holder is bound.
        list.scrollToPosition(25)
        waitUntil("the page 2 row") { list.findViewHolderForAdapterPosition(25) != null }
        assertTrue(findText(list.findViewHolderForAdapterPosition(25)!!.itemView, "Check your pressure weekly.") != null)
    }

    /**
     * Depth-first over the children, returning the first RecyclerView found, or null when the tree
     * has none.
     */
    private fun recyclerIn(view: View): RecyclerView? = view as? RecyclerView
            ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { recyclerIn(group.getChildAt(it)) } }

    /** The profile's "more" menu, then one of its buttons. */
    private fun menu(activity: BaseActivity, profile: GeneralFragment, button: Int) {
        profile.requireView().findViewById<View>(R.id.moreImageView).performClick()
        // Idling commits the options dialog fragment, so it can be found by its tag.
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = activity.supportFragmentManager.findFragmentByTag("more_options_dialog_fragment_tag") as DialogFragment
        dialog.requireView().findViewById<View>(button).performClick()
        // A second idle lets the clicked button's work run before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun fillPasswords(screen: Fragment, old: String, new: String, confirm: String) {
        field(screen, R.id.et_old_password, old)
        field(screen, R.id.et_new_password, new)
        field(screen, R.id.et_confirm_password, confirm)
        // Save is clicked only after all three fields are filled.
        screen.requireView().findViewById<View>(R.id.save).performClick()
    }

    /** Turns the year wheel of the birth date editor as a user does. */
    private fun turnYear(editor: Fragment, year: Int) {
        // The third child of the date picker is taken as the year wheel.
        val wheel = editor.requireView().findViewById<SingleDateAndTimePicker>(R.id.date_picker).getChildAt(2) as NumberPicker
        val old = wheel.value
        // Setting the value in code does not notify the listener, so the shadow's listener is
        // called with the old and new values, as a user's turn would.
        wheel.value = year
        shadowOf(wheel).onValueChangeListener.onValueChange(wheel, old, year)
    }

    /**
     * Null until the WebView has been loaded with loadDataWithBaseURL.
     */
    private fun webPage(fragment: Fragment): String? =
        shadowOf(fragment.requireView().findViewById<WebView>(R.id.webview)).lastLoadDataWithBaseURL?.data

    /** Waits until the activity's current screen is a [T]. */
    private inline fun <reified T : Fragment> current(what: String): T {
        // The safe call lets the wait keep going while the manager has not been set yet.
        waitUntil(what) { BaseActivity.manager?.getCurrentFragment() is T }
        return BaseActivity.manager!!.getCurrentFragment() as T
    }

    private inline fun <reified T : Fragment> find(manager: FragmentManager): T? = find(manager, T::class.java)

    /**
     * Depth-first over each fragment and its child manager, returning the first instance of the
     * type found.
     */
    private fun <T : Fragment> find(manager: FragmentManager, type: Class<T>): T? {
        for (fragment in manager.fragments) {
            if (type.isInstance(fragment)) return type.cast(fragment)
            find(fragment.childFragmentManager, type)?.let { return it }
        }
        return null
    }

    /**
     * The profile fields are custom views that wrap an EditText, and all reads and writes go to
     * that inner EditText.
     */
    private fun editText(fragment: Fragment, id: Int): EditText =
        fragment.requireView().findViewById<CustomEditTextWithErrorIcon>(id).editText

    private fun field(fragment: Fragment, id: Int): String = editText(fragment, id).text.toString()

    private fun field(fragment: Fragment, id: Int, text: String) = editText(fragment, id).setText(text)

    private fun alertShown(activity: Activity, text: String) = findText(activity.window.decorView, text) != null

    /**
     * A TextView matches only when its whole text equals the given string. Children are searched
     * depth-first.
     */
    private fun findText(view: View, text: String): View? {
        if (view is TextView && view.text.toString() == text) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) findText(view.getChildAt(i), text)?.let { return it }
        return null
    }

    /** The list row (R.id.root) holding this view. */
    private fun rowOf(view: View): View {
        var v: View = view
        // Climbs the parents. If no ancestor has the root id, the walk reaches a parent that is
        // not a View, and the cast fails.
        while (v.id != R.id.root) v = v.parent as View
        return v
    }

    /** Taps the grid card (R.id.card_holder) showing this text. */
    private fun clickCard(root: View, text: String) {
        var v: View = findText(root, text)!!
        // This is the same climb as rowOf, here stopping at the card_holder id.
        while (v.id != R.id.card_holder) v = v.parent as View
        v.performClick()
    }

    /** Runs the main looper, with the clock moving, until the condition holds. */
    private fun waitUntil(what: String, condition: () -> Boolean) = TestBackend.waitFor(what) {
        // Each check passed to TestBackend.waitFor advances the main looper's clock by 100 ms
        // before testing the condition, so delayed posts get their turn.
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS)
        condition()
    }
}
