/*
 * Saves a new birth date string into the user stored in shared preferences, loading that user once
 * when the model is created.
 */
package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainProfile.general

import android.content.Context

import telteria.apps.nordelia.models.User
import telteria.apps.nordelia.utils.SharedPreferencesUtils

class EditBirthDateViewModel(val context: Context) {
    val user: User = SharedPreferencesUtils.getUser(context)

    fun saveNewBirthDate(birthDate: String){
        user.birthDate = birthDate

        SharedPreferencesUtils.saveUser(context, user)
    }
}
