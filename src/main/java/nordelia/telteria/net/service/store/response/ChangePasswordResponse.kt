/*
 * status and detail default to 0 and empty when the answer omits them.
 */
package nordelia.telteria.net.service.store.response

import com.google.gson.annotations.SerializedName

class ChangePasswordResponse {

    @SerializedName("status")
    var status: Int = 0

    @SerializedName("detail")
    var detail: String = ""
}
