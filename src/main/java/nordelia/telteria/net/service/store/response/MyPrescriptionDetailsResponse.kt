/*
 * Wraps prescription details from "result", an unread count typed Any so that Gson keeps whatever
 * JSON type arrives, and a subscription count that stays null when absent.
 */
package nordelia.telteria.net.service.store.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import nordelia.telteria.net.service.store.models.MyPrescriptionDetails

class MyPrescriptionDetailsResponse(
    @Expose
    @SerializedName("result")
    var content: ArrayList<MyPrescriptionDetails>,
    @Expose
    @SerializedName("prescription_unread_count")
    var prescription_unread_count: Any,
@Expose
@SerializedName("subscription_count")
    var subscription_count: Int?=null
)
