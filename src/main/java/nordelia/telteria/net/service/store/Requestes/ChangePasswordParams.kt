/*
 * Request body holding the current and the new password, which Gson writes as current_password and
 * new_password. The @Expose marks keep both fields when the Gson instance excludes unannotated
 * fields.
 */
package nordelia.telteria.net.service.store.Requestes

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ChangePasswordParams {
    constructor(currentPassword: String, newPassword: String) {
        this.currentPassword = currentPassword
        this.newPassword = newPassword


    }

    @Expose
    @SerializedName("current_password")
    var currentPassword: String
    @Expose
    @SerializedName("new_password")
    var newPassword: String

}
