/*
 * Maps the reply's vcode key to code, empty when absent.
 */
package nordelia.telteria.net.service.store.response

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class ZainVerificationResponse(
		@SerializedName("vcode")
		val code:String = ""
): Serializable
