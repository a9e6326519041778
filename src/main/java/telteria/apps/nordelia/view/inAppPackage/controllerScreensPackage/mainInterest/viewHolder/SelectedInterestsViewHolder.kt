/*
 * Fills one selected-interest card, whose follow button switches between follow and unfollow
 * styles. The adapter passes one shared click listener, which init attaches to both the card and
 * the follow button. Each call to updateinterest resets the button style, the loading state, the
 * labels and the picture. It also writes item, position and interest-flag tags on both views for
 * the adapter's listener to read. Every visual property is set on each bind because the holder is
 * reused for other items.
 */
package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainInterest.viewHolder

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.wang.avi.AVLoadingIndicatorView

import telteria.apps.nordelia.R
import telteria.apps.nordelia.utils.CustomTextView

import nordelia.telteria.net.service.store.models.Category

class SelectedInterestsViewHolder(
    itemView: View, val context: Context,
    val onClickListener: (View.OnClickListener)
) : RecyclerView.ViewHolder(itemView) {
    private lateinit var interestPicture: ImageView
    private lateinit var interestName: CustomTextView
    private lateinit var container: RelativeLayout
    private lateinit var checkButton: View
    private lateinit var checkStatus: View
    private lateinit var progress: AVLoadingIndicatorView
    private lateinit var follow: TextView
    private lateinit var type: TextView

    private val requestOptions: RequestOptions = RequestOptions()

    init {
        interestPicture = itemView.findViewById(R.id.picture)
        interestName = itemView.findViewById(R.id.name)
        container = itemView.findViewById(R.id.card_holder)
        checkButton = itemView.findViewById(R.id.check_button)
        checkStatus = itemView.findViewById(R.id.check_status)
        progress = itemView.findViewById(R.id.pb_progress)
        follow = itemView.findViewById(R.id.btn_follow)
        type = itemView.findViewById(R.id.type)
        container.setOnClickListener(onClickListener)
        follow.setOnClickListener(onClickListener)
    }

    fun updateinterest(element: Category, position: Int) {
        // A checked item is already followed, so the button offers unfollow in the unselected
        // style; an unchecked item gets follow in the log-in gradient with white text.
        if (element.isChecked) {
            follow.text = context.getString(R.string.unfollow)
            follow.setTextColor(ContextCompat.getColor(context, R.color.titleColor4))
            follow.background =
                ContextCompat.getDrawable(context, R.drawable.gradient_unselected_background)
        } else {
            follow.text = context.getString(R.string.follow)
            follow.setTextColor(ContextCompat.getColor(context, R.color.white))
            follow.background =
                ContextCompat.getDrawable(context, R.drawable.gradient_log_in_background)
        }
        // Only the card's listener is removed while loading; the follow button keeps its listener
        // and can still be tapped. The else branch restores the card listener for recycled
        // holders.
        if (element.isLoading) {
            progress.visibility = View.VISIBLE
            container.setOnClickListener(null)
        } else {
            progress.visibility = View.GONE
            container.setOnClickListener(onClickListener)
        }
        interestName.text = element.title
        // The type label and the holder_tag flag both come from isInterest, so the text shown
        // matches the callback a tap will trigger.
        if (element.isInterest) {
            type.text = context.getString(R.string.Common_subject)
        } else {
            type.text = context.getString(R.string.Diseases)
        }
        container.setTag(R.string.item_tag, element)
        container.setTag(R.string.position_tag, position)
        container.setTag(R.string.holder_tag, element.isInterest)
        // The follow button needs its own copy of the tags, because the adapter's listener reads
        // them from whichever view was clicked, and here only btn_follow triggers a callback.
        follow.setTag(R.string.item_tag, element)
        follow.setTag(R.string.position_tag, position)
        follow.setTag(R.string.holder_tag, element.isInterest)

        requestOptions.placeholder(R.drawable.image_place_holder_rectangle)
        requestOptions.error(R.drawable.image_place_holder_rectangle)
        // Same picture priority as the diagnoses card: first image url, then first video
        // thumbnail, then the placeholder.
        if (element.media?.images?.isNotEmpty() == true) {
            Glide.with(context).load(element?.media!!.images!![0].url)
                .apply(requestOptions).into(interestPicture)
        } else if (element.media?.videos?.isNotEmpty() == true) {
            Glide.with(context).load(element?.media!!.videos!![0].thumbnailUrl)
                .apply(requestOptions).into(interestPicture)
        } else {
            // Cancels a pending Glide request left by this view's previous item before the
            // placeholder is set, so a late result can't overwrite it.
            Glide.with(context).clear(interestPicture)
            interestPicture.setImageResource(R.drawable.image_place_holder_rectangle)
        }
    }
}
