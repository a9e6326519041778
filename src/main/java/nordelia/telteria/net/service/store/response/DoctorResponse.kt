/*
 * Doctors come from "content"; a missing key leaves the list empty.
 */
package nordelia.telteria.net.service.store.response

import com.google.gson.annotations.SerializedName

class DoctorResponse {

    @SerializedName("content")
    val content: ArrayList<DoctorContent> = ArrayList()
}
