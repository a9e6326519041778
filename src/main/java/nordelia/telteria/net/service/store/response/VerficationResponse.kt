/*
 * Unwraps a verification reply, exposing only its "additional" object.
 */
package nordelia.telteria.net.service.store.response

import com.google.gson.annotations.SerializedName

class VerficationResponse(
    @SerializedName("additional") val additionalResponse: VerficationAdditionalResponse
)
