/*
 * Request body for a password reset. app, mode reset_link and method email are prefilled, so only
 * username, which is empty by default, needs a value.
 */
package net.telteria.nordelia.networking.Requestes

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ResetPasswordParams(
    @SerializedName("app")
    @Expose
    var app: String? = "nordelia",
    @SerializedName("mode")
    @Expose
    var mode: String? = "reset_link",
    @SerializedName("method")
    @Expose
    var method: String? = "email",
    @SerializedName("username")
    @Expose
    var username: String? = ""
)
