/*
 * Gson maps the JSON "_embedded" object of a device lookup onto MobileDevices.
 */
package net.telteria.nordelia.networking.response

import com.google.gson.annotations.SerializedName
import nordelia.telteria.net.service.store.models.MobileDevices

class DeviceIDResponse (
    @SerializedName("_embedded")
    val mobileDevices : MobileDevices
)
