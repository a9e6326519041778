/*
 * One entry of Subscriptions.subscriptions; its four non-null strings mean each key appears in the
 * request JSON.
 */
package nordelia.telteria.net.service.store.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class SubscriptionsCategory(
    @SerializedName("category_id")
    val categoryId: String,

    @SerializedName("user_id")
    val userId: String,

    @SerializedName("poc_id")
    val pocId: String,

    /** "yyyy-MM-dd HH:mm:ss" */
    @SerializedName("subscription_expire")
    val expiry: String
) : Serializable
