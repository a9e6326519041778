/*
 * Maps the capitalised Success and Message keys; missing keys leave false and an empty string.
 */
package nordelia.telteria.net.service.store.response

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class ZainSendOtpResponse(
		@SerializedName("Success")
		val success: Boolean = false,

		@SerializedName("Message")
		val message:String = ""
) : Serializable
