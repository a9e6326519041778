/*
 * Holds a Poc type's id, creation time and name, all nullable strings read by Gson.
 */
package nordelia.telteria.net.service.store.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Every parameter has a default, so Kotlin emits a no-argument constructor and any missing key
 * stays null.
 */
class PocType (@Expose
                            @SerializedName("id")
                            var id: String? = null,
                    @Expose
                    @SerializedName("created_at")
                            var createdAt: String? = null,
                    @Expose
                    @SerializedName("name")
                            var name: String? = null) : Serializable
