/*
 * Shared share-dialog dismissal listener whose handler ignores the event, whether or not sharing
 * happened.
 */
package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.posts

import telteria.apps.nordelia.utils.dialogs.ArticlesShareDialog

object ShareDialogDismissedListener : ArticlesShareDialog.IOnShareDialogDismissed {
    override fun onShareDialogDismissed(shared: Boolean) {

    }
}
