/*
 * Screens that a deep link or an event can ask to open.
 */
package telteria.apps.nordelia.utils.enums

enum class RequiredScreen {

    NON,

    LOGIN,

    FORGET_PASSWORD,

    HEALTH_CENTER_SCREEN,
}
