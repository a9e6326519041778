/*
 * Gson fills each string property from the JSON key of the same name.
 */
package net.telteria.nordelia.networking.response

import com.google.gson.annotations.SerializedName

class TermsResponse(
    @SerializedName("id") val id : String,
    @SerializedName("group") val group : String,
    @SerializedName("value") val value: String
)
