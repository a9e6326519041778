/*
 * A CategorySelfSelectHolder subclass that passes its view and optional click listener straight to
 * the parent constructor and runs findViews from init.
 */
package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHealthCenter.healthCenterAdapter

import android.view.View

import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainPrescription.mainPrescriptionAdapter.CategorySelfSelectHolder

class SelfSelectEmptyHolder(view: View, clickListener: View.OnClickListener?)
    : CategorySelfSelectHolder(view, clickListener) {

    init {
        findViews(itemView)
    }

    fun findViews(itemView: View) {

    }
}
