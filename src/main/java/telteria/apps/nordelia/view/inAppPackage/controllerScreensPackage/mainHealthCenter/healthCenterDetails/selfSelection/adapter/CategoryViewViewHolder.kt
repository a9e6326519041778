/*
 * Fills one list row from a Feed: the title text, and an image taken from the feed's media. The
 * Feed and its position are stored as tags on the clickable container so the adapter's shared
 * listener can read them back on a tap.
 */
package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHealthCenter.healthCenterDetails.selfSelection.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

import telteria.apps.nordelia.R

import nordelia.telteria.net.service.store.models.Feed

class CategoryViewViewHolder(itemView: View, val context: Context, onClickListener: View.OnClickListener) :
    RecyclerView.ViewHolder(itemView) {

    private val container: View = itemView.findViewById(R.id.surgery_container)
    private val surgeryTextView: TextView = itemView.findViewById(R.id.surgeryTextView)
    private val countTextView: TextView = itemView.findViewById(R.id.countText)
    private val surgeryImage: ImageView = itemView.findViewById(R.id.surgeryImage)
    private var requestOptions: RequestOptions = RequestOptions()

    init {
        container.setOnClickListener(onClickListener)
    }

    fun updateChannel(element: Feed, position: Int) {
        // Tags are rewritten on every bind because holders are recycled; leaving the old tags
        // would report the previously shown item.
        container.setTag(R.string.item_tag, element)
        container.setTag(R.string.position_tag, position)
        surgeryTextView.isAllCaps = false
        surgeryTextView.text = element.title

        // Placeholder and error use the same drawable, so a pending load and a failed load both
        // show the rectangle.
        requestOptions.placeholder(R.drawable.image_place_holder_rectangle)
        requestOptions.error(R.drawable.image_place_holder_rectangle)

        // Prefer the first image; fall back to the first video's thumbnail
        if (element.media?.images != null && element.media?.images!!.isNotEmpty()) {
            Glide.with(context).load(element.media!!.images!![0].url)
                .apply(requestOptions).into(surgeryImage)
        } else if (element.media?.videos != null && element.media?.videos!!.isNotEmpty()) {
            Glide.with(context).load(element.media!!.videos!![0].thumbnailUrl)
                .apply(requestOptions).into(surgeryImage)
        } else {
            // Clearing cancels any load still running from an earlier bind of this recycled view,
            // so that image cannot replace the placeholder set next.
            Glide.with(context).clear(surgeryImage)
            surgeryImage.setImageResource(R.drawable.image_place_holder_rectangle)
        }
    }
}
