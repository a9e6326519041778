package telteria.apps.nordelia.utils.statisticsUtils

/**
 * How the user logged in; title is the value sent to the analytics login event.
 */
enum class LoginTypeEnum(val title: String) {
    BY_EMAIL("email"),
    BY_POC("poc"),
    BY_MOBILE("mobile"),
    BY_FACEBOOK("facebook")
}
