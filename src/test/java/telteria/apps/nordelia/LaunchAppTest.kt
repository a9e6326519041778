/*
 * Drives a cold start under Robolectric the way a user starts the app. launch() asks the package
 * manager for the launcher activity, builds it and moves the clock forward. It then builds
 * BaseActivity from the intent that activity started, and keeps stepping time until the caller's
 * predicate accepts the current fragment and the mainScreen overlay is GONE. show() prints the
 * visible view tree of the resulting activity, and only in NATIVE graphics mode also renders it to
 * a PNG. Each test starts TestBackend before launching; the second test also stores a login first,
 * so it waits for HomeScreenView instead of the landing page.
 */
package telteria.apps.nordelia

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.config.ConfigurationRegistry
import telteria.apps.nordelia.view.BaseActivity
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.home.HomeScreenView
import telteria.apps.nordelia.view.onBoardingPackage.LogIn.StartFragmentLogin
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.TimeUnit

/**
 * Starts the app as a user does: the launcher intent opens SplashActivity, the clock runs until
 * the first real screen shows, whose view tree is printed (and, in graphics mode NATIVE, drawn to
 * target/screenshots/<screen>.png). New user: the landing page; stored login: Home.
 *
 *   mvn test -Dtest=LaunchAppTest [-Drobolectric.graphicsMode=NATIVE]
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class LaunchAppTest {

    @Test
    fun newUserSeesLandingPage() {
        TestBackend.start()
        val screen = launch { it is StartFragmentLogin }
        show(screen, "StartFragmentLogin")
    }

    @Test
    fun storedLoginReachesHome() {
        TestBackend.start()
        // The login is stored before the launch, so it is already in place when the start-up
        // screens read it.
        TestBackend.storeLogin()

        val screen = launch { it is HomeScreenView }
        show(screen, "HomeScreenView")
    }

    /** Splash from the launcher intent, then the activity it starts, until [isScreen] is current. */
    private fun launch(isScreen: (Any?) -> Boolean): Activity {
        val context = ApplicationProvider.getApplicationContext<TelteriaApplication>()
        // The launcher is resolved from the manifest instead of being named, so the test follows
        // whichever activity the launcher opens; the !! calls fail the test if there is no launch
        // intent or no component.
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        val launcher = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        val splash = Robolectric.buildActivity(launcher, intent).setup().get()
        // Moves virtual time forward 1100 ms so that work the splash posted with a delay runs
        // before its started intent is read; otherwise nextStartedActivity could still be null.
        shadowOf(Looper.getMainLooper()).idleFor(1100, TimeUnit.MILLISECONDS)
        val next = shadowOf(splash).nextStartedActivity
        assertTrue("the splash started nothing", next != null)
        // The captured intent is replayed into BaseActivity directly; only that something was
        // started is checked, not which component it named.
        val base = Robolectric.buildActivity(BaseActivity::class.java, next).setup().get()
        // The first screen shows once BaseActivity's own splash overlay has zoomed out and gone.
        TestBackend.waitFor("the first screen") {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS)
            // Each check first advances the looper another 100 ms, so the overlay's animation and
            // any posted fragment transactions can finish between polls.
            isScreen(BaseActivity.manager?.getCurrentFragment()) && base.findViewById<View>(R.id.mainScreen).visibility == View.GONE
        }
        return base
    }

    private fun show(activity: Activity, name: String) {
        val root = activity.window.decorView
        println("=== $name (${root.width}x${root.height}) ===")
        dump(root, "")
        // In the default graphics mode, drawing onto a Canvas does not produce real pixels, so the
        // PNG is written only under NATIVE; the screenshot.dir system property can replace
        // target/screenshots.
        if (ConfigurationRegistry.get(GraphicsMode.Mode::class.java) == GraphicsMode.Mode.NATIVE) {
            val dir = File(System.getProperty("screenshot.dir", "target/screenshots")).apply { mkdirs() }
            // The size comes from the decor view's layout, which the qualifiers bound; a zero
            // width or height would make createBitmap throw.
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            FileOutputStream(File(dir, "$name.png")).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
    }

    private fun dump(view: View, indent: String) {
        // INVISIBLE and GONE views are skipped together with their whole subtree, so the dump
        // lists only what can be on screen.
        if (view.visibility != View.VISIBLE) return
        // Ids created at runtime have no resource entry, and getResourceEntryName throws for them;
        // runCatching turns that into a line without a #name.
        val id = if (view.id != View.NO_ID) runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull() else null
        // A TextView with text "Sign in" and id login prints as: TextView #login "Sign in"; empty
        // text adds nothing.
        val text = (view as? TextView)?.text?.takeIf { it.isNotEmpty() }?.let { " \"$it\"" } ?: ""
        println("$indent${view.javaClass.simpleName}${id?.let { " #$it" } ?: ""}$text")
        // Children are printed depth first, indented two more spaces per level.
        if (view is ViewGroup) for (i in 0 until view.childCount) dump(view.getChildAt(i), "$indent  ")
    }
}
