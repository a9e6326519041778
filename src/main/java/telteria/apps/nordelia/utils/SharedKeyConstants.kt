package telteria.apps.nordelia.utils

/** Keys of values SharedPreferencesUtils stores under a caller-given key. */
object SharedKeyConstants {
    /** The intent (as a URI) to replay after login. */
    const val LASTINTENT = "LAST_INTENT"
}
