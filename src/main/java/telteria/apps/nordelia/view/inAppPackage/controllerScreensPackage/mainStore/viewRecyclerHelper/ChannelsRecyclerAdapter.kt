package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainStore.viewRecyclerHelper

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import telteria.apps.nordelia.R

import nordelia.telteria.net.service.store.models.ChannelModel

/**
 * Implementation class for [ChannelsRecyclerAdapter] that'll display a list of
 * associated [ChannelModel]
 *
 * @property items a [List] of [ChannelModel] to be shown on the screen
 * @property context [Context] used to get resources from
 * @property onChannelClicked interface that should be implemented by the class involved in
 * this adapter to communicate with
 *
 * @constructor Creates an instance of [ChannelsRecyclerAdapter] showing [items]
 *
 */
class ChannelsRecyclerAdapter(
    val items:List<ChannelModel>,
    val context: Context,
    private val onChannelClicked: OnChannelClicked
): RecyclerView.Adapter<StoreChannelHolder>() {

    /**
     * Interface that should be implemented by the class that involved in this adapter
     */
    interface OnChannelClicked{
        fun onItemClicked(channel: ChannelModel, position:Int)
    }

    /**
     * One listener is shared by every holder. It reads the item and position from the tags that
     * onBind sets, so a recycled view always reports the data it was last bound to.
     */
    private val clickListener = View.OnClickListener { view ->
        when(view.id) {
            R.id.root -> {
                // Both casts throw if the root is clicked before onBind has set the item and
                // position tags.
                val currentItem: ChannelModel = view?.getTag(R.string.item_tag) as ChannelModel
                val itemIndex: Int = view?.getTag(R.string.position_tag) as Int
                onChannelClicked.onItemClicked(currentItem, itemIndex)
            }
        }
    }

    /**
     * Creates the [RecyclerView.ViewHolder] associated with this [RecyclerView.Adapter]
     *
     * Uses [R.layout.category_layout_channel2] for inflating view
     *
     * @param parent The [ViewGroup] into which the new [RecyclerView.ViewHolder.itemView]
     * will be added after it is bound to an adapter position
     * @param viewType The view type of the new View.
     * @return a new [RecyclerView.ViewHolder] that holds a [RecyclerView.ViewHolder.itemView]
     * of which contain and inflated [View]
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StoreChannelHolder {
        // attachToRoot is false because RecyclerView adds the view itself. Passing parent still
        // gives the view layout params from the parent.
        val itemView = LayoutInflater.from(parent?.context).inflate(R.layout.category_layout_channel2, parent, false)
        return StoreChannelHolder(itemView,clickListener)
    }

    /**
     * Update an existing [StoreChannelHolder] already created using an specific [ChannelModel]
     * at [position]
     *
     * @param holder an already created [ViewHolder] to be updated with new values
     * @param position the index of the [ChannelModel] in [items] to bind
     */
    override fun onBindViewHolder(holder: StoreChannelHolder, position: Int) {
        // This position is what the click listener later reports, until this holder is bound
        // again.
        holder?.onBind(context, items[position], position)
    }

    /**
     * Returns the total count of [items] in this [RecyclerView.Adapter]
     */
    override fun getItemCount(): Int {
        return  items.size
    }
}
