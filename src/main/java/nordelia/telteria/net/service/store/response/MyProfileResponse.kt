/*
 * Unwraps a profile reply, keeping only its JSON "user" object as a User; other keys are ignored.
 */
package nordelia.telteria.net.service.store.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import nordelia.telteria.net.service.store.models.User

class MyProfileResponse(

    @Expose
    @SerializedName("user")
    var user: User,

)
