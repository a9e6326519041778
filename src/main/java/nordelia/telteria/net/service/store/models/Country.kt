package nordelia.telteria.net.service.store.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class Country : Serializable {

    /** ISO 3166 alpha-2 code, e.g. "IQ". */
    @SerializedName("iso")
    var iso: String = ""
}
