/*
 * Request body that carries a device_id with os set to android; deviceId starts as an empty string
 * rather than null, so it is still serialized.
 */
package net.telteria.nordelia.networking.Requestes

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class DeviceIDParams(
    @SerializedName("os")
    @Expose
    var os: String? = "android",

    @SerializedName("device_id")
    @Expose
    var deviceId: String? = ""
)
