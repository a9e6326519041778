package telteria.apps.nordelia.view.onBoardingPackage

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import telteria.apps.nordelia.view.BaseActivity

/**
 * Opened for a deep link that needs a logged-in user with a complete profile. The link itself was
 * saved under SharedKeyConstants.LASTINTENT before, so this only hands over to BaseActivity,
 * which shows the login or profile-creation steps.
 */
class PreLoginActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        startActivity(BaseActivity.newIntent(this))
        finish()
    }
}
