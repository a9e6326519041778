/*
 * Models a Poc as Gson parses it: string id and creation time, name, specialities, optional
 * enrollment counts, media and an optional country.
 */
package nordelia.telteria.net.service.store.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * The image property reads the "media" key. Because the class is Serializable, Java serialization
 * also walks the speciality list, ImageObject and Country, so each of those must be serializable
 * too.
 */
class Poc (@Expose
                         @SerializedName("id")
                         var id: String,
                @Expose
                @SerializedName("created_at")
                         var createdAt: String,
                @Expose
                @SerializedName("name")
                         var name: String,
                @Expose
                @SerializedName("specialities")
                         var specialities: ArrayList<speciality>,
                @Expose
                @SerializedName("subscription_count")
                         var subscription_count: Int? = null,
                @Expose
                @SerializedName("self_enrollment_count")
                         var self_enrollment_count: Int? = null,
                @Expose
                @SerializedName("media")
                         var image: ImageObject,
                @Expose
                @SerializedName("country")
                         var country: Country?) : Serializable
