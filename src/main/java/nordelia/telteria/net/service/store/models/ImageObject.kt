/*
 * One element of Media.images; Gson reads only its "url" key.
 */
package nordelia.telteria.net.service.store.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class ImageObject : Serializable {

    @SerializedName("url")
    var url: String? = null
}
