/*
 * Handles a successful Firebase instance-ID request by storing the new token under "FirebaseToken"
 * and then asking the shared BaseActivity view model to fetch the device for the stored user's id.
 */
package telteria.apps.nordelia.utils.appUtils

import android.app.Activity
import android.util.Log
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.iid.InstanceIdResult
import telteria.apps.nordelia.utils.SharedPreferencesUtils
import telteria.apps.nordelia.view.BaseActivity

class FirebaseTokenSuccessListener(private val activity: Activity) : OnSuccessListener<InstanceIdResult> {

    override fun onSuccess(p0: InstanceIdResult?) {
        val newToken: String = p0!!.token
        Log.e("newToken", newToken)
        SharedPreferencesUtils.putStringValue("FirebaseToken", newToken)
        BaseActivity.viewModel!!.getDevice(SharedPreferencesUtils.getUser(activity).userId)
    }
}
