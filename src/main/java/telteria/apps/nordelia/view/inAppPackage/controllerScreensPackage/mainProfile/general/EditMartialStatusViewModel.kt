/*
 * Holds the User read from preferences when constructed, and saves a new martialStatus by setting
 * it on that instance and writing the whole user back.
 */
package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainProfile.general

import android.content.Context

import telteria.apps.nordelia.models.User
import telteria.apps.nordelia.utils.SharedPreferencesUtils

class EditMartialStatusViewModel(val context: Context) {

    private val user: User = SharedPreferencesUtils.getUser(context)

    fun getUser(): User {
        return user
    }

    fun saveNewMartialStatus(
        martialStatus: String
    ) {
        user.martialStatus = martialStatus
        SharedPreferencesUtils.saveUser(context, user)
    }

}
