/*
 * Shows a list of Feed items as category cards in a RecyclerView. Every created holder is a
 * SelectedCategoryViewHolder sharing one click listener. Taps are routed back to the caller's
 * OnItemClicked with the tapped Feed and its position.
 */
package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHealthCenter.healthCenterAdapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import java.util.ArrayList

import telteria.apps.nordelia.R

import nordelia.telteria.net.service.store.models.Feed

class SelectedCategoryAdapter(val context: Context, val  data : ArrayList<Feed>,
                              onItemClicked: SelectedCategoryAdapter.OnItemClicked)
    : androidx.recyclerview.widget.RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder>() {

    /**
     * One listener is shared by all holders. It recovers the Feed and the position from tags that
     * SelectedCategoryViewHolder.updateinterest writes on card_holder. A tap before the first bind
     * would fail the casts.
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
        var itemView = LayoutInflater.from(parent.context).inflate(R.layout.cell_item_category, parent, false)
       return  SelectedCategoryViewHolder(itemView, context, clickListener)
    }

    /**
     * The cast holds because onCreateViewHolder only ever returns SelectedCategoryViewHolder. The
     * position passed on is the bind-time index into data.
     */
    override fun onBindViewHolder(holder: androidx.recyclerview.widget.RecyclerView.ViewHolder, position: Int) {
        val element = data[position]
        (holder as SelectedCategoryViewHolder).updateinterest(element, position)
    }

    override fun getItemCount(): Int {
        return data.size
    }
}
