/*
 * Builds the headers for service requests. The JSON-related headers are always sent, and
 * authorization headers are added only when the stored user has an access token.
 */
package telteria.apps.nordelia.utils

import telteria.apps.nordelia.TelteriaApplication
import nordelia.telteria.net.service.store.init.RetrofitHeaders
import okhttp3.Headers

class TelteriaRetrofitHeaders : RetrofitHeaders() {

    override fun buildRetrofitRequestHeaders() : Headers {
        // The user is read from preferences on each call, so a newly saved token shows up in the
        // next headers.
        val user = SharedPreferencesUtils.getUser(TelteriaApplication.context!!)
        var accessToken : String? = null
        
        if (user!!.accessToken != null) {
            accessToken = user!!.accessToken!!
        }

        val builder = Headers.Builder()
                .add("Accept", "application/hal+json")
                .add("Content-Type", "application/json")

        // Without a token, requests carry only the Accept and Content-Type headers.
        if (user != null && accessToken != null) {
            builder
                .add("Authorization", "Bearer ${accessToken}")
                .add("Accept-Response", "Advanced")
        }

        return builder.build()
    }
}
