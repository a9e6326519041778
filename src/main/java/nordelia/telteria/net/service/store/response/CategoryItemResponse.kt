package nordelia.telteria.net.service.store.response

import com.google.gson.annotations.SerializedName
import nordelia.telteria.net.service.store.models.Feed

/** Sub-categories (chapters) of a library channel or surgery. */
class CategoryItemResponse {

    @SerializedName("result")
    var result: ArrayList<Feed> = ArrayList()
}
