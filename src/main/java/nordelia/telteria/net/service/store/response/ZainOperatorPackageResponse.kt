/*
 * Receives the operator package listing. charge_cycle maps the JSON keys "1", "7" and "30" to
 * nullable strings. Every constructor parameter has a default, so Kotlin adds a no-argument
 * constructor, and keys missing from the JSON keep their defaults, such as currency "IQD".
 */
package nordelia.telteria.net.service.store.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class ZainOperatorPackageResponse(

		@SerializedName("charge_cycle")
		val chargeCycle: ChargeCycle? = null,

		@SerializedName("currency")
		val currency: String = "IQD"

): Serializable {
	class ChargeCycle(

			@Expose
			@SerializedName("1")
			val oneDayPackage: String? = null,


			@Expose
			@SerializedName("7")
			val   sevenDaysPackage: String? = null,

			@Expose
			@SerializedName("30")
			val   thirteenDaysPackage:String? = null
	) : Serializable
}
