/*
 * Click handler that closes the select dialog and opens SelfSelectCategoryFragment full screen,
 * passing the doctor content in a bundle under the "doctorModel" key.
 */
package telteria.apps.nordelia.utils.appUtils

import android.app.Dialog
import android.os.Bundle
import android.view.View
import telteria.apps.nordelia.view.BaseActivity
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHealthCenter.healthCenterDetails.selfSelection.SelfSelectCategoryFragment
import nordelia.telteria.net.service.store.response.DoctorContent

class SelfSelectOpenListener(private val dialog: Dialog, private val doctorContent: DoctorContent) : View.OnClickListener {

    override fun onClick(v: View) {
        dialog.dismiss()
        println("TrackSelf: GeneralUtils.customAlertDialogForSelect, opening the SelfSelectCategoryFragment")
        val bundle = Bundle()
        bundle.putSerializable("doctorModel", doctorContent)

        SelfSelectCategoryFragment().arguments = bundle
        // If BaseActivity holds no manager, this throws a NullPointerException after the dialog
        // has already been dismissed.
        val manager = BaseActivity.manager ?: throw NullPointerException()
        manager.addFullScreenFragment(SelfSelectCategoryFragment().javaClass, bundle)

    }
}
