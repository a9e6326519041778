/*
 * Models a reply whose "result" object splits categories into subscribed and unsubscribed lists;
 * each entry wraps its own "result", typed for subscribed entries.
 */
package nordelia.telteria.net.service.store.response

import com.google.gson.annotations.SerializedName

import java.io.Serializable

import nordelia.telteria.net.service.store.models.SubscriptionsCategoryResponse

class SubscriptionResponse(
    @SerializedName("result")
    val result: SubscriptionResult,
    ): Serializable {
    /**
     * Both lists default to null, so a reply missing either key yields null, not an empty list.
     */
    inner class SubscriptionResult(

        @SerializedName("subscriptions_category")
        val subscriptions_category: ArrayList<subscriptions_category>?=null,

        @SerializedName("unsubscriptions_category")
        val unsubscriptions_category: ArrayList<unsubscriptions_category>?=null,

    ) : Serializable

    inner class subscriptions_category(
        @SerializedName("result")
        val result: SubscriptionsCategoryResponse,
    ):Serializable{}

    /**
     * Any? lets Gson fill result with a map, list, string or number, depending on the JSON.
     */
    inner class unsubscriptions_category(
        @SerializedName("result")
        val result: Any?,
    ):Serializable{}
}
