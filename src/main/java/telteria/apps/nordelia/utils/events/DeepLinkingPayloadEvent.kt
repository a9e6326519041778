package telteria.apps.nordelia.utils.events

import java.io.Serializable
import telteria.apps.nordelia.utils.enums.RequiredScreen
import telteria.apps.nordelia.utils.firebase.NotificationEvent

/**
 * Serializing requires NotificationEvent to be Serializable too, else it throws.
 */
class DeepLinkingPayloadEvent(
        /** which screen need to open **/
        val requiredScreen: RequiredScreen? = null,

        /** notificationEvent need to DeepLink **/
        val notificationEvent: NotificationEvent? = null)
    : Serializable {

}
