/*
 * Request body pairing a content id with a poc_id. The only constructor takes both as non-null
 * strings, and Gson writes them as content_id and poc_id.
 */
package nordelia.telteria.net.service.store.Requestes

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ReadContentParams {
    constructor(contentId: String, poc_id: String) {
        this.contentId = contentId
        this.poc_id = poc_id


    }

    @Expose
    @SerializedName("content_id")
    var contentId: String
    @Expose
    @SerializedName("poc_id")
    var poc_id: String

}
