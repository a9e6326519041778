/*
 * Holds user profile data from JSON: birth date and email as strings, an optional country,
 * key-value tags, and disease and interest categories.
 */
package nordelia.telteria.net.service.store.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Profile(@SerializedName("birthdate")
                   val birthDate: String = "",
                   @SerializedName("email")
                   val email: String = "",
                   @Expose
                   @SerializedName("country")
                    var country: Country?,
                   @Expose
                   @SerializedName("tags")
                    var tags: ArrayList<KeyValuePair>,
                   @Expose
                   @SerializedName("diseases")
                    var diseases: ArrayList<Category>,
                   @Expose
                   @SerializedName("interests")
                    var interests: ArrayList<Category>)
