package nordelia.telteria.net.service.store.models

import com.google.gson.annotations.SerializedName

/** Answer of the activation-token login: a refresh token only, no access token. */
class LoginTokenResponse {

    @SerializedName("payment_source_type")
    val paymentSourceType: String? = null

    @SerializedName("refresh")
    val refresh: Refresh? = null
}
