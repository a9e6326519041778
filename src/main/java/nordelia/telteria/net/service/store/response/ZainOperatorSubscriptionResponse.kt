/*
 * Has no fields, so nothing from the subscribe reply's body is kept.
 */
package nordelia.telteria.net.service.store.response

import java.io.Serializable

class ZainOperatorSubscriptionResponse() : Serializable
