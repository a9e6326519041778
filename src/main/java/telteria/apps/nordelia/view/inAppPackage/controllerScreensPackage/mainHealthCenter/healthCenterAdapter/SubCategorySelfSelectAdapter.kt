/*
 * Shows a list of Feed items as diagnostics interest rows in a RecyclerView. Each row is a
 * SubCategorySelfSelectViewHolder, and one shared click listener forwards taps to the caller's
 * OnItemClicked.
 */
package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHealthCenter.healthCenterAdapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import java.util.ArrayList

import telteria.apps.nordelia.R

import nordelia.telteria.net.service.store.models.Feed

class SubCategorySelfSelectAdapter(val context: Context, val data: ArrayList<Feed>,
                                   onItemClicked: SubCategorySelfSelectAdapter.OnItemClicked)
    : androidx.recyclerview.widget.RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder>() {

    /**
     * The listener reads the Feed and the position from the item_tag and position_tag tags on
     * card_holder. The holder must have set both tags, or the casts throw.
     */
    private val clickListener = View.OnClickListener { view ->
                when (view.id) {
                    R.id.card_holder -> {
                        val interest = view.getTag(R.string.item_tag) as Feed
                        val position = view.getTag(R.string.position_tag) as Int
                        onItemClicked.onInterestClicked(interest, position)
                    }
                }
            }

    interface OnItemClicked {
        fun onInterestClicked(interest: Feed, position: Int)
    }



    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): androidx.recyclerview.widget.RecyclerView.ViewHolder {
        // The row layout is inflated with the parent but not attached, so the RecyclerView can add
        // it itself.
        var itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_diagnostics_interests, parent, false)
            return SubCategorySelfSelectViewHolder(itemView, context, clickListener)

    }

    /**
     * The cast holds because onCreateViewHolder only returns SubCategorySelfSelectViewHolder.
     * data[position] throws if the list changes without the adapter being notified.
     */
    override fun onBindViewHolder(holder: androidx.recyclerview.widget.RecyclerView.ViewHolder, position: Int) {
        val element = data[position]
        (holder as SubCategorySelfSelectViewHolder).updateinterest(element, position)

    }

    override fun getItemCount(): Int {
        return data.size
    }
}
