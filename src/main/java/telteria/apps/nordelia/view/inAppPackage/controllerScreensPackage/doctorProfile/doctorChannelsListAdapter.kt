/*
 * Shows a doctor's Feed items in a RecyclerView, or a single "not found" row when the list is
 * empty. The row count, view type and binding all check the list size the same way, so an empty
 * list always produces exactly one placeholder row that binds no data. Each Feed row is passed to
 * DoctorChannelsHolder.onBind along with the context, its position, this adapter, the child
 * fragment manager and screenType. Taps on a row cell or its "see all" text reach a shared
 * listener, which reads the Feed from the view's tag and forwards it to onAction.
 */
package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.doctorProfile

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import telteria.apps.nordelia.R
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHealthCenter.OnTopicDetailesInterface
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainPrescription.mainPrescriptionInterface.OnChannelsDetailesInterface
import nordelia.telteria.net.service.store.models.Feed

class doctorChannelsListAdapter(val items: ArrayList<Feed>, context: Context, onActionInterface: OnChannelsDetailesInterface , onTopicDetailesInterface: OnTopicDetailesInterface, childfragmentManager : FragmentManager,screenType: Int = 0) : RecyclerView.Adapter<DoctorChannelsHolder>() {

    val context: Context = context
    private val onActionInterface = onActionInterface
    private val onTopicDetailesInterface = onTopicDetailesInterface
    private val childfragmentManager = childfragmentManager
    private var screenType = screenType


    /**
     * Both ids do the same thing: they cast the R.string.item_tag tag to Feed and call onAction,
     * so the tapped view must carry that tag.
     */
    private val clickListener = View.OnClickListener { view ->
        when (view.id) {
            R.id.cellItem -> {
                val channelsModel = view.getTag(R.string.item_tag) as Feed
                onActionInterface.onAction(channelsModel)
            }
            R.id.txt_seeAll -> {
                val channelsModel = view.getTag(R.string.item_tag) as Feed
                onActionInterface.onAction(channelsModel)
            }
        }
    }

    /**
     * When the list is empty this returns 1, not 0. That keeps one row on screen for the
     * placeholder; for example, 0 items give a count of 1 and view type CELL_typeNotFound.
     */
    override fun getItemCount(): Int {
        return if (items.size > 0) items.size else 1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DoctorChannelsHolder {
        val inflater = LayoutInflater.from(parent.context)

        return when (viewType) {
            // Channel cell
            CELL_typeDoctorItem -> {
                val rootView = inflater.inflate(R.layout.cell_channels_doctor2, parent, false)
                DoctorChannelsHolder(rootView, clickListener , onTopicDetailesInterface)
            }
            CELL_typeNotFound ->{
                val rootView = inflater.inflate(R.layout.cell_not_item, parent, false)
                DoctorChannelsHolder(rootView, clickListener, onTopicDetailesInterface)
            }
            else -> {
                val rootView = inflater.inflate(R.layout.cell_empty, parent, false)
                DoctorChannelsHolder(rootView, clickListener, onTopicDetailesInterface)
            }
        }

    }


    /**
     * The type depends only on whether the list is empty, never on the position, so all rows in a
     * non-empty list are doctor items.
     */
    override fun getItemViewType(position: Int): Int {

        return if(items.size > 0)
            CELL_typeDoctorItem
        else
            CELL_typeNotFound

    }


    override fun onBindViewHolder(holder: DoctorChannelsHolder, position: Int) {

        // This size check must come before reading items[position]. With an empty list, position 0
        // would be out of range, so the placeholder branch binds nothing.
        when (if(items.size > 0) getItemViewType(position) else CELL_typeNotFound) {


            CELL_typeDoctorItem -> {

                val channelsModel = items[position]
                (holder as DoctorChannelsHolder).onBind(context, channelsModel, position, this, childfragmentManager, screenType)
            }

            CELL_typeNotFound -> {

            }
        }
    }


    /**
     * These view-type values only need to be distinct from each other, because getItemViewType and
     * onCreateViewHolder compare against them.
     */
    companion object {


        //      View types
        private val CELL_typeDoctorItem = 0
        private val CELL_typeNotFound = 3
    }


}
