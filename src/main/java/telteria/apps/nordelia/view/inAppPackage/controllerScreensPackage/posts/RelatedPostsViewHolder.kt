package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.posts

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

import telteria.apps.nordelia.R

import nordelia.telteria.net.service.store.models.Feed

/**
 * One shared listener serves every row. It reads the item and position back from the container's
 * tags.
 */
class RelatedPostsViewHolder(itemView: View, val context: Context, onClickListener: View.OnClickListener) :
    RecyclerView.ViewHolder(itemView) {

    private val container: View = itemView.findViewById(R.id.root)
    private val playButton: ImageView = itemView.findViewById(R.id.play_button)
    private val postImage: ImageView = itemView.findViewById(R.id.post_image)
    private val borderView: ImageView = itemView.findViewById(R.id.borderView)
    private val notSelectedBorder: ImageView = itemView.findViewById(R.id.notSelectedBorder)
    private val newText: TextView = itemView.findViewById(R.id.newText)

    private val requestOptions = RequestOptions()

    init {
        container.setOnClickListener(onClickListener)
    }

    fun updatePost(adapterSelectedPosition: Int?, element: Feed, position : Int) {

        // Tags are rewritten on every bind, so a recycled row reports its current item rather than
        // the one it showed before.
        container.setTag(R.string.item_tag, element)
        container.setTag(R.string.position_tag,position)

        requestOptions.placeholder(R.drawable.image_place_holder_rectangle)
        requestOptions.error(R.drawable.image_place_holder_rectangle)
        // An image takes priority. A video thumbnail is used only when there are no images. Only
        // the first entry of either list is loaded.
        if (element.media != null && element.media?.images != null && !element.media?.images?.isEmpty()!!) {
            Glide.with(context).load(element.media!!.images!![0].url).apply(requestOptions).into(postImage)
        } else if (element.media != null && element.media?.videos != null && !element.media?.videos?.isEmpty()!!) {
            Glide.with(context).load(element.media!!.videos!![0].thumbnailUrl).apply(requestOptions).into(postImage)
        } else {
            Glide.with(context).clear(postImage)
            postImage.setImageResource(R.drawable.image_place_holder_rectangle)
        }
        playButton.visibility = View.VISIBLE

        if (!element.isRead) {
            newText.visibility = View.VISIBLE
        } else newText.visibility = View.GONE

        // On the selected row the new label is hidden even if the post is unread, so selection
        // overrides read state.
        if (adapterSelectedPosition != null && adapterSelectedPosition == position) {
            borderView.visibility = View.VISIBLE
            notSelectedBorder.visibility = View.GONE
            newText.visibility = View.GONE
        } else {
            borderView.visibility = View.GONE
            notSelectedBorder.visibility = View.VISIBLE
        }
    }
}
