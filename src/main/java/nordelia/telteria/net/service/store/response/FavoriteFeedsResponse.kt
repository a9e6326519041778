/*
 * Holds a paged favourites reply parsed by Gson: the JSON "data" object becomes content, next to
 * its pagination block.
 */
package nordelia.telteria.net.service.store.response

import com.google.gson.annotations.SerializedName

import nordelia.telteria.net.service.store.models.Content
import nordelia.telteria.net.service.store.models.Pagination

class FavoriteFeedsResponse(
    @SerializedName("data") val content: Content,
    @SerializedName("pagination") val pagination: Pagination
)
