/*
 * Saves a new gender to the stored user record and, when a cached profile exists, to that
 * profile's tag list.
 */
package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainProfile.general

import android.content.Context

import telteria.apps.nordelia.utils.CachingUtils
import telteria.apps.nordelia.utils.SharedPreferencesUtils

import nordelia.telteria.net.service.store.models.KeyValuePair

class EditGenderViewModel(val context: Context) {


    /**
     * The profile is rewritten only if it and its inner profile are non-null. For example, tags
     * [Age=30, Gender=Male] with "Female" become [Age=30, Gender=Female], and the new tag goes to
     * the end.
     */
    fun saveNewGender(gender: String) {
        val user = SharedPreferencesUtils.getUser(context)
        user.gender = gender
        SharedPreferencesUtils.saveUser(context, user)
        val profile = CachingUtils.getProfile(context)
        if (profile != null) {
            if (profile!!.profile != null) {
                if (profile!!.profile.tags != null && profile.profile.tags.size > 0) {
                    // Drop the old gender tag before adding the new one
                    for (i in profile!!.profile.tags) {

                        // The name match ignores case, and only the first match is removed.
                        // Breaking right after remove stops iteration over the changed list.
                        if (i.name.equals("Gender", true)) {
                            profile!!.profile.tags.remove(i)
                            break
                        }

                    }


                    profile!!.profile.tags.add(KeyValuePair("Gender", gender))
                } else {
                    profile!!.profile.tags = ArrayList<KeyValuePair>()
                    profile!!.profile.tags.add(KeyValuePair("Gender", gender))
                }
                CachingUtils.saveProfile(context, profile)
            }
        }
    }

}
