package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHealthCenter

import nordelia.telteria.net.service.store.models.Feed

/**
 * Opens the details of a topic shown in a doctor's channel list.
 */
interface OnTopicDetailesInterface {
    fun onAction(topic: Feed, position: Int, parentTitle: String)
}
