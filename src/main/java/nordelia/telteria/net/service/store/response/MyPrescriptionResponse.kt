/*
 * Holds prescriptions read from the JSON "content" key, with the total unread count kept as a
 * String rather than a number.
 */
package nordelia.telteria.net.service.store.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import nordelia.telteria.net.service.store.models.Prescription

class MyPrescriptionResponse(
    @Expose
    @SerializedName("content")
    var content: ArrayList<Prescription>,
    @Expose
    @SerializedName("total_unread_count")
    var totalUnreadCount: String
)
