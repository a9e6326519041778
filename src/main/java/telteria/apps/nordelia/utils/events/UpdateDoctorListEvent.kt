package telteria.apps.nordelia.utils.events

/**
 * For update doctor list
 */
class UpdateDoctorListEvent {
    /**
     * Stays null unless the sender assigns it, so subscribers must handle null.
     */
    var itemId: String? = null
}
