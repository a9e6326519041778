/*
 * Singleton dismiss handler for the articles share dialog that ignores the dismissal, whether or
 * not anything was shared.
 */
package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHome.mainHomeFragment

import telteria.apps.nordelia.utils.dialogs.ArticlesShareDialog

internal object ShareDialogDismissedListener : ArticlesShareDialog.IOnShareDialogDismissed {
    override fun onShareDialogDismissed(shared: Boolean) {
    }
}
