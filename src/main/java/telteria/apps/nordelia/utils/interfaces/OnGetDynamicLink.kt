package telteria.apps.nordelia.utils.interfaces

/**
 * Result of building a short dynamic link; a null link or message means none is available.
 */
interface OnGetDynamicLink {
    fun onGetDynamicLinkSuccess(link: String?)

    fun onGetDynamicLinkFailure(errorMessage: String?)
}
