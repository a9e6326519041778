package telteria.apps.nordelia.utils.appUtils

/**
 * The action confirmed in GeneralUtils.moreOptionDialog.
 */
interface OnActionDialog {
    fun onAction()
}
