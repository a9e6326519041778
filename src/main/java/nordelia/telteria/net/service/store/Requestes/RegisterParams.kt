/*
 * Registration request body with email, username, first and last name, password, phone and a
 * payment source type. Gson writes each property under its @SerializedName key, so firstName, for
 * example, becomes firstname. Every field is a non-null String, so each must be passed, and only
 * paymentSourceType has a default.
 */
package nordelia.telteria.net.service.store.Requestes

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class RegisterParams {
    constructor(
        email: String,
        userName: String,
        firstName: String,
        lastName: String,
        password: String,
        phone: String,
        paymentSourceType: String = "android"
    ) {
        this.email = email
        this.userName = userName
        this.firstName = firstName
        this.lastName = lastName
        this.password = password
        this.phone = phone
        this.paymentSourceType = paymentSourceType


    }

    @Expose
    @SerializedName("email")
    var email: String
    @Expose
    @SerializedName("username")
    var userName: String
    @Expose
    @SerializedName("firstname")
    var firstName: String
    @Expose
    @SerializedName("lastname")
    var lastName: String
    @Expose
    @SerializedName("password")
    var password: String
    @Expose
    @SerializedName("phone")
    var phone: String
    /**
     * Defaults to "android" when the constructor call omits it, so this key is present in every
     * serialized registration unless the caller overrides it.
     */
    @Expose
    @SerializedName("payment_source_type")
    var paymentSourceType:String


}
