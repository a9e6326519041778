package telteria.apps.nordelia.utils.interfaces

/**
 * onShowToolbar/onHideToolbar switch the home toolbar, onShow/onHide the premium header.
 */
interface OnPremiumHeaderVisibilityChange {
    fun onShowToolbar()

    fun onHideToolbar()

    fun onShow()

    fun onHide()
}
