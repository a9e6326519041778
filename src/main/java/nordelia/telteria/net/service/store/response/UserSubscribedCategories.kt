/*
 * Reads subscriptions nested under "_embedded" then "subscribe2category", reusing
 * SubscribeResponse for each entry; either level is null when absent.
 */
package nordelia.telteria.net.service.store.response

import com.google.gson.annotations.SerializedName

class UserSubscribedCategories {
    @SerializedName("_embedded")
    val subscribedCategories: SubscribedCategories? = null

    inner class SubscribedCategories {
        @SerializedName("subscribe2category")
        val subscribedCategories: List<SubscribeResponse>? = null
    }
}
