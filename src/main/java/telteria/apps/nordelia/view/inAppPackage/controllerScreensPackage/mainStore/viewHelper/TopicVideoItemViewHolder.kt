/*
 * Binds one Feed video row in a RecyclerView, showing the thumbnail and duration, title,
 * description, watched marker, favorite state, a lock overlay and a playing overlay. The
 * constructor looks up the child views once and attaches the shared click listener to the row
 * root, the lock view and the save icon. updateVideo does a full bind and stores the Feed and its
 * position as tags, which the listener reads back. updateSelection only switches the playing
 * overlay. While a row is shown as selected, its click listeners are removed.
 */
package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainStore.viewHelper

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import telteria.apps.nordelia.TelteriaApplication
import telteria.apps.nordelia.R
import telteria.apps.nordelia.utils.CustomTextView
import telteria.apps.nordelia.utils.appUtils.GeneralUtils

import nordelia.telteria.net.service.store.models.Feed

/**
 * isFromHealthCenter suppresses the lock overlay for unpaid users. onClickListener is shared by
 * all rows, which are told apart by view id and tags.
 */
class TopicVideoItemViewHolder(
    itemView: View,
    val context: Context,
    val onClickListener: View.OnClickListener,
    isFromHealthCenter: Boolean
) : RecyclerView.ViewHolder(itemView) {

    private var isSelected = false
    var isFromHealthCenter = false
    private lateinit var container: View
    /**
     * Each view is null when the layout lacks its id. save, notPaidView, isWatch, addToFav and
     * isNewTex are null-checked on use. txt_title and txt_subTitle are dereferenced with !!, and
     * playingIcon is too whenever selectedVideoView exists.
     */
    private var itemImage: ImageView? = null
    private var playingIcon: ImageView? = null
    private var selectedVideoView: RelativeLayout? = null
    private var txt_title: TextView? = null
    private var txt_subTitle: TextView? = null
    private var notPaidView: View? = null
    private var save: ImageView? = null
    private var isWatch: View? = null
    private var addToFav: TextView? = null
    private var duraiton: CustomTextView? = null
    private var isNewTex: TextView? = null


    init {
        this.isFromHealthCenter = isFromHealthCenter
        container = itemView.findViewById(R.id.root)
        itemImage = itemView.findViewById(R.id.video_thumbnail)
        playingIcon = itemView.findViewById(R.id.playingIcon)
        selectedVideoView = itemView.findViewById(R.id.selectedVideoView)
        txt_title = itemView.findViewById(R.id.title_text)
        txt_subTitle = itemView.findViewById(R.id.content_sub_title)
        notPaidView = itemView.findViewById(R.id.locklayout)
        save = itemView.findViewById(R.id.save)
        isWatch = itemView.findViewById(R.id.isWatch)
        addToFav = itemView.findViewById(R.id.addToFav)
        duraiton = itemView.findViewById(R.id.txt_durion)
        isNewTex = itemView.findViewById(R.id.watchText)


        container.setOnClickListener(onClickListener)
        // In the adapter's listener, a tap on the lock view matches neither the save id nor the
        // root id, so it triggers no callback.
        if (notPaidView != null) notPaidView!!.setOnClickListener(onClickListener)
        if (save != null) save!!.setOnClickListener(onClickListener)
    }

    /**
     * This is a partial rebind for the adapter's select and un-select payloads. It changes only
     * the overlay and the listeners and leaves text and images as last bound. It does nothing when
     * the layout has no selectedVideoView.
     */
    fun updateSelection(isSelectedVideo: Boolean) {
        this.isSelected = isSelectedVideo
        if (selectedVideoView != null) {
            if (isSelected) {
                selectedVideoView!!.visibility = View.VISIBLE
                playingIcon!!.visibility = View.VISIBLE
                container.setOnClickListener(null)
                if (notPaidView != null) notPaidView!!.setOnClickListener(null)
                if (save != null) save!!.setOnClickListener(null)


            } else {
                selectedVideoView!!.visibility = View.GONE
                playingIcon!!.visibility = View.GONE
                container.setOnClickListener(onClickListener)
                if (notPaidView != null) notPaidView!!.setOnClickListener(onClickListener)
                if (save != null) save!!.setOnClickListener(onClickListener)
            }
        }
    }

    fun updateVideo(element: Feed, position: Int, isSelectedVideo: Boolean = false) {
        // Tags must be rewritten on each bind because holders are recycled across positions, and
        // the adapter's listener trusts them to identify the tapped Feed and position.
        container.setTag(R.string.item_tag, element)
        container.setTag(R.string.position_tag, position)
        if (save != null) save!!.setTag(R.string.item_tag, element)
        if (save != null) save!!.setTag(R.string.position_tag, position)

        this.isSelected = isSelectedVideo
        // Clear the previous item's thumbnail and duration before binding this one.
        itemImage?.let { Glide.with(context).clear(it) }
        duraiton?.text = ""
        // Any failure here, such as null media, an empty videos list or a null duration, is caught
        // and printed, leaving the cleared thumbnail and empty duration. If only the duration
        // fails, the thumbnail load has already started.
        try {
            Glide.with(context)
                .load(element.media!!.videos!![0].thumbnailUrl)
                .into(itemImage!!)
            duraiton!!.text =
                GeneralUtils.calculateTime(element.media!!.videos!![0].videoDuration!!.toLong())
        } catch (e: Exception) {
            e.printStackTrace()
        }
        if (element.title != null)
            txt_title!!.text = element.title
        else txt_title!!.text = ""
        // This repeats updateSelection so that a full bind also resets the selection state left on
        // a recycled holder.
        if (selectedVideoView != null) {
            if (isSelected) {
                selectedVideoView!!.visibility = View.VISIBLE
                playingIcon!!.visibility = View.VISIBLE
                container.setOnClickListener(null)
                if (notPaidView != null) notPaidView!!.setOnClickListener(null)
                if (save != null) save!!.setOnClickListener(null)


            } else {
                selectedVideoView!!.visibility = View.GONE
                playingIcon!!.visibility = View.GONE
                container.setOnClickListener(onClickListener)
                if (notPaidView != null) notPaidView!!.setOnClickListener(onClickListener)
                if (save != null) save!!.setOnClickListener(onClickListener)

            }
        }


        if (element.isRead) {
            if (isWatch != null) isWatch!!.visibility = View.VISIBLE
            // INVISIBLE, unlike GONE, keeps the label's space in the layout.
            if (isNewTex != null) isNewTex!!.visibility = View.INVISIBLE


        } else {
            if (isNewTex != null) isNewTex!!.visibility = View.VISIBLE
            if (isWatch != null) isWatch!!.visibility = View.GONE
        }

        if (element.isFavoredByMe) {
            if (save != null) save!!.setImageResource(R.drawable.ic_saved)
            if (addToFav != null)
                addToFav!!.text = context.getString(R.string.remove_from_fav)
        } else {
            if (save != null) save!!.setImageResource(R.drawable.ic_save)
            if (addToFav != null)
                addToFav!!.text = context.getString(R.string.add_to_favorite)
        }
        if (element.description != null)
            txt_subTitle!!.text = element.description
        else txt_subTitle!!.text = ""


        // The lock overlay shows only when the app-wide isPaid flag is false and the row is not
        // from the health center. In that case the save and favorite controls are hidden;
        // otherwise the reverse applies.
        if (!TelteriaApplication.isPaid && !isFromHealthCenter) {
            if (notPaidView != null) notPaidView!!.visibility = View.VISIBLE
            if (save != null) save!!.visibility = View.GONE
            if (addToFav != null) addToFav!!.visibility = View.GONE
        } else {
            if (notPaidView != null) notPaidView!!.visibility = View.GONE
            if (save != null) save!!.visibility = View.VISIBLE
            if (addToFav != null) addToFav!!.visibility = View.VISIBLE
        }


    }


}
