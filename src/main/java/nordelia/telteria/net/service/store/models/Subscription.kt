package nordelia.telteria.net.service.store.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** The patient's subscription to a prescribed topic (Feed.subscription). */
class Subscription : Serializable {

    @SerializedName("subscribe_id")
    var subscribe_id: String? = null
}
