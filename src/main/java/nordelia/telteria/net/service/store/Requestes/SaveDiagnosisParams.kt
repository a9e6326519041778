/*
 * Request body of two non-null strings, a type and a category id, which Gson writes under the keys
 * type and category_id.
 */
package nordelia.telteria.net.service.store.Requestes

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class SaveDiagnosisParams {
    constructor(type: String, categoryId: String) {
        this.type = type
        this.categoryId = categoryId


    }

    @SerializedName("type")
    @Expose
    var type: String
    @SerializedName("category_id")
    @Expose
    var categoryId: String
}
