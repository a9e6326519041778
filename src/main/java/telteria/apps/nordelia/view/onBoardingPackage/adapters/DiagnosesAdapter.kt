/*
 * Lists Category items as diagnosis rows in a RecyclerView and reports taps through OnItemClicked.
 * Each holder is built from the shared row layout and gets the one shared click listener. Binding
 * passes the item and its position to the holder, and the listener reads them back from the tapped
 * view's tags.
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

class DiagnosesAdapter(
    val context: Context,
    val data: ArrayList<Category>,
    onItemClicked: OnItemClicked,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface OnItemClicked {
        fun onDiagnosesClicked(diagnoses: Category, position: Int)
    }

    /**
     * Only taps on card_holder are reported. Because the item and position come from view tags, a
     * missing or mistyped tag makes the cast throw.
     */
    private val clickListener = View.OnClickListener { v ->
        when (v.id) {
            R.id.card_holder -> {

                onItemClicked.onDiagnosesClicked(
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
        val diagnose = data[position]

        (holder as InterestDiagnosesViewHolder).updateDiagnose(diagnose, position)
    }

    /**
     * Reads the list size live, so changes the caller makes to data appear only after a notify
     * call.
     */
    override fun getItemCount(): Int {
        return data.size
    }
}
