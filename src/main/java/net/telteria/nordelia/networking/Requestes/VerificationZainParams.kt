/*
 * Request body with phone, app and payment_source_type. Unlike the other parameter classes here,
 * its properties are non-null, so none of them can be set to null.
 */
package net.telteria.nordelia.networking.Requestes

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class VerificationZainParams(
    @SerializedName("phone")
    @Expose
    var phone: String = "",

    @SerializedName("app")
    @Expose
    var app: String = "nordelia",

    @SerializedName("payment_source_type")
    @Expose
    var paymentSourceType: String = "zain-iraq"
)
