/*
 * Holds the token pair and payment details that Gson reads from a login reply's snake_case keys.
 */
package net.telteria.nordelia.networking.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import nordelia.telteria.net.service.store.response.AdditionalResponse

class LoginResponse(
    @SerializedName("access_token") val accessToken: String,
    @SerializedName("refresh_token") val refreshToken: String,
    @Expose @SerializedName("payment_source_type") val paymentSourceType: String,
    @SerializedName("additional") val additionalResponse: AdditionalResponse? = null
)
