package telteria.apps.nordelia.utils.events

import nordelia.telteria.net.service.store.models.Feed

/**
 * The SelfSelect selection change event
 */
class SelfSelectSelectionChanged {
    /**
     * Stays null unless the sender assigns it, so subscribers must handle null.
     */
    var feedToUnSelect: Feed? = null
}
