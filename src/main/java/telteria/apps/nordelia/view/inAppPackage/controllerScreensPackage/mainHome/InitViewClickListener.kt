/*
 * On click, opens a more-option dialog with the see-all-content text. Confirming it runs
 * SeeAllActionListener, which reaches the screen through this listener's mainView.
 */
package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHome

import android.view.View

import telteria.apps.nordelia.R
import telteria.apps.nordelia.utils.appUtils.GeneralUtils

class InitViewClickListener(val mainView: HomeMainView) :View.OnClickListener {
    override fun onClick(view: View?) {
      GeneralUtils.moreOptionDialog(mainView.activity!!,mainView.getString(R.string.see_all_content), SeeAllActionListener(this))
         .show()

    }

}
