package nordelia.telteria.net.service.store.response

import com.google.gson.annotations.SerializedName
import nordelia.telteria.net.service.store.models.ChannelModel

/** Library channels or surgeries (children of a root category). */
class ChannelResponse {

    @SerializedName("result")
    var result: ArrayList<ChannelModel> = ArrayList()
}
