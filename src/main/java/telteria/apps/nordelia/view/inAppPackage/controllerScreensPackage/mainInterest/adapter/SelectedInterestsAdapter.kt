/*
 * Lists selected Category items, each with a follow button, and reports taps on that button to the
 * caller. Each holder is created with one shared click listener and, on bind, tags both its card
 * and its follow button with the item, position and interest flag. The listener reacts only to the
 * follow button. It reads the tags back and calls the interest or diagnosis callback depending on
 * the flag.
 */
package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainInterest.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import telteria.apps.nordelia.R
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainInterest.viewHolder.SelectedInterestsViewHolder

import nordelia.telteria.net.service.store.models.Category

class SelectedInterestsAdapter(
    val context: Context,
    val data: ArrayList<Category>,
    onItemClicked: OnItemClicked
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * The holder attaches this listener to both the card and the follow button, but only
     * btn_follow matches a branch, so card taps produce no callback.
     */
    private val clickListener = View.OnClickListener {
        when (it.id) {
            R.id.btn_follow -> {
                val isInterest = it.getTag(R.string.holder_tag) as Boolean
                val interest = it.getTag(R.string.item_tag) as Category
                val position = it.getTag(R.string.position_tag) as Int
                // Example: following a disease item at position 0, where isInterest is false,
                // calls onDiagnosisClicked(item, 0).
                if (isInterest) onItemClicked.onInterestClicked(interest, position)
                else onItemClicked.onDiagnosisClicked(interest, position)
            }
        }
    }

    interface OnItemClicked {
        fun onInterestClicked(interest: Category, position: Int)
        fun onDiagnosisClicked(interest: Category, position: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return SelectedInterestsViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.cell_selected_interest, parent, false), context, clickListener
        )
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val element = data[position]
        (holder as SelectedInterestsViewHolder).updateinterest(element, position)
    }

    override fun getItemCount() = data.size
}
