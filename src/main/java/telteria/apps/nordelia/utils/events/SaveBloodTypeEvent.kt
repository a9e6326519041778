/*
 * Empty event class whose type alone carries meaning to receivers.
 */
package telteria.apps.nordelia.utils.events

class SaveBloodTypeEvent {
}
