/*
 * Holds one category card and fills it from a Feed on each bind. Binding sets the checked marker,
 * the title, and the click tags the adapter's listener reads back, and it hides the progress view.
 * It then loads a picture with Glide into the image view, using a per-holder RequestOptions that
 * supplies the placeholder.
 */
package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHealthCenter.healthCenterAdapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

import telteria.apps.nordelia.R
import telteria.apps.nordelia.utils.CustomTextView

import nordelia.telteria.net.service.store.models.Feed

class SelectedCategoryViewHolder(itemView: View, val context: Context,
                                 val onClickListener: View.OnClickListener) : androidx.recyclerview.widget.RecyclerView.ViewHolder(itemView) {

    private var interestPicture: ImageView = itemView.findViewById(R.id.picture)
    private var interestName: CustomTextView = itemView.findViewById(R.id.name)
    private var container: RelativeLayout = itemView.findViewById(R.id.card_holder)
    private var checkButton: View = itemView.findViewById(R.id.check_button)
    private var checkStatus: View = itemView.findViewById(R.id.check_status)
    private var progress: View = itemView.findViewById(R.id.pb_progress)
    /**
     * This RequestOptions is reused across binds, and the placeholder and error drawables are set
     * on it again each time.
     */
    private val requestOptions = RequestOptions()
     init {
        container.setOnClickListener(onClickListener)
    }

    fun updateinterest(element: Feed, position: Int) {
            // A feed that has a subscription and is not unsubscribed is forced to checked. This
            // line never clears the flag, so a previous true stays. isUnsubScribed must be
            // non-null whenever subscription is set.
            if (element.subscription != null &&!element.isUnsubScribed!!)
                element.isChecked = true
            container.setOnClickListener(onClickListener)
            // isChecked must be non-null by this point, or the force-unwrap throws.
            checkStatus.visibility = if (element.isChecked!!) View.VISIBLE else View.INVISIBLE
            interestName.text = element.title
            // Any running animation is stopped and the progress view is hidden on every bind, so a
            // recycled holder never shows a leftover spinner.
            progress.clearAnimation()
            progress.visibility = View.GONE
            // These two tags are the only link between a tap and its data. The adapter's click
            // listener casts them back to Feed and Int.
            container.setTag(R.string.item_tag, element)
            container.setTag(R.string.position_tag, position)
            requestOptions.placeholder(R.drawable.image_place_holder_rectangle).error(R.drawable.image_place_holder_rectangle)
            // Prefer the first image; fall back to the first video's thumbnail
            if (element.media != null && element.media?.images != null && element.media?.images!!.isNotEmpty()) {
                Glide.with(context).load(element.media?.images!![0].url).apply(requestOptions).into(interestPicture)
            }
            else if (element.media != null && element.media?.videos != null &&
                    element.media?.videos!!.isNotEmpty())
            Glide.with(context).load(element.media?.videos!![0].thumbnailUrl).apply(requestOptions).into(interestPicture)
            else {
                // Clearing cancels any Glide request still pending from a previous bind of this
                // recycled view, so a late image cannot replace the placeholder.
                Glide.with(context).clear(interestPicture)
                interestPicture.setImageResource(R.drawable.image_place_holder_rectangle)
            }
    }
}
