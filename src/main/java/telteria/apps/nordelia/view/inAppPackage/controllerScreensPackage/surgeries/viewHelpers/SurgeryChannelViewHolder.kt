/*
 * Binds one row of the surgeries list, filling a title, an optional count line and a picture
 * loaded with Glide. Two updateChannel overloads fill the row from either a SurgeryModel or a
 * ChannelModel. Each overload stores the bound item and its position as tags on the container,
 * whose click listener is attached once in init, and then picks an image source. The first image's
 * url is preferred, then the first video's thumbnail; with neither, Glide's load for the view is
 * cleared and the placeholder drawable is shown.
 */
package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.surgeries.viewHelpers

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

import telteria.apps.nordelia.R

import nordelia.telteria.net.service.store.models.ChannelModel
import nordelia.telteria.net.service.store.models.SurgeryModel

class SurgeryChannelViewHolder(
    itemView: View,
    val context: Context,
    onClickListener: View.OnClickListener,
    val screenType: Int
) : RecyclerView.ViewHolder(itemView) {
    private val container = itemView.findViewById(R.id.surgery_container) as View
    private val surgeryTextView = itemView.findViewById(R.id.surgeryTextView) as TextView
    private val countTextView = itemView.findViewById(R.id.countText) as TextView
    private val surgeryImage = itemView.findViewById(R.id.surgeryImage) as ImageView
    /**
     * Kept for the holder's lifetime and given the same placeholder and error drawables again on
     * every bind.
     */
    private val requestOptions = RequestOptions()

    init {
        this.container.setOnClickListener(onClickListener)
    }

    fun updateChannel(element: SurgeryModel, position: Int) {
        container.setTag(R.string.item_tag, element)
        container.setTag(R.string.position_tag, position)
        surgeryTextView .text = element.title

        requestOptions.placeholder(R.drawable.image_place_holder_rectangle)
        requestOptions.error(R.drawable.image_place_holder_rectangle)

        // For example, if images is empty and videos holds one entry, that video's thumbnailUrl is
        // loaded; if both are null or empty, the else branch shows the placeholder.
        when {
            element.media?.images != null && element.media?.images?.isEmpty() == false -> Glide.with(context)
                .load(element.media?.images!![0]?.url).apply(requestOptions).into(surgeryImage)
            element.media?.videos != null && element.media?.videos?.isEmpty() == false -> Glide.with(context)
                .load(element.media?.videos!![0]?.thumbnailUrl).apply(
                    requestOptions
                ).into(surgeryImage)
            else -> {
                // Clearing first cancels any load started for an earlier item in this recycled
                // view, so a late result cannot replace the placeholder.
                Glide.with(context).clear(surgeryImage)
                surgeryImage.setImageResource(R.drawable.image_place_holder_rectangle)
            }
        }
    }

    @SuppressLint("SetTextI18n")
    fun updateChannel(element: ChannelModel, position: Int) {
        container.setTag(R.string.item_tag, element)
        container.setTag(R.string.position_tag, position)
        surgeryTextView.isAllCaps = false
        // Produces text such as "(12 " plus the video string plus ")" from contentCount.media;
        // contentCount must be non-null here because of the !!.
        countTextView.text = "(" + element.contentCount!!.media + " " + context.getString(R.string.video) + ")"
        surgeryTextView .text = element.title

        requestOptions.placeholder(R.drawable.image_place_holder_rectangle)
        requestOptions.error(R.drawable.image_place_holder_rectangle)

        when {
            element.media?.images != null && element.media?.images?.isEmpty() == false -> Glide.with(context)
                .load(element.media?.images!![0]?.url).apply(requestOptions).into(surgeryImage)
            element.media?.videos != null && element.media?.videos?.isEmpty() == false -> Glide.with(context)
                .load(element.media?.videos!![0]?.thumbnailUrl).apply(
                    requestOptions
                ).into(surgeryImage)
            else -> {
                Glide.with(context).clear(surgeryImage)
                surgeryImage.setImageResource(R.drawable.image_place_holder_rectangle)
            }
        }
    }
}
