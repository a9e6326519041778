/*
 * Holds deep-link fields; only username and activation_token have defaults.
 */
package telteria.apps.nordelia.models

class DeepLinkingUser(
    var username: String = "",

    var activation_token: String = "",

    var poc_id: Int,

    var password_reset_token: String
)
