/*
 * Saves a chosen smoking value in two stores: the user kept by SharedPreferencesUtils and the tag
 * list of the profile cached by CachingUtils. The user is updated on every call. The profile is
 * updated only when the cache holds one with a nested profile.
 */
package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainProfile.general

import android.content.Context

import java.util.ArrayList

import telteria.apps.nordelia.utils.CachingUtils
import telteria.apps.nordelia.utils.SharedPreferencesUtils

import nordelia.telteria.net.service.store.models.KeyValuePair

class EditSmokingViewModel(val context: Context) {

    fun saveNewSmoking(smoking:String){
        val user = SharedPreferencesUtils.getUser(context)
        user.smoking = smoking
        SharedPreferencesUtils.saveUser(context, user)

        val profile = CachingUtils.getProfile(context)
        // If there is no cached profile, or its inner profile is null, only the user record
        // changes.
        if (profile?.profile != null) {
            if (profile.profile.tags != null && profile.profile.tags.size > 0) {
                // Drop the previous smoking tag before adding the new one
                for (tag in profile.profile.tags) {
                    if (tag.name.equals("smoking", ignoreCase = true)) {
                        profile.profile.tags.remove(tag)
                        // Iteration stops right after the removal, because continuing over a list
                        // just modified can fail. Only the first tag named "smoking", in any case,
                        // is removed.
                        break
                    }
                }
                // The new tag is appended, so order shifts; for example, [smoking, height] becomes
                // [height, smoking].
                profile.profile.tags.add(KeyValuePair("smoking", smoking))
            } else {
                // A null or empty tag list is replaced by a new list that holds only the smoking
                // tag.
                profile.profile.tags = ArrayList()
                profile.profile.tags.add(KeyValuePair("smoking", smoking))
            }
            CachingUtils.saveProfile(context, profile)
        }
    }
}
