/*
 * Binds a Feed to a selectable row: check mark, title and picture, with the progress view hidden.
 * The listener given to the constructor is set once on the container in init, and each bind tags
 * that container with the Feed and its position, so one listener serves all rows. Pictures load
 * through Glide from the first image, else the first video thumbnail, else a placeholder.
 */
package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHealthCenter.healthCenterAdapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

import telteria.apps.nordelia.R
import telteria.apps.nordelia.utils.CustomTextView

import nordelia.telteria.net.service.store.models.Feed

class SubCategorySelfSelectViewHolder(itemView: View, val context: Context, val onClickListener: View.OnClickListener): RecyclerView.ViewHolder(itemView) {
    private val interestPicture: ImageView
    private val interestName: CustomTextView
    private val container: RelativeLayout
    private val checkButton: View
    private val checkStatus: View
    private val progress: View

    private val requestOptions: RequestOptions

    init {
        checkButton = itemView.findViewById(R.id.check_button)

        interestPicture = itemView.findViewById(R.id.picture)

        interestName = itemView.findViewById(R.id.name)

        //container of item
        container = itemView.findViewById(R.id.card_holder)

        requestOptions = RequestOptions()

        //progress bar
        progress = itemView.findViewById(R.id.pb_progress)

        //check or uncheck category
        checkStatus = itemView.findViewById(R.id.check_status)


        //check and uncheck a category
        container.setOnClickListener(onClickListener)
    }

    fun updateinterest(element: Feed, position: Int) {
        // A subscribed feed not flagged as unsubscribed is forced to checked; nothing here sets
        // isChecked back to false, and a null isChecked would throw on the next line.
        if(element.subscription!=null&&!element.isUnsubScribed)
            element.isChecked = true

        //to check if interest is selected or not
        checkStatus.visibility = if (element.isChecked!!) View.VISIBLE else View.INVISIBLE
        interestName.text = element.title


        //click loading
        progress.clearAnimation()
        // Hidden on every bind so a progress view shown on a recycled row does not carry over.
        progress.visibility = View.GONE

        // The tags replace those of any earlier item this recycled view held.
        container.setTag(R.string.item_tag, element)
        container.setTag(R.string.position_tag,  position)

        requestOptions.placeholder(R.drawable.image_place_holder_rectangle)
        requestOptions.error(R.drawable.image_place_holder_rectangle)
        //set interest image
        if(element.media != null && element.media ?.images != null && !element.media?.images?.isEmpty()!!)
            Glide.with(context)
                .load(element.media!!.images!![0].url).apply(requestOptions)
                .into(interestPicture)
        else if(element.media != null && element.media?.videos != null && !element.media?.videos!!.isEmpty())
            Glide.with(context)
                .load(element.media!!.videos!![0].thumbnailUrl).apply(requestOptions)
                .into(interestPicture)
        else {
            // Cancels any load still pending from an earlier bind so it cannot overwrite the
            // placeholder.
            Glide.with(context).clear(interestPicture)
            interestPicture.setImageResource(R.drawable.image_place_holder_rectangle)
        }
    }
}
