/*
 * Backs a RecyclerView feed whose list mixes Feed objects with non-Feed entries such as a
 * loading-marker string. getItemViewType uses a Feed's typeInt as the view type and treats every
 * other entry as the footer. onCreateViewHolder turns that type into a layout and holder, and
 * onBindViewHolder fills only the three article types. Paging calls addBottomProgress, then
 * addData, which drops the marker before appending. Row taps come back through two shared
 * listeners that read the Feed and position from view tags, update the adapter and report to
 * FeedInterface.
 */
package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHome.mainHomeAdapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.internal.CheckableImageButton

import telteria.apps.nordelia.R
import telteria.apps.nordelia.utils.appUtils.GeneralUtils
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHome.Interface.FeedInterface

import nordelia.telteria.net.service.store.models.Feed

/**
 * items is the caller's list, changed in place by the add and remove methods, each followed by the
 * matching notify call.
 */
class FeedListAdapter(
    val items: ArrayList<Any>,
    val context: Context,
    val screenType: Int,
    val feedInterface: FeedInterface,
    val canShare: Boolean,
    var userImage: String? = null
) : RecyclerView.Adapter<FeedHolder>() {

    /**
     * The Feed.TYPE_ values (0..3) and TYPE_FOOTER are compared directly against the viewType and
     * Feed.typeInt. Any view type outside 0..4 falls through to the cell_empty layout.
     */
    private val TYPE_FOOTER: Int = 4

    /**
     * Marker entry for the loading row; it is matched by equality, and addBottomProgress keeps at
     * most one in the list.
     */
    private val PROGRESS = "PROGRESS"

    /**
     * Set to this adapter at each bind, so it stays null until the first row is bound.
     */
    var feedListAdapter: FeedListAdapter? = null

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(p0: ViewGroup, viewType: Int): FeedHolder {
        val layoutInflater = LayoutInflater.from(p0.context)
        val holder: FeedHolder
        // Each article type gets both shared listeners; the video holder is built with sharing off
        // whatever canShare says.
        if (viewType == Feed.TYPE_ARTICLE) {
            val view = layoutInflater.inflate(R.layout.cell_articles_tips, p0, false)
            return FeedHolder(view, clickListener, likeListener, canShare)
        } else {
            if (viewType == Feed.TYPE_ARTICLE_IMAGE) {
                val view = layoutInflater.inflate(R.layout.cell_articles, p0, false)
                holder = FeedImageHolder(view, clickListener, likeListener, canShare)
            } else {
                if (viewType == Feed.TYPE_ARTICLE_VIDEO) {
                    val view = layoutInflater.inflate(R.layout.cell_articles_videos, p0, false)
                    holder = FeedVideoHolder(view, clickListener, likeListener, false)
                } else {
                    if (viewType == Feed.TYPE_ARTICLE_NO_ITEM) {
                        val view = layoutInflater.inflate(R.layout.cell_not_item, p0, false)
                        holder = FeedEmptyHolder(view, clickListener, likeListener)
                    } else {
                        // The footer and any unknown type reuse FeedEmptyHolder, which
                        // onBindViewHolder never binds.
                        if (viewType == TYPE_FOOTER) {
                            val view = layoutInflater.inflate(R.layout.item_progress, p0, false)
                            holder = FeedEmptyHolder(view, clickListener, likeListener)
                        } else {
                            val view = layoutInflater.inflate(R.layout.cell_empty, p0, false)
                            holder = FeedEmptyHolder(view, clickListener, likeListener)
                        }
                    }
                }
            }
        }
        return holder
    }

    fun addBottomProgress() {
        // Example: with 10 feeds the marker goes to index 10 and position 10 is reported as
        // inserted.
        if (!items.contains(PROGRESS)) {
            items.add(PROGRESS)
            notifyItemInserted(items.size - 1)
        }
    }

    /*
    * Remove the loading progress at the bottom
    * */
    fun removeBottomProgress() {
        if (items.contains(PROGRESS)) {
            items.remove(PROGRESS)
            // If the marker was last, the new size equals its old index: 11 entries become 10 and
            // position 10 is reported removed.
            notifyItemRemoved(items.size)
        }
    }

    /*
    * Add data
    * */
    fun addData(data: ArrayList<Feed>) {
        // Dropping the marker first makes new feeds start where it stood: 10 feeds plus the
        // marker, then 5 new feeds, gives notifyItemRangeInserted(10, 5).
        removeBottomProgress()
        val positionStart = items.size
        items.addAll(data)
        notifyItemRangeInserted(positionStart, data.size)
    }

    /*
* Get the Feed at position
* */
    fun getItem(position: Int): Feed? {
        var data: Feed? = null
        // Returns null for a position at or past the end and for non-Feed entries such as the
        // marker.
        if (position < items.size) {
            if (items[position] is Feed) data = items[position] as Feed
        }
        return data
    }

    override fun getItemId(position: Int): Long {
        return super.getItemId(position)
    }

    /**
     * A Feed supplies its own typeInt as the view type, so Feed.typeInt values must match the
     * Feed.TYPE_ constants. Any non-Feed entry, such as the PROGRESS marker or a placeholder string, is
     * shown as the footer.
     */
    override fun getItemViewType(position: Int): Int {
        return if (items.isNotEmpty()) {
            if (items[position] is Feed) {
                (items[position] as Feed).typeInt
            } else {
                TYPE_FOOTER
            }
        } else {
            // With an empty list this adds a placeholder entry, so the count becomes 1 and later
            // calls see a non-Feed entry, which maps to the footer type.
            items.add("")
            Feed.TYPE_ARTICLE_NO_ITEM
        }
    }

    override fun onBindViewHolder(p0: FeedHolder, position: Int) {
        feedListAdapter = this
        val feedType = if (items.isNotEmpty()) {
            getItemViewType(position)
        } else {
            Feed.TYPE_ARTICLE_NO_ITEM
        }
        // The casts rely on onCreateViewHolder having built the matching holder for the same type;
        // the user image comes from GeneralUtils on every bind, not from the userImage property.
        if (feedType == Feed.TYPE_ARTICLE) {
            p0.onBind(context, items[position] as Feed, screenType, position, userImage = GeneralUtils.getUserImage())
        } else {
            if (feedType == Feed.TYPE_ARTICLE_IMAGE) {
                val holder = p0 as FeedImageHolder
                holder.onBind(context, items[position] as Feed, screenType, position, userImage = GeneralUtils.getUserImage())
            } else {
                if (feedType == Feed.TYPE_ARTICLE_VIDEO) {
                    val holder = p0 as FeedVideoHolder
                    holder.onBind(context, items[position] as Feed, screenType, position, userImage = GeneralUtils.getUserImage())
                }
            }
        }
    }

    /**
     * it's for onClick Event
     */
    private val clickListener = object : View.OnClickListener {
        // Each branch expects the tapped view to carry a Feed under item_tag and an Int under
        // position_tag; a missing or wrong tag makes the cast throw.
        override fun onClick(v: View?) {
            if (v?.id == R.id.btn_save) {
                v.startAnimation(GeneralUtils.scaleAnimation(context))
                val feed = v.getTag(R.string.item_tag) as Feed
                val position = v.getTag(R.string.position_tag) as Int
                val type = v.getTag(R.string.screen_tag) as Int
                // Favorite state picks the call: not favored adds, favored deletes; the row is
                // then rebound at the tagged position.
                if (!feed.isFavoredByMe)
                    feedInterface.addToFavorites(feed, position)
                else {
                    if (type == 1)
                        feedInterface.deleteFromFavorites(feed, position)
                    else
                        feedInterface.deleteFromFavorites(feed, position)
                }
                notifyItemChanged(position)
            }
            if (v?.id == R.id.btn_share) {
                v.startAnimation(GeneralUtils.scaleAnimation(context))
                val feed = v.getTag(R.string.item_tag) as Feed
                val position = v.getTag(R.string.position_tag) as Int
                feedInterface.share(feed, position)
            }
            if (v?.id == R.id.moreOption) {
                val feed = v.getTag(R.string.item_tag) as Feed
                val position = v.getTag(R.string.position_tag) as Int
                feedInterface.moreOption(feed, position, v)
            }
            if (v?.id == R.id.root) {
                val feed = v.getTag(R.string.item_tag) as Feed
                val position = v.getTag(R.string.position_tag) as Int
                feedInterface.onPostClicked(feed, position)
            }
        }
    }
    /**
     * it's for like / dislike click events
     */
    private val likeListener = View.OnClickListener { v ->
        if (v is CheckableImageButton) {
            val buttonView = v as CheckableImageButton?
            buttonView!!.isChecked = !buttonView.isChecked
            // The checked state is flipped before it is read, so the new state picks like or
            // dislike. The Feed is changed locally first so the rebound row shows the new count at
            // once, e.g. 7 likes becomes 8 when checked and 7 again when unchecked.
            if (v.isChecked) {
                v.startAnimation(GeneralUtils.scaleAnimation(context))
                val feed = v.getTag(R.string.item_tag) as Feed
                val position = v.getTag(R.string.position_tag) as Int
                val screenType = v.getTag(R.string.screen_tag) as Int
                feed.likedByMe = true
                feed.likesCount = feed.likesCount + 1
                feedInterface.likeVideo(feed, position)
                notifyItemChanged(position)
            } else {
                v.startAnimation(GeneralUtils.scaleAnimation(context))
                val feed = v.getTag(R.string.item_tag) as Feed
                val position = v.getTag(R.string.position_tag) as Int
                val screenType = v.getTag(R.string.screen_tag) as Int
                feed.likedByMe = false
                feed.likesCount = feed.likesCount - 1
                feedInterface.dislikeVideo(feed, position)
                notifyItemChanged(position)
            }
        }
    }

    /*
    Remove at adapter
    * */
    fun removeAt(position: Int) {
        // Example: with 3 entries, removeAt(1) reports position 1 removed and rebinds from
        // position 1, so later rows get their new positions.
        items.removeAt(position)
        notifyItemRemoved(position)
        notifyItemRangeChanged(position, items.size)
        // When the last entry goes, an empty Feed is added and the whole list refreshed, so the
        // list is not left with zero entries.
        if (items.size <= 0) {
            items.add(Feed())
            notifyDataSetChanged()
        }
    }
}
