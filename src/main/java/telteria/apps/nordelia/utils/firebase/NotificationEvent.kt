/*
 * Serializable holder of nullable fields describing a notification's target: ids, type, content
 * details, activation credentials and payment source, so it can travel inside an Intent or Bundle.
 */
package telteria.apps.nordelia.utils.firebase

import java.io.Serializable

class NotificationEvent (
    var activationToken: String? = null,
    var userName: String? = null,
    var release_from: Long? = null,
    var pocId: String? = null,
    var contentId: String? = null,
    var notifycationType: String? = null,
    var contentType: String? = null,
    var account: String? = null,
    var title: String? = null,
    var description: String? = null,
    var parentId: String? = null,
    var paymentSourceType: String? = null
) : Serializable
