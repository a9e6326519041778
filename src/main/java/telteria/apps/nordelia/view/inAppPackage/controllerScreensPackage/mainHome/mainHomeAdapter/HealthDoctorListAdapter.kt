package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHome.mainHomeAdapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import telteria.apps.nordelia.R
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.doctorProfile.doctorInterface.DoctorInterface

import nordelia.telteria.net.service.store.response.DoctorContent

/**
 * Keeps the caller's list itself. changeItemSelection edits that same list.
 */
open class HealthDoctorListAdapter(val items: ArrayList<DoctorContent>, val context: Context, val doctorInterface :DoctorInterface) : RecyclerView.Adapter<HealthDoctorViewHolder>() {
    /**
     * One listener serves every cell. It finds the tapped doctor and row through the tags the
     * holder sets on main_cell.
     */
    private val clickListener: View.OnClickListener = View.OnClickListener { v ->

        when (v!!.id) {

            R.id.main_cell -> {
                val item = v.getTag(R.string.item_tag) as DoctorContent
                val position = v.getTag(R.string.position_tag) as Int
            }
            else -> {
            }
        }

    }




    override fun getItemCount(): Int {
        return items.size

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HealthDoctorViewHolder {
        val layoutInflater = LayoutInflater.from(context)
        val view: View = layoutInflater.inflate(R.layout.cell_health_care, parent, false)
        return HealthDoctorViewHolder(view, clickListener)
    }

    override fun onBindViewHolder(holder: HealthDoctorViewHolder, position: Int) {
        holder.onBind(context, items[position], position)
    }


    override fun getItemId(position: Int): Long {

        return super.getItemId(position)
    }

    override fun getItemViewType(position: Int): Int {

        return super.getItemViewType(position)

    }

    /**
     * Every entry with the same poc id takes the selected item's unread count, and a null count is
     * stored as "0". Only matching rows are redrawn. A null selection changes nothing.
     */
    fun changeItemSelection(selectedItem: DoctorContent?) {
        if (selectedItem != null) {

        val size = items.size
            for (i in 0 until size) {
                if (selectedItem.poc.id == items.get(i).poc.id) {
                    if (selectedItem.totalUnreadCount == null) {
                        items.get(i).totalUnreadCount = "0"
                    } else {
                        items.get(i).totalUnreadCount = selectedItem.totalUnreadCount

                    }
                    notifyItemChanged(i)
                }

            }
        }

    }

}
