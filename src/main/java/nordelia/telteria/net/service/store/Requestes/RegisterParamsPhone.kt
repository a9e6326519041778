/*
 * Smaller registration body that carries only username, password, phone and a payment source type
 * defaulting to "android". It produces no email or name keys, and its shared fields use the same
 * serialized names as RegisterParams.
 */
package nordelia.telteria.net.service.store.Requestes

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class RegisterParamsPhone {
    constructor(
        userName: String,
        password: String,
        phone: String,
        paymentSourceType: String = "android"
    ) {

        this.userName = userName
        this.password = password
        this.phone = phone
        this.paymentSourceType = paymentSourceType


    }

    @Expose
    @SerializedName("username")
    var userName: String

    @Expose
    @SerializedName("password")
    var password: String
    @Expose
    @SerializedName("phone")
    var phone: String
    @Expose
    @SerializedName("payment_source_type")
    var paymentSourceType:String

}
