/*
 * Sizes and fills one channel card in a RecyclerView list. The init block looks up the child
 * views, sets the card to the screen width less a 20dp margin and a fixed 165dp height, and
 * attaches the click listener passed in from ChannelsRecyclerAdapter to the root view. onBind,
 * called from the adapter's onBindViewHolder, stores the model and its position as tags on that
 * root view, sets the title and description, and loads the image with Glide. The click listener
 * reads those same tags back, so a recycled holder always reports the item it currently shows.
 */
package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainStore.viewRecyclerHelper

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.util.DisplayMetrics
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import telteria.apps.nordelia.R
import telteria.apps.nordelia.utils.appUtils.GeneralUtils

import nordelia.telteria.net.service.store.models.ChannelModel

/**
 * Implementation class for [StoreChannelHolder] that manage inflated layout and binding stored
 * [ChannelModel] with it
 *
 */
open class StoreChannelHolder(view: View,clickListener:View.OnClickListener?):RecyclerView.ViewHolder(view) {

    private var root: View? = null
    private var channelsTitle: TextView? = null
    private var channelsSubTitle: TextView? = null
    private var mainCell: LinearLayout? = null
    private  var image: ImageView?=null
    /**
     * Density comes from the system resources, not from the view's context; on a density of 3.0
     * the card height below works out to 165 * 3.0 = 495 pixels.
     */
    private val dp: Float = Resources.getSystem().displayMetrics.density

    init {
        // findViews must run before the listener is attached, otherwise root is still null and the
        // safe call silently attaches nothing.
        findViews(itemView)
        // item width is the screen width minus a 20dp margin
        val metrics = DisplayMetrics()
        (view.context as Activity).windowManager.defaultDisplay.getMetrics(metrics)
        // Casting the context to Activity means the RecyclerView must be inflated with an Activity
        // context; any other Context throws ClassCastException here.
        val width = metrics.widthPixels.toFloat()-GeneralUtils.DpToPx(view.context, 20f)
        itemView.layoutParams.width = width.toInt()
        itemView.layoutParams.height = (165 * dp).toInt()
        root?.setOnClickListener(clickListener)

    }

    private fun findViews(itemView: View) {
        root = itemView.findViewById(R.id.root)
        channelsTitle=itemView.findViewById(R.id.txt_title)
        channelsSubTitle=itemView.findViewById(R.id.txt_subTitle)
        mainCell=itemView.findViewById(R.id.linear_content)
        image=itemView.findViewById(R.id.image_channels)

    }

    fun onBind(_context: Context, channelsModel: ChannelModel, position: Int): Unit? {

        // These tags use the same keys the adapter's click listener reads, and they are rewritten
        // on every bind so the position stays current after recycling.
        root?.setTag(R.string.item_tag, channelsModel)
        root?.setTag(R.string.position_tag, position)

        channelsTitle?.setText(channelsModel.title)
        channelsSubTitle?.setText(channelsModel.description)

        image.let {
            Glide.with(it!!).load(channelsModel.image).into(it)
        }

        // The return value is the result of this last setTag call, and it is null when mainCell
        // was not found.
        return mainCell?.setTag(R.string.item_tag,channelsModel)
    }
}
