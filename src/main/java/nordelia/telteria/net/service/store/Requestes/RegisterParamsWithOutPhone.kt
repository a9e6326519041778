/*
 * Registration body without a phone key, in which email, first name and last name may be null but
 * username and password may not. Gson leaves null fields out unless serializeNulls is set.
 */
package nordelia.telteria.net.service.store.Requestes

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class RegisterParamsWithOutPhone {
    constructor(
        email: String?,
        userName: String,
        firstName: String?,
        lastName: String?,
        password: String,
        paymentSourceType: String = "android"
    ) {
        this.email = email
        this.userName = userName
        this.firstName = firstName
        this.lastName = lastName
        this.password = password
        this.paymentSourceType = paymentSourceType


    }

    /**
     * A null email, for example, means the email key is missing from the JSON entirely rather than
     * being sent as null.
     */
    @Expose
    @SerializedName("email")
    var email: String?
    @Expose
    @SerializedName("username")
    var userName: String
    @Expose
    @SerializedName("firstname")
    var firstName: String?
    @Expose
    @SerializedName("lastname")
    var lastName: String?
    @Expose
    @SerializedName("password")
    var password: String
    @Expose
    @SerializedName("payment_source_type")
    var paymentSourceType:String


}
