package nordelia.telteria.net.service.store.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** A library channel or surgery (a category of the content tree). */
class ChannelModel : Serializable {

    @SerializedName("id")
    var id: String? = null

    @SerializedName("title")
    var title: String? = null

    @SerializedName("description")
    var description: String? = null

    @SerializedName("image")
    var image: String? = null

    @SerializedName("media")
    var media: Media? = null

    @SerializedName("content_count")
    var contentCount: ContentCount? = null

    /** Id of the channel's trailer video (content/articles/{id}). */
    @SerializedName("video_content_id")
    var videoContentId: String? = null
}
