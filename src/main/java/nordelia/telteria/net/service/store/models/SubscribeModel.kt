package nordelia.telteria.net.service.store.models

import com.google.gson.annotations.SerializedName

/** Body of POST subscribe2category. */
class SubscribeModel(
    @SerializedName("category_id")
    val categoryId: String,

    @SerializedName("subscription_expire")
    val expiryDate: String
)
