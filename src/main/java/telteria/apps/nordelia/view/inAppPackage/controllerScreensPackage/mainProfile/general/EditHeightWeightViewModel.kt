/*
 * Loads the stored User once, when constructed, and lets callers read height and weight or replace
 * both, writing the whole user back to preferences.
 */
package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainProfile.general

import android.content.Context

import telteria.apps.nordelia.models.User
import telteria.apps.nordelia.utils.SharedPreferencesUtils

class EditHeightWeightViewModel(val context: Context) {

    private val user: User = SharedPreferencesUtils.getUser(context)

    fun getUser(): User {
        return user
    }

    fun getHeight(): String {
        return user.height
    }

    fun getWeight(): String {
        return user.weight
    }


    /**
     * Changes the cached user in place, then saves it; its other fields keep the values read at
     * construction.
     */
    fun saveNewHeightWeight(
        height: String,
        weight: String
    ) {
        user.height = height
        user.weight = weight
        SharedPreferencesUtils.saveUser(context, user)
    }
}
