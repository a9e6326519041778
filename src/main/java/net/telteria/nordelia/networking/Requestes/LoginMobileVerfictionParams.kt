/*
 * Request body that sends a phone number and its vcode with os, client id and device id. Phone and
 * vcode start null, so under default Gson settings they are left out of the JSON until they are
 * set.
 */
package net.telteria.nordelia.networking.Requestes

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class LoginMobileVerfictionParams(
    @SerializedName("phone")
    @Expose
    var phone: String? = null,

    @SerializedName("vcode")
    @Expose
    var vcode: String? = null,
    @SerializedName("os")
    @Expose
    var os: String? = "android",
    @SerializedName("client_id")
    @Expose
    var CLIENT_ID: String? = "YOUR_CLIENT_ID",
    @SerializedName("device_id")
    @Expose
    var deviceId: String? = ""
)
