/*
 * Feeds a RecyclerView of related posts from a list of Feed items, with each row inflated from
 * item_related_post into a RelatedPostsViewHolder. On bind, each holder gets the current
 * selectedPosition along with its item and position. All holders share one click listener that
 * routes root-view clicks to the OnPostItemClicked callback.
 */
package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.posts.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import java.util.ArrayList

import telteria.apps.nordelia.R
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.posts.OnPostItemClicked
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.posts.RelatedPostsViewHolder

import nordelia.telteria.net.service.store.models.Feed

class RelatedPostsAdapter(
    val context: Context,
    val data: ArrayList<Feed>,
    onItemClicked: OnPostItemClicked,
    var selectedPosition: Int
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Every holder shares this listener. It reads the Feed and its Int position back from tags on
     * the clicked root view, so whatever sets those tags must store exactly those types under
     * R.string.item_tag and R.string.position_tag, or the casts throw.
     */
    private val clickListener = View.OnClickListener { view ->
        when (view.id) {
            R.id.root -> {
                val item = view.getTag(R.string.item_tag) as Feed
                val position = view.getTag(R.string.position_tag) as Int
                onItemClicked.onPostClicked(item, position)
            }
        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return RelatedPostsViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_related_post,
                parent, false
            ), context, clickListener
        )
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val feed = data[position]
        (holder as RelatedPostsViewHolder).updatePost(selectedPosition, feed, position)
    }
}
