/*
 * Gson builds a Category through the no-argument constructor and fills the five annotated fields
 * from the category JSON. The five-argument constructor builds one in code instead. Screens then
 * flip checked, interest and loading through the setters. Because the class is Serializable, those
 * flags travel with the object whenever it is passed by Java serialization.
 */
package nordelia.telteria.net.service.store.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A diagnosis or interest category. checked (selected by the patient), interest (listed among the
 * interests rather than the diagnoses) and loading (a save is running) are app state.
 */
public class Category implements Serializable {

    @SerializedName("id")
    private String id;

    @SerializedName("parent_id")
    private String parentId;

    @SerializedName("title")
    private String title;

    @SerializedName("media")
    private Media media;

    @SerializedName("description")
    private String description;

    /**
     * These fields carry no annotation, so with Gson's default naming the keys "checked",
     * "interest" and "loading" would still be read if present; otherwise they start false.
     */
    private boolean checked;
    private boolean interest;
    private boolean loading;

    public Category() {
    }

    /**
     * Leaves all three flags false.
     */
    public Category(String id, String parentId, String title, Media media, String description) {
        this.id = id;
        this.parentId = parentId;
        this.title = title;
        this.media = media;
        this.description = description;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * parentId, like description, has no setter; only parsing or the five-argument constructor
     * sets it.
     */
    public String getParentId() {
        return parentId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Media getMedia() {
        return media;
    }

    public void setMedia(Media media) {
        this.media = media;
    }

    public String getDescription() {
        return description;
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * isChecked and getChecked return the same field, as do isLoading and getLoading.
     */
    public boolean getChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isInterest() {
        return interest;
    }

    public void setInterest(boolean interest) {
        this.interest = interest;
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean getLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }
}
