/*
 * Fills one list row from a Feed: image through Glide, title, a count line ending in the video
 * string, and a locked or unlocked marker. The root view holds the shared click listener and,
 * after each bind, the Feed and its position as tags, which is how the adapter's listener learns
 * what was tapped. isFromHealthCenter picks the parenthesised subtitle form and hides the lock
 * views.
 */
package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainStore.viewHelper

import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder

import telteria.apps.nordelia.TelteriaApplication
import telteria.apps.nordelia.R

import nordelia.telteria.net.service.store.models.Feed

class CategoryItemViewHolder(itemView: View, val context: Context, onClickListener: View.OnClickListener, val isFromHealthCenter:Boolean) :
    RecyclerView.ViewHolder(itemView) {

    /**
     * The !! requires every layout used with this holder to contain R.id.root.
     */
    private var container = itemView.findViewById<View>(R.id.root)!!.apply {
        setOnClickListener(onClickListener)
    }

    private var itemImage = itemView.findViewById<ImageView>(R.id.image_channels)
    private var txt_title : TextView? = itemView.findViewById<TextView>(R.id.image_title)
    private var txt_subTitle : TextView? = itemView.findViewById<TextView>(R.id.txt_subTitle)
    private var notPaidView : TextView? = itemView.findViewById<TextView>(R.id.subscribeNow)
    private var lockImg : ImageView? = itemView.findViewById<ImageView>(R.id.lockImg)

    private val dp = Resources.getSystem().getDisplayMetrics().density

    /**
     * Holders are recycled, so every field below is set on each bind, including the empty cases,
     * so that no value is left over from an earlier item.
     */
    fun updateDiagnose(element: Feed, position: Int) {
        container.setTag(R.string.item_tag, element)
        container.setTag(R.string.position_tag, position)

        if (element.image != null) {
            Glide.with(context)
                .load(element.image)
                .into(itemImage!!)
        } else {
            // Clearing the Glide request keeps an earlier load for this recycled view from landing
            // after the image is reset.
            Glide.with(context).clear(itemImage!!)
            itemImage?.setImageDrawable(null)
        }

        if (element.title != null) {
            txt_title?.text = element.title
        } else {
            txt_title?.text = ""
        }
        // A String count is used as is: "12" gives "12 " plus the video string, or "(12 …)" for
        // health center rows. Otherwise contentCount.media is used, and a null there leaves only
        // the space and the word.
        if (element.contentCountValue is String) {
            if (isFromHealthCenter) {
                txt_subTitle?.text =
                    "(" + (element.contentCountValue.toString()) + " "+context.getString(R.string.video)+")"
            } else {
                txt_subTitle?.text =
                    (element.contentCountValue.toString()) + " "+context.getString(R.string.video)
            }
        } else {
            if (isFromHealthCenter) {
                txt_subTitle?.text =
                    "(" + (element.contentCount?.media?.toString().orEmpty()) + " "+context.getString(R.string.video)+")"
            } else {
                txt_subTitle?.text =
                    (element.contentCount?.media?.toString().orEmpty()) + " "+context.getString(R.string.video)
            }
        }
        if (isFromHealthCenter) {
            lockImg?.visibility = View.GONE
            notPaidView?.visibility = View.GONE
        }
        // Health center rows always get the unlocked icon and text, even though those views were
        // just hidden.
        if (TelteriaApplication.isPaid || isFromHealthCenter) {
            lockImg?.setImageResource(R.drawable.ic_lock_open_24px)
            notPaidView?.text = context.getString(R.string.Unlocked)
        } else {
            lockImg?.setImageResource(R.drawable.ic_lock_24px)
            notPaidView?.text = context.getString(R.string.Locked)
        }
    }
}
