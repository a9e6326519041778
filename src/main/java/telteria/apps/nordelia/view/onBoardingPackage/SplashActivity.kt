/*
 * Shows the splash layout, starts a zoom-out animation on the visibleDesign layout after 800 ms,
 * and then opens BaseActivity after 1000 ms with no transition animation. The stored user's email
 * is read once in onCreate and only picks between two branches. Back presses are ignored while the
 * splash shows.
 */
package telteria.apps.nordelia.view.onBoardingPackage

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import telteria.apps.nordelia.R
import telteria.apps.nordelia.utils.SharedPreferencesUtils
import telteria.apps.nordelia.view.BaseActivity

class SplashActivity : AppCompatActivity() {

    /** Duration of wait  */
    private val SPLASH_DISPLAY_LENGTH = 1000
    /**
     * Shorter than SPLASH_DISPLAY_LENGTH, so the zoom-out gets about 200 ms on screen before the
     * next activity starts.
     */
    private val ANIMATION_DISPLAY_LENGTH = 800

    /** Called when the activity is first created.  */

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        val navGraphImageView = findViewById(R.id.imageView) as ImageView
        val user = SharedPreferencesUtils.getUser(this)
        val loggedIn = user.email

        Handler().postDelayed({
            startZoomOutAnimation()
        }, ANIMATION_DISPLAY_LENGTH.toLong())

        /* After the splash delay, open BaseActivity
         * in both branches; BaseActivity shows login or, with a token, home.*/
        Handler().postDelayed(Runnable {

            // A null email and an empty email both take this branch.
            if (loggedIn == null || loggedIn.isEmpty()) {
                val intent: Intent = BaseActivity.newIntent(this)
                startActivity(intent)
                overridePendingTransition(0, 0)

            } else {
                startActivity(BaseActivity.newIntent(this))
                overridePendingTransition(0, 0)
            }

        }, SPLASH_DISPLAY_LENGTH.toLong())

    }

    fun startZoomOutAnimation() {
        val text = findViewById(R.id.visibleDesign) as RelativeLayout
        val animation = AnimationUtils.loadAnimation(this, R.anim.zoom_out_animation)
        text.startAnimation(animation)
    }

    /**
     * The empty body keeps the back button from closing the splash before the delayed navigation
     * runs.
     */
    override fun onBackPressed() {}

}
