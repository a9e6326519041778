/*
 * Request body for username and password login, with grant_type defaulting to password and the
 * client id, secret, os and device id prefilled. userName and password start empty, so an unset
 * pair is sent as empty strings rather than dropped. The JSON keys come from SerializedName, so
 * renaming a Kotlin property does not change the wire format.
 */
package net.telteria.nordelia.networking.Requestes

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class LoginParams(
    @SerializedName("client_id")
    @Expose
    var clientId: String? = "YOUR_CLIENT_ID",

    @SerializedName("client_secret")
    @Expose
    var clientSecret: String? = "YOUR_CLIENT_SECRET",

    @SerializedName("username")
    @Expose
    var userName: String? = "",

    @SerializedName("password")
    @Expose
    var password: String? = "",

    @SerializedName("grant_type")
    @Expose
    var grantType: String? = "password",
    @SerializedName("os")
    @Expose
    var os: String? = "android",
    @SerializedName("device_id")
    @Expose
    var deviceId: String? = ""
)
