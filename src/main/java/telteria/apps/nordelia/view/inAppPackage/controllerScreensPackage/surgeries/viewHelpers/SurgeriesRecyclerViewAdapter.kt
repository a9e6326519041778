/*
 * Shows a list of SurgeryModel items in a RecyclerView, each row drawn by a
 * SurgeryChannelViewHolder, and reports taps to the OnItemClicked passed in. One click listener is
 * shared by every holder: binding stores the item and its position as tags on the row's container,
 * and the listener reads both back to tell which row was tapped.
 */
package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.surgeries.viewHelpers

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import telteria.apps.nordelia.R

import nordelia.telteria.net.service.store.models.SurgeryModel

class SurgeriesRecyclerViewAdapter(
    val context: Context,
    val data: ArrayList<SurgeryModel>,
    onItemClicked: OnItemClicked
)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>()  {

    /**
     * One listener serves all rows, so it depends on updateChannel having set both tags on the
     * container before any click reaches it.
     */
    private val clickListener = View.OnClickListener {v ->
        when (v.id) {
            R.id.surgery_container -> {
                (v.getTag(R.string.item_tag) as SurgeryModel).let {
                    onItemClicked.onFeatureContentClicked(it, (v.getTag(R.string.position_tag) as Int))
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return SurgeryChannelViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_surgery_layout_in_list, parent, false),
                context,
                clickListener,
                1
            )
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when {
            data[position] is SurgeryModel -> (data[position] as SurgeryModel).let { (holder as SurgeryChannelViewHolder).updateChannel(it, position) }
        }
    }

    override fun getItemCount(): Int {
        return data.count()
    }

    interface OnItemClicked { fun onFeatureContentClicked(featureContentModel: SurgeryModel, position: Int) }
}
