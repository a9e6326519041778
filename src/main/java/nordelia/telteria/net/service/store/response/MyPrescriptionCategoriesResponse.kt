/*
 * Carries a page of prescription category feeds from the "result" key, plus self-enrollment and
 * subscription counts and pagination, with Gson mapping each key named in SerializedName.
 */
package nordelia.telteria.net.service.store.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import nordelia.telteria.net.service.store.models.Feed
import nordelia.telteria.net.service.store.models.Pagination

/**
 * The =0 defaults help only Kotlin callers, because Gson cannot use a constructor without
 * arguments here, so a missing count stays null.
 */
class MyPrescriptionCategoriesResponse(
    @Expose
    @SerializedName("result")
    var content: ArrayList<Feed>,
    @Expose
    @SerializedName("self_enrollment_count")
    var self_enrollment_count: Int?=0,
@Expose
@SerializedName("subscription_count")
var subscription_count: Int?=0,
    @Expose
    @SerializedName("pagination")
    var pagination: Pagination
)
