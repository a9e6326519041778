/*
 * Request body for phone login. Only phone starts null; app, client id, os and device id have
 * non-null defaults, so they are serialized even when callers pass nothing for them.
 */
package net.telteria.nordelia.networking.Requestes

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class LoginMobileParams(
    @SerializedName("phone")
    @Expose
    var phone: String? = null,
    @SerializedName("app")
    @Expose
    var app: String? = "nordelia",

    @SerializedName("client_id")
    @Expose
    var CLIENT_ID: String? = "YOUR_CLIENT_ID",
    @SerializedName("os")
    @Expose
    var os: String? = "android",
    @SerializedName("device_id")
    @Expose
    var deviceId: String? = ""
)
