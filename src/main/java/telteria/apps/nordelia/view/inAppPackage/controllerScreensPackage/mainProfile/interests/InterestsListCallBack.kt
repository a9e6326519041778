/*
 * Reports the outcome of loading the category list: either the categories or a failure message.
 */
package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainProfile.interests

import java.util.ArrayList

import nordelia.telteria.net.service.store.models.Category

interface InterestsListCallBack {
    fun onInterestsReceived(interests: ArrayList<Category>)
    fun onFailed(message: String)
}
