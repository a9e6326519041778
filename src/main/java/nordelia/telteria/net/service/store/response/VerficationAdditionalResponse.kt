/*
 * Holds the "additional" part of a verification reply: an optional patient profile, a new_created
 * flag and the login data.
 */
package nordelia.telteria.net.service.store.response

import com.google.gson.annotations.SerializedName

import java.io.Serializable

import net.telteria.nordelia.networking.response.LoginResponse

class VerficationAdditionalResponse(
    @SerializedName("patient") val patient: UserProfileResponse?=null,
    @SerializedName("new_created") var new_created: Boolean?=false,
    @SerializedName("login") val loginResponse: LoginResponse
) : Serializable
