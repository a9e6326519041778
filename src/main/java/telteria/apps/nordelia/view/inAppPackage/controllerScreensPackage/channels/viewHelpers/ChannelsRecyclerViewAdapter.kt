/*
 * Shows a list of ChannelModel items in a RecyclerView, with every row built from one layout and
 * bound by SurgeryChannelViewHolder. Row taps reach a single shared listener, which reads the
 * row's model and position back from tags on the tapped view and passes them to the OnItemClicked
 * callback.
 */
package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.channels.viewHelpers

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import telteria.apps.nordelia.R
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.surgeries.viewHelpers.SurgeryChannelViewHolder
import nordelia.telteria.net.service.store.models.ChannelModel

class ChannelsRecyclerViewAdapter(val context : Context , var data : ArrayList<ChannelModel>, onItemClicked: OnItemClicked, var screenType: Int) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface OnItemClicked{
        fun onFeatureContentClicked(channelModel: ChannelModel, position: Int)
    }

    /**
     * The tapped view must carry the model under R.string.item_tag and an Int under
     * R.string.position_tag, or these casts throw; ids other than surgery_container are ignored.
     */
    private val clickListener = View.OnClickListener { view ->
        when (view.id) {

            R.id.surgery_container -> {
                val content = view.getTag(R.string.item_tag) as ChannelModel
                val currentPosition = view.getTag(R.string.position_tag) as Int
                onItemClicked.onFeatureContentClicked(content,currentPosition)
            }

        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {


        // The viewType argument is not read, so every row uses this layout and holder type.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_surgery_layout_in_list2, parent, false)
        return  SurgeryChannelViewHolder(view, context, clickListener, screenType)



    }

    /**
     * The position indexes straight into data, so data must not change size without the adapter
     * being notified.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        ( holder as SurgeryChannelViewHolder).updateChannel(data[position], position)
    }

    override fun getItemCount(): Int {
        return data.size
    }

}
