package nordelia.telteria.net.service.store.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** A row of a doctor's feed: the content item (entity) and its type ("broadcast", "tips" ...). */
public class Entity implements Serializable {

    @SerializedName("id")
    private String id;

    @SerializedName("type")
    private String type;

    @SerializedName("entity")
    private Feed entity;

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public Feed getEntity() {
        return entity;
    }

    public void setEntity(Feed entity) {
        this.entity = entity;
    }
}
