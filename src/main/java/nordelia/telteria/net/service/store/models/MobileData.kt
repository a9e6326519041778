/*
 * Holds one registered device entry as Gson maps it from a JSON object.
 */
package nordelia.telteria.net.service.store.models

import com.google.gson.annotations.SerializedName

class MobileData(
    @SerializedName("id") val id : String, @SerializedName("device_id") val device_id : String,
    @SerializedName("os") val os : String
) {
}
