/*
 * One subscription to cancel; default Gson serializes a null id as an empty object.
 */
package nordelia.telteria.net.service.store.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class UnSubscriptionsCategory(
    @SerializedName("subscribe_id")
    val subscribeId: String?
) : Serializable
