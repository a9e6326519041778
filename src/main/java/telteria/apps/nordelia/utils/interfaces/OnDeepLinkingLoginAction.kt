package telteria.apps.nordelia.utils.interfaces

import telteria.apps.nordelia.utils.events.DeepLinkingPayloadEvent

/**
 * Handles a deep link that needs a login (activation, mobile login, password reset).
 */
interface OnDeepLinkingLoginAction {
    fun onAction(deepLinkingPayloadEvent: DeepLinkingPayloadEvent)

    /**
     * Returns the flag it is given unless an implementation knows better.
     */
    fun getIsUserLoggedIn(flag: Boolean): Boolean = flag
}
