package nordelia.telteria.net.service.store.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** Body of POST subscription: topics to subscribe to and subscriptions to cancel. */
class Subscriptions(
    @SerializedName("subscriptions_category")
    val subscriptions: ArrayList<SubscriptionsCategory>,

    @SerializedName("unsubscriptions_category")
    val unsubscriptions: ArrayList<UnSubscriptionsCategory>
) : Serializable
