/*
 * Request body for renewing a session: client id and secret, a grant_type that defaults to
 * refresh_token, and the refresh_token value, which starts as an empty string.
 */
package net.telteria.nordelia.networking.Requestes

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class RefreshParams(
    @SerializedName("client_id")
    @Expose
    var clientId: String? = "YOUR_CLIENT_ID",

    @SerializedName("client_secret")
    @Expose
    var clientSecret: String? = "YOUR_CLIENT_SECRET",

    @SerializedName("grant_type")
    @Expose
    var grantType: String? = "refresh_token",

    @SerializedName("refresh_token")
    @Expose
    var refresh_token: String? = ""
)
