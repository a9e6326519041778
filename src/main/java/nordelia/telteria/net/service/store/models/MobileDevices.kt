/*
 * Wraps the JSON "mobile_devices" array as a list of MobileData entries.
 */
package nordelia.telteria.net.service.store.models

import com.google.gson.annotations.SerializedName

class MobileDevices(@SerializedName("mobile_devices") val mobileDevicesArray : ArrayList<MobileData>
                    ) {
}
