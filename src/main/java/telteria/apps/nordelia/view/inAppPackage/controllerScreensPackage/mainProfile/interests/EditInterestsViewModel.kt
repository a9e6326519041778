/*
 * Reads and writes the interests of the user kept in shared preferences. Saving loads the current
 * user, replaces only its interests and stores the whole user again, so its other fields keep
 * their stored values.
 */
package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainProfile.interests

import android.content.Context

import java.util.ArrayList

import telteria.apps.nordelia.models.User
import telteria.apps.nordelia.utils.SharedPreferencesUtils

class EditInterestsViewModel {
    fun getMyInterests(context: Context): ArrayList<String> {
        return SharedPreferencesUtils.getUser(context).interests
    }

    fun saveSelectedInterests(context: Context, interests: ArrayList<String>) {
        val user: User = SharedPreferencesUtils.getUser(context)
        user.interests = interests
        SharedPreferencesUtils.saveUser(context, user)
    }
}
