/*
 * Builds a flat, mutable notification record from a push payload, given either a string map with
 * the Firebase RemoteMessage or a single JSONObject. Both constructors read a nested "data" JSON
 * object for identifiers. A "content" block and then a "broadcast" block can overwrite pocId,
 * contentId and release_from. Both also read the notification title, body and sound, and a blank
 * or missing title or body falls back to top-level "title" and "body" values; the map constructor
 * then falls back once more to the RemoteMessage's own notification. contentType defaults to
 * MANUAL when the target is absent or empty, and toString renders most fields for logging.
 */
package telteria.apps.nordelia.models

import com.google.firebase.messaging.RemoteMessage
import org.json.JSONException
import org.json.JSONObject

/**
 * Every field starts null and is filled only by the constructors. There is no primary constructor,
 * so callers must pass either a map and message pair or a JSONObject.
 */
class DeepLinkItem {
    var categoryId: String? = null
    var pocId: String? = null
    var productId: String? = null
    var contentType: String? = null
    var contentTree: String? = null
    var notificationType: String? = null
    var parentId: String? = null
    var imageIfFound: String? = null
    var mediaType: String? = null
    var token: String? = null
    var userName: String? = null
    var activationToken: String? = null
    var account: String? = null
    var contentId: String? = null
    /**
     * Taken from a content or broadcast block through getLong, which accepts a number or a numeric
     * string and throws otherwise. It stays null when neither block is present.
     */
    var release_from: Long? = null
    var title: String? = null
    var description: String?=null
    var notificationTitleText: String? = null
    var notificationBodyText: String? = null
    var sound: String? = null
    /**
     * Set to false only when the map constructor receives a null map; on every other path it stays
     * null.
     */
    var isDiscover: Boolean? = null
    var paymentSourceType: String? = null


