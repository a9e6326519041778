/*
 * Holds the "result" feed array; a missing key leaves the list empty.
 */
package nordelia.telteria.net.service.store.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class Content : Serializable {

    @SerializedName("result")
    var result: ArrayList<Feed> = ArrayList()
}
