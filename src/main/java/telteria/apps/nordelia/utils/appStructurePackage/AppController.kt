/*
 * Base activity that, on creation, requests portrait orientation and applies the "ar" context
 * wrapper through GeneralUtils.
 */
package telteria.apps.nordelia.utils.appStructurePackage

import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import telteria.apps.nordelia.utils.appUtils.GeneralUtils

open class AppController : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Portrait is requested on every SDK level except Android O (API 26).
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        GeneralUtils.setContextWrapper(this,"ar")
    }
}
