/*
 * Builds one AppCompatActivity and inflates each XML file under src/main/res/layout into a fresh
 * FrameLayout, collecting a "name: cause" line for each layout that throws, so a single run
 * reports every failing layout together.
 */
package telteria.apps.nordelia

import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ResourcesTest {

    /** Every layout of the app (src/main/res/layout) inflates with the app theme, custom and stand-in views included. */
    @Test
    fun everyLayoutInflates() {
        // Called first so the manifest's content providers are created before the activity is
        // built.
        TestBackend.start()
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val names = File("src/main/res/layout").list()!!.map { it.removeSuffix(".xml") }
        val failed = names.mapNotNull { name ->
            val id = activity.resources.getIdentifier(name, "layout", activity.packageName)
            runCatching { LayoutInflater.from(activity).inflate(id, FrameLayout(activity), true) }
                .exceptionOrNull()?.let { "$name: ${it.cause ?: it}" }
        }
        assertTrue(failed.joinToString("\n"), failed.isEmpty())
    }
}
