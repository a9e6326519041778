/*
 * Holds one page of feeds from a Gson-parsed reply, reading the list from the JSON "content" key
 * along with its pagination.
 */
package nordelia.telteria.net.service.store.response

import com.google.gson.annotations.SerializedName

import nordelia.telteria.net.service.store.models.Feed
import nordelia.telteria.net.service.store.models.Pagination

class FeedsResponse(
    @SerializedName("content") val result: ArrayList<Feed>,
    @SerializedName("pagination") val pagination: Pagination
)
