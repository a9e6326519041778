/*
 * Fills one card with a Category's title, type label, check state, loading state and picture. The
 * adapter creates the holder with a shared click listener, and init finds the child views once. On
 * every bind, updateDiagnose resets all visual state and writes the tags that the adapter's
 * listener reads when the card is tapped. The reset matters because holders are reused for other
 * items.
 */
package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainInterest.viewHolder

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

import telteria.apps.nordelia.R
import telteria.apps.nordelia.utils.CustomTextView

import nordelia.telteria.net.service.store.models.Category

class InterestDiagnosesViewHolder(
    itemView: View, val context: Context,
    val onClickListener: (View.OnClickListener)
) : RecyclerView.ViewHolder(itemView) {


    private lateinit var diagnosePicture: ImageView
    private lateinit var diagnoseName: CustomTextView
    private lateinit var container: RelativeLayout
    private lateinit var checkButton: View
    private lateinit var checkStatus: View
    private lateinit var progress: View
    private lateinit var seelctedView: View
    private lateinit var interestName: CustomTextView
    private lateinit var type: TextView

    /**
     * The same options object is reused for every bind of this holder; the placeholder and error
     * drawables are set on it again before each load.
     */
    val requestOptions: RequestOptions = RequestOptions()

    init {
        diagnosePicture = itemView.findViewById(R.id.picture)
        diagnoseName = itemView.findViewById(R.id.name)
        container = itemView.findViewById(R.id.card_holder)
        checkButton = itemView.findViewById(R.id.check_button)
        checkStatus = itemView.findViewById(R.id.check_status)
        progress = itemView.findViewById(R.id.pb_progress)
        seelctedView = itemView.findViewById(R.id.selectedlayout)
        interestName = itemView.findViewById(R.id.name)
        type = itemView.findViewById(R.id.type)
        // This attaches the listener right away, and updateDiagnose may later remove or restore it
        // depending on isLoading.
        container.setOnClickListener(onClickListener)
    }

    fun updateDiagnose(element: Category, position: Int) {
        // The check mark and the selection overlay both follow isChecked, though the loading
        // branch below can hide the check mark again.
        checkStatus.visibility = if (element.isChecked) View.VISIBLE else View.GONE
        seelctedView.visibility = if (element.isChecked) View.VISIBLE else View.GONE
        diagnoseName.text = element.title
        // While loading, the spinner shows, the check mark is hidden and the card stops taking
        // clicks. The else branch puts the listener back, because a recycled holder may still
        // carry the null listener from an earlier loading item.
        if (element.isLoading) {
            progress.visibility = View.VISIBLE
            checkStatus.visibility = View.GONE
            container.setOnClickListener(null)
        } else {
            progress.visibility = View.GONE
            container.setOnClickListener(onClickListener)
        }
        interestName.text = element.title
        // The label comes from isInterest, the same flag stored as holder_tag that picks the
        // adapter callback.
        if (element.isInterest) {
            type.text = context.getString(R.string.Common_subject)
        } else {
            type.text = context.getString(R.string.Diseases)
        }
        requestOptions.placeholder(R.drawable.image_place_holder_rectangle)
        requestOptions.error(R.drawable.image_place_holder_rectangle)
        // These tags are rewritten on every bind so a recycled card never reports the previous
        // item or position when tapped.
        container.setTag(R.string.item_tag, element)
        container.setTag(R.string.position_tag, position)
        container.setTag(R.string.holder_tag, element.isInterest)
        // Picture choice: the first image's url, else the first video's thumbnail, else the static
        // placeholder.
        if (element.media?.images?.isNotEmpty() == true) {
            Glide.with(context).load(element?.media!!.images!![0].url)
                .apply(requestOptions).into(diagnosePicture)
        } else if (element.media?.videos?.isNotEmpty() == true) {
            Glide.with(context).load(element?.media!!.videos!![0].thumbnailUrl)
                .apply(requestOptions).into(diagnosePicture)
        } else {
            // Clearing cancels any Glide load still pending on this recycled ImageView, so an old
            // image can't replace the placeholder.
            Glide.with(context).clear(diagnosePicture)
            diagnosePicture.setImageResource(R.drawable.image_place_holder_rectangle)
        }
    }
}
