/*
 * Wraps a refresh token read from the JSON "refresh_token" key.
 */
package nordelia.telteria.net.service.store.models

import com.google.gson.annotations.SerializedName

class Refresh(@SerializedName("refresh_token") val refreshToken: String)
