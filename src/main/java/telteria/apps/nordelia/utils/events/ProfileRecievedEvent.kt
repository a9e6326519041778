package telteria.apps.nordelia.utils.events

/**
 * The profile object received event
 */
class ProfileRecievedEvent {
}
