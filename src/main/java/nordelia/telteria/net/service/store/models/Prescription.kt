/*
 * Summarises a prescription for one Poc: integer category, topic and video counts, the last update
 * as a string, and an unread total.
 */
package nordelia.telteria.net.service.store.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * The unread total is a string, not an integer, and comes from "total_unread_count"; serializing
 * this also serializes the nested Poc.
 */
class Prescription (@SerializedName("poc")
                         var poc: Poc,
                         @SerializedName("category_count")
                         var categoryCount: Int,
                         @SerializedName("topic_count")
                         var topicCount: Int,
                         @SerializedName("video_count")
                         var videoCount: Int,
                         @SerializedName("last_updated")
                         var lastUpdated: String,
                         @SerializedName("total_unread_count")
                         var totalUnreadCount: String) : Serializable
