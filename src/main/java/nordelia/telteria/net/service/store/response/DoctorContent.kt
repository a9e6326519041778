package nordelia.telteria.net.service.store.response

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import nordelia.telteria.net.service.store.models.Poc

/** A doctor (point of care) of the patient, with the unread count of its content. */
class DoctorContent : Serializable {

    @SerializedName("poc")
    lateinit var poc: Poc

    @SerializedName("total_unread_count")
    var totalUnreadCount: String = "0"

    var isSelected: Boolean = false
}
