/*
 * Holds surgery entries from the JSON "result" list, together with the integer root_id sent
 * alongside them.
 */
package nordelia.telteria.net.service.store.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import nordelia.telteria.net.service.store.models.SurgeryModel

class SurgeriesResponse(
    @Expose
    @SerializedName("root_id")
    var rootId: Int,
    @Expose
    @SerializedName("result")
    var result: ArrayList<SurgeryModel>,
)
