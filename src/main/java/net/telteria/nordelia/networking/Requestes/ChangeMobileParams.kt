/*
 * Request body that pairs a phone number with its vcode; both start null and are sent under the
 * JSON keys phone and vcode.
 */
package net.telteria.nordelia.networking.Requestes

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ChangeMobileParams(
    @SerializedName("phone")
    @Expose
    var phone: String? = null,

    @SerializedName("vcode")
    @Expose
    var vcode: String? = null
)
