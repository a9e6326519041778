/*
 * Gson fills the four account fields by reflection from their snake_case keys; any key missing
 * from the JSON leaves its getter returning null.
 */
package nordelia.telteria.net.service.store.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** The account part of a patient profile (UserProfileResponse.user). */
public class User implements Serializable {

    @SerializedName("id")
    private String id;

    @SerializedName("username")
    private String userName;

    @SerializedName("first_name")
    private String firstName;

    @SerializedName("last_name")
    private String lastName;

    public String getId() {
        return id;
    }

    public String getUserName() {
        return userName;
    }

    /**
     * userName is the only field with a setter; id and the two name parts change only through
     * parsing.
     */
    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }
}