    /**
     * Either argument may be null. With a null map, only the RemoteMessage's notification title
     * and body are used.
     */
    constructor(data: Map<String, String>?, message: RemoteMessage?) {
        if (data != null) {
            // Without an "action" key, notificationType stays null here, whereas the JSON
            // constructor turns a missing action into an empty string.
            if (data.containsKey("action")) {
                notificationType = data.get("action")
            }
            // The "data" entry holds JSON text. Malformed text is printed and skipped, which
            // leaves the identifier fields null instead of aborting the constructor.
            if (data.containsKey("data") && data.get("data") != null) {
                var jsonObject: JSONObject? = null
                try {
                    jsonObject = JSONObject(data.get("data")!!)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                if (jsonObject != null) {
                    // optString yields an empty string for a missing key, so these fields become
                    // "" rather than null whenever the data object parses. contentId first takes
                    // category_id and may be overwritten below.
                    pocId = jsonObject.optString("poc_id")
                    contentType = jsonObject.optString("target")
                    contentId = jsonObject.optString("category_id")
                    parentId = jsonObject.optString("parent_category_id")
                    userName = jsonObject.optString("username")
                    activationToken = jsonObject.optString("activation_token")
                    account = jsonObject.optString("account")
                    // Unlike the opt calls above, getString and getLong throw JSONException when a
                    // key is missing inside content. Nothing here catches it, so the exception
                    // propagates out of the constructor.
                    if (jsonObject.optJSONObject("content") != null) {
                        val jsData = jsonObject.getJSONObject("content")
                        if (jsData != null){
                            pocId = jsData.getString("poc_id")
                            release_from = jsData.getLong("release_from")
                            contentId = jsData.getString("id")
                            title = jsData.getString("title")
                            description = jsData.getString("description")
                            println("FirebaseMessageService.sendMyNotificationContent: " + pocId + release_from + contentId)
                        }
                    }
                        // Runs after the content block, so when both blocks exist the broadcast
                        // values win: content id "7" followed by broadcast id "9" leaves contentId
                        // as "9", while title and description keep the content values.
                        if (jsonObject.optJSONObject("broadcast") != null) {
                            val jsData = jsonObject.getJSONObject("broadcast")
                            if (jsData != null){
                                pocId = jsData.getString("poc_id")
                                release_from = jsData.getLong("release_from")
                                contentId = jsData.getString("id")
                                println("FirebaseMessageService.sendMyNotificationBrodcast: " + pocId + release_from + contentId)
                            }
                        }
                }
            }
            // The "notification" map entry is also JSON text and is parsed independently of
            // "data". A parse failure only leaves the title, body and sound untouched.
            if (data.containsKey("notification")) {
                if (data.get("notification") != null) {
                    var jsonObject: JSONObject? = null
                    try {
                        jsonObject = JSONObject(data.get("notification")!!)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                    if (jsonObject != null) {
                        if (jsonObject.optString("title") != null) {
                            notificationTitleText = jsonObject.optString("title")
                        }
                        if (jsonObject.optString("body") != null) {
                            notificationBodyText = jsonObject.optString("body")
                        }
                        if (jsonObject.optString("sound") != null) {
                            sound = jsonObject.optString("sound")
                        }
                    }
                }
            }
            // Blank title/body fall back to the top-level data, then to the message's notification
            if (notificationTitleText != null) {
                // Blank means empty after trimming every character up to and including a space, so
                // control characters count as blank too. Example: a notification title of "  "
                // with a data title of "Sale" becomes "Sale"; without a data title it stays "  "
                // and is retried against the message below.
                if (notificationTitleText!!.trim { it <= ' ' }.length == 0) {
                    if (data.get("title") != null)
                        notificationTitleText = data.get("title")
                }
            } else {
                if (data.get("title") != null)
                    notificationTitleText = data.get("title")
            }
            if (notificationBodyText != null) {
                if (notificationBodyText!!.trim { it <= ' ' }.length == 0) {
                    if (data.get("body") != null)
                        notificationBodyText = data.get("body")
                }
            } else {
                if (data.get("body") != null)
                    notificationBodyText = data.get("body")
            }
            // Second fallback stage: a title that is still null or blank after the data map step
            // is replaced by the RemoteMessage notification title, which is reached only when
            // getNotification() is non-null.
            if (notificationTitleText != null) {
                if (notificationTitleText!!.trim { it <= ' ' }.length == 0) {
                    if (message!=null) {
                        if (message?.getNotification()!=null) {
                            if (message?.notification?.title != null) {
                                notificationTitleText = message?.notification?.title
                            }
                        }
                    }
                }
            } else {
                if (message!=null) {
                    if (message?.getNotification()!=null) {
                        if (message?.notification?.title != null) {
                            notificationTitleText = message?.notification?.title
                        }
                    }
                }
            }
            // Same second stage for the body. A null message or missing notification leaves the
            // body as the data map step left it.
            if (notificationBodyText != null) {
                if (notificationBodyText!!.trim { it <= ' ' }.length == 0) {
                    if (message!=null) {
                        if (message?.getNotification()!=null) {
                            if (message?.notification?.body != null) {
                                notificationBodyText = message?.notification?.body
                            }
                        }
                    }
                }
            } else {
                if (message!=null) {
                    if (message?.getNotification()!=null) {
                        if (message?.notification?.body != null) {
                            notificationBodyText = message?.notification?.body
                        }
                    }
                }
            }
        } else {
            // With no map, the title and body are still null at this point, so the else branches
            // always apply and copy the RemoteMessage's notification title and body when present.
            isDiscover = false
            if (notificationTitleText != null) {
                if (notificationTitleText!!.trim { it <= ' ' }.length == 0) {
                    if (message!=null) {
                        if (message?.getNotification()!=null) {
                            if (message?.notification?.title != null) {
                                notificationTitleText = message?.notification?.title
                            }
                        }
                    }
                }
            } else {
                if (message!=null) {
                    if (message?.getNotification()!=null) {
                        if (message?.notification?.title != null) {
                            notificationTitleText = message?.notification?.title
                        }
                    }
                }
            }
            if (notificationBodyText != null) {
                if (notificationBodyText!!.trim { it <= ' ' }.length == 0) {
                    if (message!=null) {
                        if (message?.getNotification()!=null) {
                            if (message?.notification?.body != null) {
                                notificationBodyText = message?.notification?.body
                            }
                        }
                    }
                }
            } else {
                if (message!=null) {
                    if (message?.getNotification()!=null) {
                        if (message?.notification?.body != null) {
                            notificationBodyText = message?.notification?.body
                        }
                    }
                }
            }
        }
        // Runs for both map branches. A missing or empty target, including the "" that optString
        // returns for an absent key, becomes MANUAL; for example, data {"target":""} yields
        // contentType "manual".
        if (contentType != null) {
            if (contentType!!.length == 0)
                contentType = MANUAL
        } else
            contentType = MANUAL
    }


    /**
     * Declared to throw because getString and getLong on a content or broadcast block can fail.
     * The getJSONObject call on "data" is guarded by the optJSONObject check and caught.
     */
    @Throws(JSONException::class)
    constructor(data: JSONObject) {
        // optString returns "" for a missing action, so notificationType is never null after this
        // constructor.
        if (data.optString("action") != null) {
            notificationType = data.optString("action")
        }
        // Everything below, including notification parsing, the title and body fallbacks and the
        // MANUAL default, runs only when "data" is a JSON object. Otherwise every field except
        // notificationType stays null.
        if (data.optJSONObject("data") != null) {
            var jsonObject: JSONObject? = null
            try {
                jsonObject = data.getJSONObject("data")
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            if (jsonObject != null) {
                pocId = jsonObject.optString("poc_id")
                contentType = jsonObject.optString("target")
                userName = jsonObject.optString("username")
                // paymentSourceType is read only by this constructor; the map constructor leaves
                // it null.
                paymentSourceType = jsonObject.optString("payment_source_type")
                contentId = jsonObject.optString("category_id")
                parentId = jsonObject.optString("parent_category_id")
                activationToken = jsonObject.optString("activation_token")
                account = jsonObject.optString("account")
                println("FirebaseMessageService.sendMyNotification3: " + pocId + "," + contentType+","+parentId)
                if (jsonObject.optJSONObject("content") != null) {
                    val jsData = jsonObject.getJSONObject("content")
                    if (jsData != null){
                        pocId = jsData.getString("poc_id")
                        release_from = jsData.getLong("release_from")
                        contentId = jsData.getString("id")
                        title = jsData.getString("title")
                        description = jsData.getString("description")
                        println("FirebaseMessageService.sendMyNotification2: " + pocId + release_from + contentId)
                    }
                }
                if (jsonObject.optJSONObject("broadcast") != null) {
                    val jsData = jsonObject.getJSONObject("broadcast")
                    if (jsData != null){
                        pocId = jsData.getString("poc_id")
                        release_from = jsData.getLong("release_from")
                        contentId = jsData.getString("id")
                        println("FirebaseMessageService.sendMyNotification2: " + pocId + release_from + contentId)
                    }
                }
            }

            // Here "notification" must be a nested JSON object, not JSON text as in the map
            // constructor, since optJSONObject ignores a string value.
            if (data.optJSONObject("notification") != null) {
                val jsonObject = data.optJSONObject("notification")
                if (jsonObject != null) {
                    if (jsonObject.optString("title") != null) {
                        notificationTitleText = jsonObject.optString("title")
                    }
                    if (jsonObject.optString("body") != null) {
                        notificationBodyText = jsonObject.optString("body")
                    }
                    if (jsonObject.optString("sound") != null) {
                        sound = jsonObject.optString("sound")
                    }
                }
            }
            // Falls back to the top-level title and body of the same object. Because optString
            // returns "" for absent keys, a null title becomes "" instead of staying null. This
            // constructor has no RemoteMessage stage.
            if (notificationTitleText != null) {
                if (notificationTitleText!!.trim { it <= ' ' }.length == 0) {
                    if (data.optString("title") != null)
                        notificationTitleText = data.optString("title")
                }
            } else {
                if (data.optString("title") != null)
                    notificationTitleText = data.optString("title")
            }
            if (notificationBodyText != null) {
                if (notificationBodyText!!.trim { it <= ' ' }.length == 0) {
                    if (data.optString("body") != null)
                        notificationBodyText = data.optString("body")
                }
            } else {
                if (data.optString("body") != null)
                    notificationBodyText = data.optString("body")
            }
            // Same MANUAL default as the map constructor, but limited to payloads that carry a
            // data object.
            if (contentType != null) {
                if (contentType!!.length == 0)
                    contentType = MANUAL
            } else
                contentType = MANUAL
        }

    }

    /**
     * Nullable fields are appended as the text "null". Any exception during concatenation is
     * printed, and a fixed placeholder string is returned instead.
     */
    override fun toString(): String {
        try {
            return ("DeepLinkItem{" + "categoryId='" + categoryId + '\''.toString() + ", pocId='" + pocId + '\''.toString()
                    + ", productId='" + productId + '\''.toString() + ", contentType='" + contentType + '\''.toString()
                    + ", activation_token=" + activationToken + "'" + ", username=" + userName + '\''.toString()
                    + ", notificationTitleText='" + notificationTitleText + '\''.toString() + ", notificationBodyText='"
                    + notificationBodyText + '\''.toString() + ", notificationType='" + notificationType + '\''.toString()
                    + ", contentTree='" + contentTree + '\''.toString() + ", account='" + account + '\''.toString()
                    + ", title='" + title + '\''.toString() + ", description='" + description + '\''.toString() + ", parentId='" + parentId+ '\''.toString()+'}')



        } catch (e: Exception) {
            e.printStackTrace()
            return "some thing nulll"
        }

    }

    /**
     * String constants for targets and action types; of these, the shown code uses only MANUAL, as
     * the contentType default. LoginByMobile alone is const, and the others are read-only vals
     * with the same runtime values.
     */
    companion object {
        const val LoginByMobile = "loginByMobile"

        val REDIRECT = "redirect"
        val PASSWORD = "password-set"
        val RESETPASSWORD = "reset-password"
        val PRESCRIBE = "prescribe-content"
        val MyPrescibe = "my-prescription"
        val BROADCAST = "broadcast"
        val pocPatientActivation = "poc-patient-activation"
        val CHANNEL_ADDITION = "channel_addition"
        val CONTENT_ADDITION = "content_addition"
        val MANUAL = "manual"
        val INACTIVE_USER = "manual_inactive_users"
    }


}
