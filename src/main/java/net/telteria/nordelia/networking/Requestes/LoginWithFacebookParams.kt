/*
 * Request body that sends an access token together with os, client id, client secret and device
 * id. The token defaults to an empty string, so its key is present in the JSON even when it is
 * never assigned.
 */
package net.telteria.nordelia.networking.Requestes

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class LoginWithFacebookParams(
    @SerializedName("access_token")
    @Expose
    var accessToken: String? = "",

    @SerializedName("os")
    @Expose
    var os: String? = "android",

    @SerializedName("client_id")
    @Expose
    var CLIENT_ID: String? = "YOUR_CLIENT_ID",
    @SerializedName("client_secret")
    @Expose
    var client_secret: String? = "YOUR_CLIENT_SECRET",

    @SerializedName("device_id")
    @Expose
    var deviceId: String? = ""
)
