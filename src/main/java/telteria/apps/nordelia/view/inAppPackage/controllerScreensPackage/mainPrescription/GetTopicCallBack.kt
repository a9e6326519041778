/*
 * Receives a single Topic on success, or a failure message.
 */
package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainPrescription

import nordelia.telteria.net.service.store.models.Topic

interface GetTopicCallBack {
    fun onTopicReceived(topic: Topic)
    fun onFailed(message:String)
}
