/*
 * Carries a single nullable payment source type; every other key in the reply is ignored.
 */
package nordelia.telteria.net.service.store.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class VerifyResponse(
    @Expose
    @SerializedName("payment_source_type")
    var paymentSourceType: String? = null,

    ) : Serializable
