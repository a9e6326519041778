/*
 * Gson fills the annotated fields straight from the JSON, and several getters derive view data
 * from them rather than storing it. getTypeInt picks a list cell from id, type and media. isRead
 * and getMineId read through the nested mine_info object. getVideo takes the first of
 * media.videos, and getContentCount interprets the untyped content_count. Because category and
 * children hold further Feed objects, a whole content tree nests in this one type. The remaining
 * fields are plain state that the app writes and reads through the setters.
 */
package nordelia.telteria.net.service.store.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

/**
 * A content item (article, tip, image or video post, broadcast) as the feeds, the library and the
 * doctors' lists deliver it; a category of the content tree arrives in the same shape (title,
 * media, content_count, children). Some fields are set by the app only (checked, loading,
 * unsubScribed, categoryHealthCenter, content_countCategory, total_unread_count).
 *
 * typeInt, the list cell to show, follows from the data: a Feed without id and type is the empty
 * placeholder (TYPE_ARTICLE_NO_ITEM), a video post TYPE_ARTICLE_VIDEO, a post with images
 * TYPE_ARTICLE_IMAGE, anything else (tips, broadcasts, text) TYPE_ARTICLE.
 */
public class Feed implements Serializable {

    /**
     * These are the cell kinds getTypeInt returns, kept distinct as 0 to 3.
     */
    public static final int TYPE_ARTICLE = 0;
    public static final int TYPE_ARTICLE_IMAGE = 1;
    public static final int TYPE_ARTICLE_VIDEO = 2;
    public static final int TYPE_ARTICLE_NO_ITEM = 3;

    @SerializedName("id")
    private String id;

    @SerializedName("title")
    private String title;

    @SerializedName("description")
    private String description;

    /** Body HTML (a String) when present. */
    @SerializedName("data")
    private Object data;

    /** "tips", "medium", "video", "broadcast" ... */
    @SerializedName("type")
    private String type;

    @SerializedName("created_at")
    private String createdAt;

    @SerializedName("parent_id")
    private String parentId;

    @SerializedName("category_id")
    private String categoryId;

    @SerializedName("category_parent_name")
    private String categoryParentName;

    @SerializedName("category_parent_image")
    private String categoryParentImage;

    /**
     * category is a nested Feed, so the category's own title, media and counts parse with the same
     * fields as an item.
     */
    @SerializedName("category")
    private Feed category;

    @SerializedName("image")
    private String image;

    /**
     * The count is a primitive, so a missing or null value in the JSON leaves it at 0.
     */
    @SerializedName("likes_count")
    private int likesCount;

    @SerializedName("views_count")
    private int viewsCount;

    /**
     * A missing key leaves this flag, and favoredByMe below, false.
     */
    @SerializedName("is_liked_by_me")
    private boolean likedByMe;

    @SerializedName("is_favored_by_me")
    private boolean favoredByMe;

    /**
     * mineInfo is left null when the JSON has no mine_info; isRead then reports unread and
     * getMineId reports no copy.
     */
    @SerializedName("mine_info")
    private MineInfo mineInfo;

    @SerializedName("released_since")
    private Article.ReleasedSince releasedSince;

    @SerializedName("media")
    private Media media;

    /** A count string, or an object such as {"media": 3}. */
    @SerializedName("content_count")
    private Object contentCountValue;

    @SerializedName("children")
    private ArrayList<Feed> children;

    @SerializedName("subscription")
    private Subscription subscription;

    /**
     * These fields carry no annotation, so with Gson's default naming a JSON key equal to the
     * field name would still fill them; otherwise they stay null or false until the app sets them.
     */
    private Category categoryHealthCenter;
    private String content_countCategory;
    private String total_unread_count;
    private boolean checked;
    private boolean loading;
    private boolean unsubScribed;

    /** mine_info: this patient's copy of the item (its id for read marks) and whether it was read. */
    public static class MineInfo implements Serializable {
        /**
         * The fields are package-private so Feed's accessors reach them directly. A mineId of 0
         * counts as no copy in getMineId.
         */
        @SerializedName("mine_id")
        int mineId;

