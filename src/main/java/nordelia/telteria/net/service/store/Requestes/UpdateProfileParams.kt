/*
 * Profile update body with email, first and last name, tags and phone, all held as non-null
 * strings. The tags arrive as a JSONStringer and are turned into text once, at construction, so
 * later writes to the stringer do not reach this object.
 */
package nordelia.telteria.net.service.store.Requestes

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import org.json.JSONStringer

class UpdateProfileParams {
    constructor(email: String, firstName: String, lastName: String, tags: JSONStringer, phone: String) {
        this.email = email
        this.firstName = firstName
        this.lastName = lastName
        // Gson then writes tags as a JSON string value holding the stringer's text, not as a
        // nested object.
        this.tags = tags.toString()
        this.phone = phone


    }

    @Expose
    @SerializedName("email")
    var email: String
    @Expose
    @SerializedName("firstname")
    var firstName: String
    @Expose
    @SerializedName("lastname")
    var lastName: String
    /**
     * The JSON text the stringer built, as the multipart profile update sends its tags.
     */
    @Expose
    @SerializedName("tags")
    var tags: String
    @Expose
    @SerializedName("phone")
    var phone: String

}
