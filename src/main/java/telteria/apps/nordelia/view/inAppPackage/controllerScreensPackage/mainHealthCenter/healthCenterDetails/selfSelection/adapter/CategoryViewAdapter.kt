/*
 * Shows a list of Feed items as rows inflated from one layout and reports taps to an OnItemClicked
 * callback. A single click listener, built once, is shared by every holder; it reads back the Feed
 * and position that each holder stored as tags on its container and forwards them.
 */
package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHealthCenter.healthCenterDetails.selfSelection.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import telteria.apps.nordelia.R

import nordelia.telteria.net.service.store.models.Feed

class CategoryViewAdapter(
    val context: Context,
    var data: ArrayList<Feed>,
    onItemClicked: OnItemClicked
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Only taps on surgery_container are forwarded; both casts rely on updateChannel having set
     * the item and position tags before the row can be clicked.
     */
    private val clickListener: View.OnClickListener = View.OnClickListener {
        when (it.id) {
            R.id.surgery_container -> {
                val category = it.getTag(R.string.item_tag) as Feed
                val position = it.getTag(R.string.position_tag) as Int
                onItemClicked.onFeatureContentClicked(category, position)
            }
        }

    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_surgery_layout_in_list2, parent, false)
        return CategoryViewViewHolder(itemView, context, clickListener)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as CategoryViewViewHolder).updateChannel(data[position], position)
    }

    override fun getItemCount(): Int {
        return data.size
    }
    interface OnItemClicked {
        fun onFeatureContentClicked(channelModel: Feed, position: Int)
    }

}
