/*
 * Lists Feed videos in TopicVideoItemViewHolder rows and tracks a single playing position. One
 * click listener, built in init and shared by every holder, reads the tags the holder set. It then
 * either reports a save tap or moves the playing mark. It repaints the old and new rows with the
 * string payloads "select" and "un-select" before calling OnItemClicked.
 */
package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainStore.viewHelper

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import telteria.apps.nordelia.R

import nordelia.telteria.net.service.store.models.Feed

class TopicsVideosAdapter(
    val context: Context,
    val data: ArrayList<Feed>,
    onItemClicked: OnItemClicked,
    isFromHealthCenter: Boolean
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val clickListener: View.OnClickListener
    private var isFromHealthCenter = false

    /**
     * currently playing video
     */
    private var currentPlayingVideoPosition = -1

    init {
        // -1 means no row is playing, and the health-center list starts with row 0 marked as
        // playing.
        this.currentPlayingVideoPosition = if (isFromHealthCenter) 0 else -1
        this.isFromHealthCenter = isFromHealthCenter
        clickListener = View.OnClickListener { view ->
            if (view.id == R.id.save) {
                val element = view.getTag(R.string.item_tag) as Feed
                val position = view.getTag(R.string.position_tag) as Int
                onItemClicked.onSavedContentClicked(element, position)

            } else if (view.id == R.id.root) {
                // Example: row 2 is playing and row 5 is tapped. Row 2 gets "un-select", the
                // playing position becomes 5, row 5 gets "select", and
                // onFeatureContentClicked(element, 5) is called. Tapping the playing row itself
                // instead clears the mark to -1 and calls back with reset set to true.
                val tempPosition: Int = currentPlayingVideoPosition
                if (currentPlayingVideoPosition != -1)
                    notifyItemChanged(currentPlayingVideoPosition, "un-select")
                val element = view.getTag(R.string.item_tag) as Feed
                val position = view.getTag(R.string.position_tag) as Int
                if (position != tempPosition) {
                    currentPlayingVideoPosition = position
                    notifyItemChanged(currentPlayingVideoPosition, "select")
                    onItemClicked.onFeatureContentClicked(element, position)
                } else {
                    currentPlayingVideoPosition = -1
                    notifyItemChanged(currentPlayingVideoPosition, "un-select")
                    onItemClicked.onFeatureContentClicked(element, position, true)
                }


            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val mInflater = LayoutInflater.from(parent.context)

        // Both branches inflate item_topic_video_2, and only the flag handed to the holder
        // differs, controlling its lock overlay.
        var featureViews: RecyclerView.ViewHolder = if (isFromHealthCenter) {
            val v = mInflater.inflate(R.layout.item_topic_video_2, parent, false)
            TopicVideoItemViewHolder(v, context, clickListener, isFromHealthCenter)
        } else {
            val v = mInflater.inflate(R.layout.item_topic_video_2, parent, false)
            TopicVideoItemViewHolder(v, context, clickListener, isFromHealthCenter)
        }
        return featureViews


    }


    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        // The base implementation forwards to the two-argument onBindViewHolder, so a full bind
        // runs first on every call, with or without payloads.
        super.onBindViewHolder(holder, position, payloads)
        val element = data[position]
        // Only the first payload is examined, and any string other than "select" unselects the
        // row.
        if (payloads.isEmpty() || payloads[0] !is String) {
            if (position == currentPlayingVideoPosition) {
                (holder as TopicVideoItemViewHolder).updateVideo(element, position, true)
            } else {
                (holder as TopicVideoItemViewHolder).updateVideo(element, position)
            }


        } else {

            if (payloads[0] as String == "select")
                (holder as TopicVideoItemViewHolder).updateSelection(true)
            else
                (holder as TopicVideoItemViewHolder).updateSelection(false)


        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val element = data[position]
        if (position == currentPlayingVideoPosition) {
            (holder as TopicVideoItemViewHolder).updateVideo(element, position, true)
        } else {
            (holder as TopicVideoItemViewHolder).updateVideo(element, position)
        }
    }

    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * return the current element
     * @param position: the position of the element
     * @return the Feed at the position, or null if there is none.
     */
    fun getItem(position: Int): Feed? {
        // Returns null for positions past the end, but a negative position still throws from the
        // list lookup.
        return if (position < data.size && data[position] is Feed) {
            data[position] as Feed
        } else null
    }

    /**
     * Marks the item at position as read and redraws its row.
     */
    fun updateReadItem(position: Int) {
        getItem(position)?.isRead = true
        // With no payload, the row fully rebinds, and updateVideo shows the watched marker.
        notifyItemChanged(position)
    }


    /**
     * reset is true only when the tapped row was already the playing one and its mark has just
     * been cleared.
     */
    interface OnItemClicked {
        fun onFeatureContentClicked(
            featureContentModel: Feed,
            position: Int,
            reset: Boolean = false
        )

        fun onSavedContentClicked(featureContentModel: Feed, position: Int)
    }


}
