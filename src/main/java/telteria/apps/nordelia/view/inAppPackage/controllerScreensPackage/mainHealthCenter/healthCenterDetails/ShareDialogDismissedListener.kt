package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHealthCenter.healthCenterDetails

import telteria.apps.nordelia.utils.dialogs.ArticlesShareDialog

/**
 * does nothing when the share dialog is dismissed
 */

internal object ShareDialogDismissedListener: ArticlesShareDialog.IOnShareDialogDismissed{
    /**
     * isDismissed is ignored, so every outcome is handled the same way.
     */
    override fun onShareDialogDismissed(isDismissed: Boolean) {

    }
}
