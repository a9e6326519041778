/*
 * Declares callbacks for handing a fetched user profile, or a failure message, back to the caller.
 */
package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainProfile.general

import nordelia.telteria.net.service.store.response.UserProfileResponse

interface GetUserProfileCallBack {

    fun onProfileReceived(userProfile: UserProfileResponse)

    fun onFailed(message: String)
}
