package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHome.mainHomeAdapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import telteria.apps.nordelia.R
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.doctorProfile.doctorInterface.DoctorInterface

import nordelia.telteria.net.service.store.response.DoctorContent

/**
 * The list of the user's doctors: the same cells as HealthDoctorListAdapter, but a tap opens the
 * tapped doctor through DoctorInterface. The health center passes true for both flags.
 */
class DoctorListAdapter(
    items: ArrayList<DoctorContent>,
    context: Context,
    doctorInterface: DoctorInterface,
    val isHealthCenter: Boolean = false,
    val isSelectable: Boolean = false
) : HealthDoctorListAdapter(items, context, doctorInterface) {

    private val openDoctorListener = View.OnClickListener { v ->
        doctorInterface.onOpenDoctorDetailes(items, v.getTag(R.string.position_tag) as Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HealthDoctorViewHolder {
        val view: View = LayoutInflater.from(context).inflate(R.layout.cell_health_care, parent, false)
        return HealthDoctorViewHolder(view, openDoctorListener)
    }
}
