/*
 * Shows a list of Feed items in CategoryItemViewHolder rows and reports taps through
 * OnItemClicked. isFromHealthCenter picks the row layout and is passed on to each holder. A single
 * click listener is shared by every row; it reads back the Feed and position tags that the holder
 * sets while binding.
 */
package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainStore.viewHelper

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import java.util.ArrayList

import telteria.apps.nordelia.R

import nordelia.telteria.net.service.store.models.Feed

class FeatureContentRecyclerAdapter(
    val context: Context,
    val data: ArrayList<Feed>,
    onItemClicked: OnItemClicked,
    val isFromHealthCenter:Boolean
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Only clicks on R.id.root are handled; the tags it reads are written by updateDiagnose, so a
     * root view that was never bound would fail the casts.
     */
    private val clickListener = View.OnClickListener { view ->
        when (view.id) {

            R.id.root -> {
                val item = view.getTag(R.string.item_tag) as Feed
                // This is the position given at bind time, as stored in the tag.
                val position = view.getTag(R.string.position_tag) as Int

                onItemClicked.onFeatureContentClicked(item, position)
            }
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {

        val layoutInflater = LayoutInflater.from(parent.context)

        // Both branches build the same holder type; only the inflated layout differs.
        return if (isFromHealthCenter) {
            val view = layoutInflater.inflate(R.layout.item_category_layout, parent, false)
            CategoryItemViewHolder(view, context, clickListener,isFromHealthCenter)
        } else {
            val view = layoutInflater.inflate(R.layout.item_category_layout_2, parent, false)
            CategoryItemViewHolder(view, context, clickListener,isFromHealthCenter)

        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        // The cast holds because onCreateViewHolder only ever returns CategoryItemViewHolder.
        val item = data[position]
        (holder as CategoryItemViewHolder).updateDiagnose(item, position)
    }

    /**
     * Click events for feature content items.
     */
    interface OnItemClicked {
        fun onFeatureContentClicked(item: Feed,  position: Int)
    }

    override fun getItemCount(): Int {
        return data.size
    }

}