        /**
         * is_read arrives as an int; any value above 0 counts as read.
         */
        @SerializedName("is_read")
        int isRead;
    }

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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * The order of the checks decides overlapping cases. A "tips" item with videos returns
     * TYPE_ARTICLE_VIDEO, because the video check runs before the tips/broadcast exclusion. A
     * "tips" item with only images falls through to TYPE_ARTICLE.
     */
    public int getTypeInt() {
        // Both must be null; an item with only an id, or only a type, is never the placeholder.
        if (id == null && type == null) return TYPE_ARTICLE_NO_ITEM;
        // Either the type string "video" or a non-empty videos list is enough, so "video" wins
        // even when media is null.
        if ("video".equals(type) || (media != null && media.getVideos() != null && !media.getVideos().isEmpty())) {
            return TYPE_ARTICLE_VIDEO;
        }
        // Images count only outside tips and broadcasts; an item of type "medium" with two images
        // gives TYPE_ARTICLE_IMAGE.
        if (media != null && media.getImages() != null && !media.getImages().isEmpty() && !"tips".equals(type)
                && !"broadcast".equals(type)) {
            return TYPE_ARTICLE_IMAGE;
        }
        return TYPE_ARTICLE;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryParentName() {
        return categoryParentName;
    }

    public void setCategoryParentName(String categoryParentName) {
        this.categoryParentName = categoryParentName;
    }

    public String getCategoryParentImage() {
        return categoryParentImage;
    }

    public void setCategoryParentImage(String categoryParentImage) {
        this.categoryParentImage = categoryParentImage;
    }

    public Feed getCategory() {
        return category;
    }

    public void setCategory(Feed category) {
        this.category = category;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getLikesCount() {
        return likesCount;
    }

    public void setLikesCount(int likesCount) {
        this.likesCount = likesCount;
    }

    public int getViewsCount() {
        return viewsCount;
    }

    public void setViewsCount(int viewsCount) {
        this.viewsCount = viewsCount;
    }

    /**
     * Both accessor names return the same field; favoredByMe, read and unsubScribed follow the
     * same pattern.
     */
    public boolean isLikedByMe() {
        return likedByMe;
    }

    public boolean getLikedByMe() {
        return likedByMe;
    }

    public void setLikedByMe(boolean likedByMe) {
        this.likedByMe = likedByMe;
    }

    public boolean isFavoredByMe() {
        return favoredByMe;
    }

    public boolean getFavoredByMe() {
        return favoredByMe;
    }

    public void setFavoredByMe(boolean favoredByMe) {
        this.favoredByMe = favoredByMe;
    }

    /**
     * A mine_info with is_read 1 gives true; is_read 0 or no mine_info at all gives false.
     */
    public boolean isRead() {
        return mineInfo != null && mineInfo.isRead > 0;
    }

    public boolean getRead() {
        return isRead();
    }

    /**
     * When mineInfo is absent, setRead creates an empty one so the flag can be stored. Its mineId
     * stays 0, so getMineId still returns null afterwards.
     */
    public void setRead(boolean read) {
        if (mineInfo == null) mineInfo = new MineInfo();
        mineInfo.isRead = read ? 1 : 0;
    }

    /** Id of this patient's copy of the item (for PUT telteria_app_feed/{id}); null if none. */
    public String getMineId() {
        // A mineId of 42 gives "42"; 0, the default when mine_id is missing, gives null.
        return mineInfo != null && mineInfo.mineId != 0 ? String.valueOf(mineInfo.mineId) : null;
    }

    public Article.ReleasedSince getReleasedSince() {
        return releasedSince;
    }

    public void setReleasedSince(Article.ReleasedSince releasedSince) {
        this.releasedSince = releasedSince;
    }

    public Media getMedia() {
        return media;
    }

    public void setMedia(Media media) {
        this.media = media;
    }

    /** The first video of the media, or null. */
    public VideoObject getVideo() {
        // Returns null, not an exception, when media or its videos list is missing or empty.
        if (media == null || media.getVideos() == null || media.getVideos().isEmpty()) return null;
        return media.getVideos().get(0);
    }

    public Object getContentCountValue() {
        return contentCountValue;
    }

    /** content_count when it is an object ({"media": n}); null otherwise. */
    public ContentCount getContentCount() {
        // A content_count sent as a string or a number is not a Map here, so this returns null;
        // only getContentCountValue exposes that shape.
        if (!(contentCountValue instanceof Map)) return null;
        // Gson reads the numbers of an untyped object as Double by default, so {"media": 3} yields
        // 3.0 here.
        Object value = ((Map<?, ?>) contentCountValue).get("media");
        // An object without a media key still returns a ContentCount, with media left null.
        ContentCount count = new ContentCount();
        // intValue truncates, so 3.0 becomes 3. A string value such as "7" goes through
        // Integer.valueOf, which throws NumberFormatException for text like "7.5" or "many".
        if (value instanceof Number) count.setMedia(((Number) value).intValue());
        else if (value != null) count.setMedia(Integer.valueOf(value.toString()));
        return count;
    }

    public ArrayList<Feed> getChildren() {
        return children;
    }

    public void setChildren(ArrayList<Feed> children) {
        this.children = children;
    }

    public Subscription getSubscription() {
        return subscription;
    }

    public void setSubscription(Subscription subscription) {
        this.subscription = subscription;
    }

    public Category getCategoryHealthCenter() {
        return categoryHealthCenter;
    }

    public void setCategoryHealthCenter(Category categoryHealthCenter) {
        this.categoryHealthCenter = categoryHealthCenter;
    }

    public String getContent_countCategory() {
        return content_countCategory;
    }

    public void setContent_countCategory(String content_countCategory) {
        this.content_countCategory = content_countCategory;
    }

    public String getTotal_unread_count() {
        return total_unread_count;
    }

    public void setTotal_unread_count(String total_unread_count) {
        this.total_unread_count = total_unread_count;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public boolean isUnsubScribed() {
        return unsubScribed;
    }

    public boolean getUnsubScribed() {
        return unsubScribed;
    }

    public void setUnsubScribed(boolean unsubScribed) {
        this.unsubScribed = unsubScribed;
    }
}
