/*
 * Holds one video entry read from JSON by Gson through the @SerializedName keys, plus client-side
 * state (read flags, likes, favourites, a placeholder id and a parent category name) that has no
 * JSON key and is changed through setters. The class is Serializable, so every field except the
 * constants travels with it, and the single constructor only fills the title and an empty
 * thumbnail URL.
 */
package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHome.mainHomeModel;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class VideoObject implements Serializable {
    @SerializedName("id")
    private String id;
    @SerializedName("url")
    private String url;
    private String description;
    @SerializedName("vimeo_id")
    private String vimeoId;
    @SerializedName("vimeo_id_ar")
    private String vimeoIdAr;
    @SerializedName("vimeo_id_en")
    private String vimeoIdEn;
    @SerializedName("created_at")
    private String createdAt;

    /**
     * Has no JSON key; within this class it is only changed by setCategoryParentName.
     */
    private String categoryParentName;

    public String getCategoryParentName() {
        return categoryParentName;
    }

    public void setCategoryParentName(String categoryParentName) {
        this.categoryParentName = categoryParentName;
    }

    public String getMineId() {
        return mineId;
    }

    public void setMineId(String mineId) {
        this.mineId = mineId;
    }

    /**
     * Returns the boxed Boolean, which is null until setMineRead is called, so a caller that
     * unboxes it must handle null.
     */
    public Boolean getMineRead() {
        return isMineRead;
    }

    public void setMineRead(Boolean mineRead) {
        isMineRead = mineRead;
    }

    /**
     * mineId and isMineRead are declared after their accessors and carry no JSON key.
     */
    private String mineId;
    private Boolean isMineRead;

    public boolean isRead() {
        return isRead;
    }

    public void setRead(boolean read) {
        isRead = read;
    }

    /**
     * Starts as true when the object is built through the constructor, so an entry counts as read
     * until setRead(false) is called.
     */
    private boolean isRead = true;

    private int numberOfLikes;
    private boolean isInFavourites;
    private boolean isLiked;

    /**
     * The duration is kept as the raw string from the JSON and is not parsed here.
     */
    @SerializedName("video_duration")
    private String videoDuration;
    /**
     * Has no JSON key and stays 0 until setPlaceHoldeId is called.
     */
    private int placeHoldeId;
    @SerializedName("title")
    private String title;
    @SerializedName("thumbnail_url")
    private String thumbnailUrl;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getVimeoIdAr() {
        return vimeoIdAr;
    }

    public void setVimeoIdAr(String vimeoIdAr) {
        this.vimeoIdAr = vimeoIdAr;
    }

    public String getVimeoIdEn() {
        return vimeoIdEn;
    }

    public void setVimeoIdEn(String vimeoIdEn) {
        this.vimeoIdEn = vimeoIdEn;
    }

    public boolean isInFavourites() {
        return isInFavourites;
    }

    public void setInFavourites(boolean inFavourites) {
        isInFavourites = inFavourites;
    }

    public boolean isLiked() {
        return isLiked;
    }

    public void setLiked(boolean liked) {
        isLiked = liked;
    }

    /**
     * Returns the same createdAt value as getCreatedAt.
     */
    public String getWhenUploaded() {
        return createdAt;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getVimeoId() {
        return vimeoId;
    }

    public void setVimeoId(String vimeoId) {
        this.vimeoId = vimeoId;
    }

    public int getNumberOfLikes() {
        return numberOfLikes;
    }

    public void setNumberOfLikes(int numberOfLikes) {
        this.numberOfLikes = numberOfLikes;
    }

    public String getVideoDuration() {
        return videoDuration;
    }

    public void setVideoDuration(String videoDuration) {
        this.videoDuration = videoDuration;
    }

    /**
     * Only title and thumbnailUrl are set, and the thumbnail is an empty string rather than null;
     * every other field keeps its Java default, except isRead, which starts as true.
     */
    public VideoObject(String title) {
        this.title = title;
        this.thumbnailUrl = "";
    }


    public int getPlaceHoldeId() {
        return placeHoldeId;
    }

    public void setPlaceHoldeId(int placeHoldeId) {
        this.placeHoldeId = placeHoldeId;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }
}
