/*
 * Singleton click listener that hides whichever Alerter banner is currently showing.
 */
package telteria.apps.nordelia.utils.appUtils

import android.view.View
import com.tapadoo.alerter.Alerter

object AlertHideClickListener : View.OnClickListener {

    override fun onClick(v: View?) {
        Alerter.hide()
    }
}
