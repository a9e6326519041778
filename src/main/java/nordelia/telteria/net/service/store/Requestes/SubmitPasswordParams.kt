/*
 * Request body pairing an account with a new password, written as account and new_password. Unlike
 * ChangePasswordParams, it carries no current password.
 */
package nordelia.telteria.net.service.store.Requestes

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class SubmitPasswordParams {
    constructor(account: String, newPassword: String) {
        this.account = account
        this.newPassword = newPassword


    }

    @Expose
    @SerializedName("account")
    var account: String
    @Expose
    @SerializedName("new_password")
    var newPassword: String
}
