/*
 * Singleton holding the client credentials, grant type, os and device id for a request body, so
 * every caller reads and writes the same mutable values.
 */
package net.telteria.nordelia.networking.Requestes

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

object FeedParams {
    @SerializedName("client_id")
    @Expose
    var clientId: String? = null

    @SerializedName("client_secret")
    @Expose
    var clientSecret: String? = null

    @SerializedName("grant_type")
    @Expose
    var grantType: String? = null
    @SerializedName("os")
    @Expose
    var os: String? = "android"
    @SerializedName("device_id")
    @Expose
    var deviceId: String? = null

    /**
     * Runs once, on first access to the object, and replaces the null initial client id and secret
     * with fixed strings.
     */
    init {
        clientId = "YOUR_CLIENT_ID"
        clientSecret = "YOUR_CLIENT_SECRET"
    }
}
