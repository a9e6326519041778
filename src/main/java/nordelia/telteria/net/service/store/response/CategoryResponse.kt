package nordelia.telteria.net.service.store.response

import com.google.gson.annotations.SerializedName
import nordelia.telteria.net.service.store.models.Category

/** Diagnoses or interests under their root category. */
class CategoryResponse {

    @SerializedName("result")
    var result: ArrayList<Category> = ArrayList()
}
