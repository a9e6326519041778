/*
 * Gson fills name from the "name" key; it stays null when absent.
 */
package nordelia.telteria.net.service.store.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** A doctor's speciality (Poc.specialities). */
class speciality : Serializable {

    @SerializedName("name")
    var name: String? = null
}
