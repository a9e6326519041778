package nordelia.telteria.net.service.store.models

/**
 * What a ViewModel posts to its observers: the result (possibly a cached one), the error text and
 * the error flag, which observers read as isOffline. The secondary constructors take the same
 * three values under the parameter names some callers use; their parameter order only keeps the
 * JVM signatures apart.
 */
class ApiResult<out T>(
    val result: T? = null,
    val error: String? = null,
    @get:JvmName("getIsOffline") val isOffline: Boolean = false,
    val type: Type? = null
) {

    /** The same flag for callers that ask for it as a function. */
    fun isOffline(): Boolean = isOffline

    /** Called as ApiResult(data = .., msg = .., isError = .., type = ..). */
    constructor(type: Type, data: T?, msg: String?, isError: Boolean) : this(data, msg, isError, type)

    /** Called as ApiResult(result = .., apiMessage = .., apiMsgOption = .., type = ..). */
    constructor(type: Type, apiMessage: String?, apiMsgOption: Boolean, result: T?) :
            this(result, apiMessage, apiMsgOption, type)

    /** Called as ApiResult(result, responseType = ..) or ApiResult(error = .., isError = .., responseType = ..). */
    constructor(result: T? = null, error: String? = null, responseType: Type, isError: Boolean = false) :
            this(result, error, isError, responseType)

    enum class Type {
        ACTIONS,
        CHANGE_PASSWORD,
        CHANNELS,
        CHANNELS_COUNT,
        DIAGNOSIS,
        DOCTORS,
        DOCTORS_FEEDS,
        FAVORITE_FEED,
        FEED,
        FORGET_PASSWORD,
        GET_PROFILE,
        INTERESTS,
        PREMIUM_DESCRIPTION,
        PRESCRIPTION_CATEGORY_DETAILS,
        PRESCRIPTION_TOPIC,
        PRESCRIPTION_TOPIC_DETAILS,
        REMOVE_DIAGNOSIS,
        REMOVE_INTERESTS,
        SAVE_DIAGNOSIS,
        SAVE_INTERESTS,
        SUBMIT_PASSWORD,
        SUB_CATEGORIES,
        SURGERIES,
        TERMS,
        TOPIC,
        TRAILER_VIDEO,
        UPDATE_USER,
        ZAIN_PACKAGES
    }
}
