/*
 * Describes one category subscription as Gson reads it; each field is nullable and defaults to
 * null, so absent JSON keys stay null.
 */
package nordelia.telteria.net.service.store.response

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class SubscribeResponse : Serializable{
    @SerializedName("category_id")
    val categoryId: String? = null
    /**
     * renew is the only var, so it alone can change after parsing.
     */
    @SerializedName("renew")
    var renew: String? = null
    @SerializedName("subscription_expire")
    val subscriptionDueDate: String? = null
    @SerializedName("subscribe_id")
    val subscribeId: String? = null
    @SerializedName("user_id")
    val userId: String? = null
}
