/*
 * A surgery's title and media as Gson reads them; both stay null when absent.
 */
package nordelia.telteria.net.service.store.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class SurgeryModel : Serializable {

    @SerializedName("title")
    var title: String? = null

    @SerializedName("media")
    var media: Media? = null
}
