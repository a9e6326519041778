/*
 * Lists Category items as interest rows, with the same row layout and holder as the diagnoses
 * list, and reports taps through onInterestClicked. One click listener is shared by every holder.
 * Binding hands each holder its item and position, and the listener later reads them back from the
 * tapped view's tags.
 */
package telteria.apps.nordelia.view.onBoardingPackage.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import java.util.ArrayList

import telteria.apps.nordelia.R
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainInterest.viewHolder.InterestDiagnosesViewHolder

import nordelia.telteria.net.service.store.models.Category

class InterestsAdapter(
    val context: Context,
    val data: ArrayList<Category>,
    onItemClicked: OnItemClicked
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface OnItemClicked {
        fun onInterestClicked(interest: Category, position: Int)
    }

    /**
     * Dispatches only card_holder taps; the casts throw if the item or position tag is missing or
     * holds another type.
     */
    private val clickListener = View.OnClickListener { v ->
        when (v.id) {
            R.id.card_holder -> {

                onItemClicked.onInterestClicked(
                    v.getTag(R.string.item_tag) as Category,
                    v.getTag(R.string.position_tag) as Int
                )
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_diagnostics_interests, parent, false)
        return InterestDiagnosesViewHolder(view, context, clickListener)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // For example, with three categories the list shows three rows, and position 2 binds
        // data[2].
        val interest = data[position]

        (holder as InterestDiagnosesViewHolder).updateDiagnose(interest, position)
    }

    override fun getItemCount(): Int {
        return data.size
    }
}
