/*
 * Serializable event with an immutable optional screen and notification, both defaulting to null
 * when omitted.
 */
package telteria.apps.nordelia.utils.events

import java.io.Serializable
import telteria.apps.nordelia.utils.enums.RequiredScreen
import telteria.apps.nordelia.utils.firebase.NotificationEvent

class DeepLinkingHealthMainEvent(
    val requiredScreen: RequiredScreen? = null,
    val notificationEvent: NotificationEvent? = null)
    : Serializable {

}
