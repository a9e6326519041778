package nordelia.telteria.net.service.store.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class Pagination : Serializable {

    /** Unread items of the list, shown as the feed badge. */
    @SerializedName("total_unread")
    var totalUnread: Int = 0
}
