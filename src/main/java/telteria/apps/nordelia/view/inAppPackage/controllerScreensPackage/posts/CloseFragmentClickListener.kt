/*
 * Shared click handler removing a fragment via BaseActivity's manager; a null manager makes clicks
 * do nothing.
 */
package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.posts

import android.view.View

import telteria.apps.nordelia.view.BaseActivity

object CloseFragmentClickListener : View.OnClickListener {
    override fun onClick(view: View?) {
        BaseActivity.manager?.removeFragment()
    }
}
