/*
 * Saves a new blood type into the user stored in shared preferences, loading that user once when
 * the model is created.
 */
package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainProfile.general

import android.content.Context

import telteria.apps.nordelia.models.User
import telteria.apps.nordelia.utils.SharedPreferencesUtils

class EditBloodTypeViewModel(val context: Context) {
    val user: User = SharedPreferencesUtils.getUser(context)

    fun saveNewBloodType(bloodType: String){
        user.bloodType = bloodType

        SharedPreferencesUtils.saveUser(context, user)
    }
}
