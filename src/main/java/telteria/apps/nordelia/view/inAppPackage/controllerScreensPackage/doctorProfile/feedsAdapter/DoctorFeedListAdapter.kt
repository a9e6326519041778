/*
 * Adapts a mutable list of rows for a RecyclerView: each Entity row is drawn as a plain, image or
 * video article cell according to its inner typeInt, and any other row as a progress footer.
 * Paging code calls addBottomProgress while a page loads and addData when it arrives, which drops
 * the marker before appending. Two listeners, shared by every holder, read the row's Entity and
 * position from view tags and pass bookmark, share, menu, open and like actions to feedInterface.
 */
package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.doctorProfile.feedsAdapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.internal.CheckableImageButton

import telteria.apps.nordelia.R
import telteria.apps.nordelia.utils.appUtils.GeneralUtils

import nordelia.telteria.net.service.store.models.Entity
import nordelia.telteria.net.service.store.models.Feed

/**
 * Rows are Entity objects plus the PROGRESS string marker and a "" placeholder. Entity rows choose
 * their cell through typeInt, which must match the Feed.TYPE_ constants.
 */
class DoctorFeedListAdapter(val items: ArrayList<Any>, val context: Context, val screenType: Int, val feedInterface: EntityInterface, val canShare: Boolean) : RecyclerView.Adapter<EntityHolder>() {

    /**
     * Returned by getItemViewType for every non-Entity row, such as the PROGRESS marker, and
     * mapped to the item_progress layout.
     */
    private val TYPE_FOOTER = 4
    private val PROGRESS = "PROGRESS"
    var doctorFeedListAdapter: DoctorFeedListAdapter? = null

    /**
     * Branches on the clicked view's id. Each branch needs the holder to have stored the row's
     * Entity under item_tag and its position under position_tag, and the bookmark branch also
     * needs screen_tag.
     */
    private val clickListener = View.OnClickListener {
        if (it.id == R.id.bookmark) {
            it.startAnimation(GeneralUtils.scaleAnimation(context))
            val entity = it.getTag(R.string.item_tag) as Entity
            val position = it.getTag(R.string.position_tag) as Int
            val screenType = it.getTag(R.string.screen_tag) as Int
            // An item that is not yet favored is added and a favored one is removed; either way
            // the row is then rebound so its icon is redrawn.
            if (!entity.entity!!.isFavoredByMe) {
                feedInterface.addToFavorites(entity.entity!!, position)
            } else {
                if (screenType == 1) {
                    feedInterface.deleteFromFavorites(entity.entity!!, position)
                } else {
                    feedInterface.deleteFromFavorites(entity.entity!!, position)
                }

            }
            notifyItemChanged(position)
        }
        if (it.id == R.id.share) {
            it.startAnimation(GeneralUtils.scaleAnimation(context))
            val entity = it.getTag(R.string.item_tag) as Entity
            val position = it.getTag(R.string.position_tag) as Int
            feedInterface.share(entity.entity!!, position)
        }

        if (it.id == R.id.more_option) {
            val entity = it.getTag(R.string.item_tag) as Entity
            val position = it.getTag(R.string.position_tag) as Int
            feedInterface.moreOption(entity.entity!!, position, it)
        }
        if (it.id == R.id.root) {
            val entity = it.getTag(R.string.item_tag) as Entity
            val position = it.getTag(R.string.position_tag) as Int
            feedInterface.onPostClicked(entity, position)
        }

    }

