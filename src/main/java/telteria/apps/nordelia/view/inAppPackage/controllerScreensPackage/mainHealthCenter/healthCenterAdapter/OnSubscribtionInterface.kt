/*
 * Callback that reports the outcome of a subscription request, carrying the SubscriptionResponse
 * on success and nothing on failure.
 */
package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHealthCenter.healthCenterAdapter

import nordelia.telteria.net.service.store.response.SubscriptionResponse

interface OnSubscribtionInterface {
    fun onSuccess(subscriptions: SubscriptionResponse)
    fun onFailure()
}
