/*
 * Holds one prescription category with its topic feeds and counts as Gson parses them.
 */
package nordelia.telteria.net.service.store.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * All parameters have defaults, so absent keys leave null or an empty topic list;
 * total_unread_count is read from the "prescription_unread_count" key.
 */
class MyPrescriptionDetails(
    @SerializedName("category")
    val category: Category? = null,

    @SerializedName("topics")
    val topics: List<Feed> = mutableListOf(),

    @SerializedName("content_count")
    val content_count: String? = null,

    @SerializedName("prescription_unread_count")
    val total_unread_count: String? = null,

    @SerializedName("last_updated")
    val last_updated: String? = null
) : Serializable
