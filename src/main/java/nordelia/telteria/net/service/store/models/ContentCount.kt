package nordelia.telteria.net.service.store.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** The content_count object of a category: how many media items it holds. */
class ContentCount : Serializable {

    @SerializedName("media")
    var media: Int? = null
}
