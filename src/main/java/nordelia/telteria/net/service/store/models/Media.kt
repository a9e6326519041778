package nordelia.telteria.net.service.store.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Media of a content item or category: its images and videos, and for a single video the video
 * fields themselves. isLocalVideo marks media the app plays from its own files.
 */
class Media : Serializable {

    @SerializedName("id")
    var id: String? = null

    @SerializedName("type")
    var type: String? = null

    @SerializedName("title")
    var title: String? = null

    @SerializedName("url")
    var url: String? = null

    @SerializedName("thumbnail_url")
    var thumbnailUrl: String? = null

    @SerializedName("video_duration")
    var videoDuration: String? = null

    @SerializedName("video_code")
    var videoCode: String? = null

    @SerializedName("video_url")
    var video_url: String? = null

    @SerializedName("images")
    var images: List<ImageObject>? = null

    @SerializedName("videos")
    var videos: List<VideoObject>? = null

    var isLocalVideo: Boolean = false
}