    /**
     * Flips the checked state first, so the new state picks the branch. Checking marks the item
     * liked and adds one to likesCount before calling likeVideo, while unchecking undoes both and
     * calls dislikeVideo; for example, 12 likes become 13, then 12 again.
     */
    private val likeListener = View.OnClickListener {
        if (it is CheckableImageButton) {
            it.setChecked(!it.isChecked())
            if (it.isChecked()) {
                it.startAnimation(GeneralUtils.scaleAnimation(context))
                val entity = it.getTag(R.string.item_tag) as Entity
                val position = it.getTag(R.string.position_tag) as Int
                val screenType = it.getTag(R.string.screen_tag) as Int
                entity.entity!!.likedByMe = true
                entity.entity!!.likesCount = entity.entity!!.likesCount + 1
                feedInterface.likeVideo(entity.entity!!, position)
                notifyItemChanged(position)
            } else {
                it.startAnimation(GeneralUtils.scaleAnimation(context))
                val entity = it.getTag(R.string.item_tag) as Entity
                val position = it.getTag(R.string.position_tag) as Int
                val screenType = it.getTag(R.string.screen_tag) as Int
                entity.entity!!.likedByMe = false
                entity.entity!!.likesCount = entity.entity!!.likesCount - 1
                feedInterface.dislikeVideo(entity.entity!!, position)
                notifyItemChanged(position)
            }
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Video cells always get false for sharing, whatever canShare is, and any type not matched
     * here falls back to cell_empty.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EntityHolder {
        val inflater = LayoutInflater.from(parent.context)
        if (viewType == Feed.TYPE_ARTICLE) {
            val v1 = inflater.inflate(R.layout.cell_articles_tips, parent, false)
            return EntityHolder(v1, clickListener, likeListener, canShare)
        } else if (viewType == Feed.TYPE_ARTICLE_IMAGE) {
            val v1 = inflater.inflate(R.layout.cell_articles, parent, false)
            return EntityImageHolder(v1, clickListener, likeListener, canShare)
        } else if (viewType == Feed.TYPE_ARTICLE_VIDEO) {
            val v1 = inflater.inflate(R.layout.cell_articles_videos, parent, false)
            return EntityVideoHolder(v1, clickListener, likeListener, false)
        } else if (viewType == Feed.TYPE_ARTICLE_NO_ITEM) {
            val v1 = inflater.inflate(R.layout.cell_not_item, parent, false)
            return EntityEmptyHolder(v1, clickListener, likeListener)
        } else if (viewType == TYPE_FOOTER) {
            val v1 = inflater.inflate(R.layout.item_progress, parent, false)
            return EntityEmptyHolder(v1, clickListener, likeListener)
        } else {
            val v1 = inflater.inflate(R.layout.cell_empty, parent, false)
            return EntityEmptyHolder(v1, clickListener, likeListener)
        }

    }

    /**
     * Appends the marker at most once, so repeated calls during one load show a single footer.
     */
    fun addBottomProgress() {
        if (!items.contains(PROGRESS)) {
            items.add(PROGRESS)
            notifyItemInserted(items.size - 1)
        }
    }

    fun removeBottomProgress() {
        if (items.contains(PROGRESS)) {
            items.remove(PROGRESS)
            // After removal the list is one shorter, so items.size is the marker's old index when
            // it was last: 6 rows with the marker at index 5 leave size 5.
            notifyItemRemoved(items.size)
        }

    }

    fun addData(data: ArrayList<Entity>) {
        // Dropping the footer first makes new rows follow the existing entities rather than the
        // marker.
        removeBottomProgress()
        items.addAll(data)
        // 10 existing rows plus 5 new ones give size 15, so the inserted range starts at 10 and
        // covers rows 10 to 14.
        notifyItemRangeInserted(items.size - data.size, data.size)
    }

    fun getItem(position: Int): Entity? {
        if (position < items.size) {
            if (items[position] is Entity) {
                return items[position] as Entity
            }
        }

        return null
    }

    override fun getItemViewType(position: Int): Int {
        if (items.size > 0) {
            // An Entity row's type is its inner typeInt as is, so that value must match one of the
            // cases in onCreateViewHolder.
            if (items[position] is Entity) {
                return (items[position] as Entity).entity!!.typeInt


            } else {
                return TYPE_FOOTER
            }

        } else {
            // Placeholder item so the "no items" cell can be shown
            items.add("")
            return Feed.TYPE_ARTICLE_NO_ITEM
        }
    }

    override fun onBindViewHolder(holder: EntityHolder, position: Int) {
        doctorFeedListAdapter = this@DoctorFeedListAdapter
        val viewType = if (items.size > 0) {
            getItemViewType(position)
        } else
            Feed.TYPE_ARTICLE_NO_ITEM
        // Only the three article types get data bound; footer and fallback cells keep their
        // inflated layout. Each holder is cast to the class that onCreateViewHolder built for the
        // same type.
        if (viewType == Feed.TYPE_ARTICLE) {
            holder.onBind(context, items[position] as Entity, screenType, position)
        } else if (viewType == Feed.TYPE_ARTICLE_IMAGE) {
            val img = holder as EntityImageHolder
            img.onBind(context, items[position] as Entity, screenType, position)
        } else if (viewType == Feed.TYPE_ARTICLE_VIDEO) {
            val img = holder as EntityVideoHolder
            img.onBind(context, items[position] as Entity, screenType, position)
        }


    }

}
