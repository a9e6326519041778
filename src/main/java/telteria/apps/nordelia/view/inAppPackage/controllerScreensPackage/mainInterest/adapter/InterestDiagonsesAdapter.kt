/*
 * Shows a list of Category items as cards and sends card taps back to the caller. Every holder
 * gets the same click listener when it is created. On bind, the holder fills its row and tags the
 * card with the item, its position and its interest flag. On a tap the listener reads those tags
 * back and calls either the interest or the diagnosis callback.
 */
package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainInterest.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import telteria.apps.nordelia.R
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainInterest.viewHolder.InterestDiagnosesViewHolder

import nordelia.telteria.net.service.store.models.Category

class InterestDiagonsesAdapter(
    val context: Context,
    val data: ArrayList<Category>,
    onItemClicked: OnItemClicked
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    /**
     * One listener is shared by all holders and reads its data from view tags, so the casts depend
     * on updateDiagnose having already tagged the card.
     */
    private val clickListener = View.OnClickListener {
        when (it.id) {
            R.id.card_holder -> {
                val isInterest = it.getTag(R.string.holder_tag) as Boolean
                val interest = it.getTag(R.string.item_tag) as Category
                val position = it.getTag(R.string.position_tag) as Int
                // Example: a card bound to a Category with isInterest true at position 3 calls
                // onInterestClicked(item, 3); with false it calls onDiagnosisClicked(item, 3).
                if (isInterest) onItemClicked.onInterestClicked(interest, position)
                else onItemClicked.onDiagnosisClicked(interest, position)
            }
        }
    }

    /**
     * Implemented by whoever builds the adapter, which decides what a tap on an interest or a
     * diagnosis does.
     */
    interface OnItemClicked {
        fun onInterestClicked(interest: Category, position: Int)
        fun onDiagnosisClicked(interest: Category, position: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return InterestDiagnosesViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_diagnostics_interests_2,
                parent,
                false
            ), context, clickListener
        )
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val element = data[position]
        (holder as InterestDiagnosesViewHolder).updateDiagnose(element, position)
    }

    override fun getItemCount() = data.size
}
