/*
 * Serializable pair of a target screen and a notification, both nullable and null by default.
 * notificationEvent is mutable.
 */
package telteria.apps.nordelia.utils.events

import java.io.Serializable
import telteria.apps.nordelia.utils.enums.RequiredScreen
import telteria.apps.nordelia.utils.firebase.NotificationEvent

class DeepLinkingHealthDescibeForYouEvent(
    val requiredScreen: RequiredScreen? = null,
    var notificationEvent: NotificationEvent? = null): Serializable {
}
