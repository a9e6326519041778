package telteria.apps.nordelia.utils.interfaces

import telteria.apps.nordelia.utils.events.DeepLinkingPayloadEvent

interface OnNotificationAction {
    fun onAction(deepLinkingPayloadEvent: DeepLinkingPayloadEvent)

    /**
     * Called when the opened notification's content was deleted; ignored by default.
     */
    fun onOpenDeletedNotification() {}
}
