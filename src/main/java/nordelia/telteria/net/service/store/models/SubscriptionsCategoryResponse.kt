package nordelia.telteria.net.service.store.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** A subscription the server made for an entry of Subscriptions.subscriptions. */
class SubscriptionsCategoryResponse : Serializable {

    @SerializedName("subscribe_id")
    var subscribe_id: String? = null
}
