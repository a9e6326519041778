/*
 * Bundles a user's account, profile and phone details from one reply; "media" is typed Any, so
 * Gson keeps it as a map, list, string or number, depending on the JSON.
 */
package nordelia.telteria.net.service.store.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import nordelia.telteria.net.service.store.models.PhoneDetails
import nordelia.telteria.net.service.store.models.Profile
import nordelia.telteria.net.service.store.models.User

class UserProfileResponse(
    @Expose
    @SerializedName("user")
    var user: User,

    @Expose
    @SerializedName("profile")
    var profile: Profile,

    @Expose
    @SerializedName("phone_details")
    var phone: PhoneDetails,

    @Expose
    @SerializedName("media")
    var image: Any,

)
