/*
 * Holds one article as mapped from JSON keys through Gson's SerializedName annotations, with
 * accessors that derive simpler values from the nested data. Media supplies the first image URL,
 * the first video or a copied video list, and the share count string is parsed to an Int. Per-user
 * state lives in the nested MineInfo, whose mine_id and is_read integers back getMineId and the
 * read accessors. Only setMineRead creates MineInfo; setMineId, getIsMineRead and setIsMineRead
 * need it present already.
 */
package nordelia.telteria.net.service.store.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class Article {

    @SerializedName("id")
    var id: String? = null

    @SerializedName("title")
    var title: String? = null

    @SerializedName("description")
    var description: String? = null

    @SerializedName("data")
    var data: String? = null

    @SerializedName("data_html")
    var dataHtml: String? = null

    @SerializedName("type")
    var type: String? = null

    @SerializedName("tags")
    var tags: String? = null

    @SerializedName("published")
    var published: String? = null

    @SerializedName("created_at")
    var createdAt: String? = null

    @SerializedName("lang_id")
    var langId: String? = null

    @SerializedName("parent_id")
    var parentId: String? = null

    @SerializedName("category_parent_name")
    var categoryParentName: String? = null

    @SerializedName("likes_count")
    var likesCount: Int = 0

    @SerializedName("mine_info")
    var mineInfo: MineInfo? = null

    /**
     * Keeps is_read as an Int: isRead() on the article treats any value above zero as read.
     */
    inner class MineInfo : Serializable{
        @SerializedName("mine_id")
        var mineId : Int = 0

        @SerializedName("is_read")
        private var isRead : Int = 0

        fun isRead() : Int{
            return isRead
        }

        fun setRead(isRead : Int){
            this.isRead = isRead
        }


    }

    /**
     * A mineId of 0 counts as absent, so 42 gives "42" while 0 or a null mineInfo gives null.
     */
    fun getMineId(): String? {
        return if (mineInfo != null && mineInfo!!.mineId != 0) {
            mineInfo!!.mineId.toString() + ""
        } else null
    }

    /**
     * Requires mineInfo to be set, for example by setMineRead; otherwise the !! throws
     * NullPointerException.
     */
    fun setMineId(mineId: Int){
        mineInfo!!.mineId = mineId
    }

    @SerializedName("media")
    var media: Media? = null

    @SerializedName("share_count")
    private var shareCount: String? = null

    /**
     * Returns the first image's URL. A missing media, an empty or null image list, or a null first
     * URL all give an empty string.
     */
    fun getImage(): String {
        if (this.media == null) return ""
        val images: List<ImageObject>? = this.media!!.images
        var imageUrl = ""
        if (images != null && images.size > 0) {
            val url = images.get(0).url
            if (url != null)
                imageUrl = url
        }

        return imageUrl
    }


    /**
     * Takes the first video only, or null when media or its video list is missing or empty.
     */
    fun getVideo(): VideoObject? {
        if (this.media == null) return null
        val videos: List<VideoObject>? = this.media!!.videos
        return if (videos != null && videos.size > 0) videos.get(0) else null
    }

    @SerializedName("is_favored_by_me")
    var isUserFavourite = false

    @SerializedName("is_liked_by_me")
    var isLakedByUser = false

    /**
     * The setter is private, so the value changes only through setReleasedSince or
     * setDummyReleasedSince.
     */
    @SerializedName("released_since")
    var releasedSince: ReleasedSince? = null
        private set

    open class ReleasedSince(
        @field:SerializedName("years") var years: Int, @field:SerializedName(
            "months"
        ) var months: Int, @field:SerializedName("days") var days: Int,
        @field:SerializedName(
            "hours"
        ) var hours: Int, @field:SerializedName("minutes") var minutes: Int,
        @field:SerializedName(
            "seconds"
        ) var seconds: Int
    ) :
        Serializable

    fun setReleasedSince(releasedSince: ReleasedSince) {
        this.releasedSince = releasedSince
    }

    fun setDummyReleasedSince(years: Int, months: Int, days: Int, hours: Int, minutes: Int, seconds: Int) {
        releasedSince = ReleasedSince(years, months, days, hours, minutes, seconds)
    }

    /**
     * Integer.parseInt also throws NumberFormatException for null, so a missing value gives 0;
     * "12" gives 12 and "1.5" gives 0.
     */
    fun getShareCount(): Int {
        var count = 0
        try {
            count = Integer.parseInt(shareCount)
        } catch (e: NumberFormatException) {
            // missing or non-numeric share count counts as 0
        }

        return count
    }

    fun setShareCount(shareCount: String) {
        this.shareCount = shareCount
    }

    fun isLikedByUser(): Boolean {
        return isLakedByUser
    }

    fun setLikedByUser(lakedByUser: Boolean) {
        isLakedByUser = lakedByUser
    }


    /**
     * Always returns a new list, empty without media or without a videos list.
     */
    fun getAllVideos(): java.util.ArrayList<VideoObject> {
        val allVideos = java.util.ArrayList<VideoObject>()
        if (media?.videos != null) {
            allVideos.addAll(media!!.videos!!)
        }

        return allVideos
    }

    fun isRead() : Boolean{

        // With a null mineInfo the !! throws here, the catch prints the trace, and the check below
        // returns false.
        try {
            println("SetReadStatus: Article.isRead: " + mineInfo!!.isRead())
        }catch (e: Exception){
            e.printStackTrace()
        }

        // An is_read of 1 returns true, while 0 or a negative value returns false.
        if(mineInfo != null && mineInfo!!.isRead()>0){
            return true
        }

        return false
    }

    /**
     * Creates MineInfo when absent, so it works before any mine data exists; true stores 1 and
     * false stores 0.
     */
    fun setMineRead(isMineRead : Boolean){
        if(mineInfo == null) mineInfo = MineInfo()
        if(isMineRead){
            mineInfo!!.setRead(1)
        }else{
            mineInfo!!.setRead(0)
        }
    }

    /**
     * Requires a non-null mineInfo, as the !! throws otherwise.
     */
    fun getIsMineRead() : Int?{
        return mineInfo!!.isRead()
    }

    fun setIsMineRead(isRead: Int){
        mineInfo!!.setRead(isRead)
    }

    fun getVideoCount(): String {
        return ""
    }

}
