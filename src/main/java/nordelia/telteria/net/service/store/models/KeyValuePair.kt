package nordelia.telteria.net.service.store.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** A profile tag such as ("Gender", "Female"). */
class KeyValuePair(
    @SerializedName("name")
    var name: String = "",

    @SerializedName("value")
    var value: Any? = null
) : Serializable
