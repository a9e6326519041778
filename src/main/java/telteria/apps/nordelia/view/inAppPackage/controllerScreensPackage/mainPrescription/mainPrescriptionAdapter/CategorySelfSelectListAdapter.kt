/*
 * Feeds a vertical list of self-selection categories, choosing for each position between a
 * category cell, a no-items cell and an empty cell. When the list is empty it still reports one
 * row, so the no-items layout is shown in its place. Only category rows are bound, by handing the
 * Feed at that position, the shared OnItemClicked and the DoctorContent to
 * CategorySelfSelectHolder.onBind; the other rows stay as inflated.
 */
package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainPrescription.mainPrescriptionAdapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import java.util.ArrayList

import telteria.apps.nordelia.R
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHealthCenter.healthCenterAdapter.SelfSelectEmptyHolder
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHealthCenter.healthCenterAdapter.SubCategorySelfSelectAdapter

import nordelia.telteria.net.service.store.models.Feed
import nordelia.telteria.net.service.store.response.DoctorContent

class CategorySelfSelectListAdapter(
    val items: ArrayList<Feed>,
    val context: Context,
    val onItemClicked: SubCategorySelfSelectAdapter.OnItemClicked,
    var doctorContent: DoctorContent
) : RecyclerView.Adapter<CategorySelfSelectHolder>() {
    private val clickListener: View.OnClickListener
    private var TYPE_Prescriptions = 0
    val TYPE_Doctor_Prescriptions = 5
    private val TYPE_NO_ITEM = 3
    private var screenType: Int = 0

    init {

        clickListener = View.OnClickListener { view ->
            when (view.getId()) {
                R.id.cell_channel -> {
                    val mChannel: Feed = view.getTag(R.string.item_tag) as Feed
                    val position = view.getTag(R.string.position_tag) as Int

                }
            }
        }

    }

    /**
     * With 0 items this returns 1, and that single position gets TYPE_NO_ITEM from
     * getItemViewType.
     */
    override fun getItemCount(): Int {
        return if (items.size > 0) items.size else 1
    }

    override fun onCreateViewHolder(
        viewGroup: ViewGroup,
        viewType: Int
    ): CategorySelfSelectHolder {
        val li = LayoutInflater.from(viewGroup.context)
        // viewType 0 inflates the category layout, 3 the no-items layout, and any other value, 5
        // included, the empty layout.
        return when (viewType) {

            TYPE_Prescriptions -> {
                // category cell
                val mainViewPagerItem = li.inflate(R.layout.cell_self_select_category, viewGroup, false)
                CategorySelfSelectHolder(mainViewPagerItem, clickListener)
            }

            TYPE_NO_ITEM -> {
                // no items
                val cellempty = li.inflate(R.layout.cell_not_item, viewGroup, false)

                CategorySelfSelectHolder(cellempty, clickListener)
            }

            else -> {
                //EMPTY
                val cellempty = li.inflate(R.layout.cell_empty, viewGroup, false)
                SelfSelectEmptyHolder(cellempty, clickListener)
            }
        }

    }

    override fun getItemViewType(position: Int): Int {
        if (items.size > 0) {

            // screenType starts at 0 and is not reassigned in this class, so a non-empty list
            // yields TYPE_Prescriptions for every position.
            return if (screenType == TYPE_Doctor_Prescriptions) {
                TYPE_Doctor_Prescriptions
            } else {
                TYPE_Prescriptions
            }

        }
        return TYPE_NO_ITEM

    }

    override fun onBindViewHolder(holders: CategorySelfSelectHolder, position: Int) {
        // The items check repeats the one in getItemViewType, so an empty list never reaches
        // items[position].
        val viewType = if(items.size>0) getItemViewType(position) else TYPE_NO_ITEM

        when (viewType) {

            TYPE_Prescriptions -> {
                // category cell
                holders.onBind(context, items[position], position, onItemClicked,doctorContent)
            }

        }

    }

}
