/*
 * Carries the activation token and the JSON "id", renamed userId, both kept as strings.
 */
package nordelia.telteria.net.service.store.response

import com.google.gson.annotations.SerializedName

class RegisterResponse(
    @SerializedName("activation_token") val activationToken: String,
    @SerializedName("id") val userId: String
)
