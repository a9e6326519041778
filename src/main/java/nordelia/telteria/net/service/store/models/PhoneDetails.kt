/*
 * Pairs a phone extension and number, both strings, under Gson's snake_case JSON keys.
 */
package nordelia.telteria.net.service.store.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class PhoneDetails (@Expose @SerializedName("phone_ext") var phoneExt : String,
    @Expose @SerializedName("phone_number") var phoneNumber: String) {
}
