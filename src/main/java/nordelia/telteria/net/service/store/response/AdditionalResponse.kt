package nordelia.telteria.net.service.store.response

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * "additional" block of a login answer, like VerficationAdditionalResponse without the login
 * tokens: new_created is true when the login created the patient.
 */
class AdditionalResponse(
    @SerializedName("patient") val patient: UserProfileResponse? = null,
    @SerializedName("new_created") var new_created: Boolean? = false
) : Serializable
