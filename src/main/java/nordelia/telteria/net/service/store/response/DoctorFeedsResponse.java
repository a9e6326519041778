package nordelia.telteria.net.service.store.response;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import nordelia.telteria.net.service.store.models.Entity;

/**
 * Content one doctor sent the patient. poc_unread_count arrives as a string or a number.
 */
public class DoctorFeedsResponse {

    @SerializedName("result")
    private ArrayList<Entity> result = new ArrayList<>();

    @SerializedName("poc_unread_count")
    private Object poc_unread_count;

    public ArrayList<Entity> getResult() {
        return result;
    }

    public Object getPoc_unread_count() {
        return poc_unread_count;
    }
}
