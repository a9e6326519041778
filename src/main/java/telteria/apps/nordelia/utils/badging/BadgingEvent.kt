package telteria.apps.nordelia.utils.badging

/**
 * Posted on the EventBus when the home tab badges must be redrawn.
 */
class BadgingEvent
