package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHome.mainHomeAdapter

import android.content.Context
import android.content.res.Resources
import android.view.View
import android.widget.ImageView

import androidx.cardview.widget.CardView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners

import java.util.Random

import telteria.apps.nordelia.R
import telteria.apps.nordelia.utils.appUtils.GeneralUtils

import nordelia.telteria.net.service.store.models.Feed

class FeedImageHolder(view: View, clickListener: View.OnClickListener?, likeListener: View.OnClickListener?, canShare: Boolean)
    : FeedHolder(view, clickListener, likeListener, canShare) {

    private val DP = Resources.getSystem().getDisplayMetrics().density;
    var image: ImageView? = null
    var imageCard: CardView? = null

    init {
        findViews(itemView)
    }

    private fun findViews(itemView: View) {
        image = itemView.findViewById(R.id.image_articles)
    }

    override fun onBind(_context: Context, feedModel: Feed, screenType: Int, position: Int, userImage: String?) {

        super.onBind(itemView.context, feedModel, screenType, position, userImage)
        this._feedModel = feedModel
        this._screenType = screenType
        this._postion = position

        // Shared click listeners read these tags to learn which feed, position and screen the
        // tapped button belongs to.
        like?.setTag(R.string.item_tag,feedModel)
        like?.setTag(R.string.position_tag,position)
        like?.setTag(R.string.screen_tag,screenType)

        bookmark?.setTag(R.string.item_tag,feedModel)
        bookmark?.setTag(R.string.position_tag,position)
        bookmark?.setTag(R.string.screen_tag,screenType)

        share?.setTag(R.string.item_tag,feedModel)
        share?.setTag(R.string.position_tag,position)
        share?.setTag(R.string.screen_tag,screenType)

        moreOption?.setTag(R.string.item_tag,feedModel)
        moreOption?.setTag(R.string.position_tag,position)
        moreOption?.setTag(R.string.screen_tag,screenType)
      requestOptions.placeholder(R.drawable.image_place_holder_rectangle)
        requestOptions.error(R.drawable.image_place_holder_rectangle)

        // 24 dp becomes the side image padding and 4 dp the corner radius.
        val fromDpToPixels = GeneralUtils.DpToPx(itemView.context, 24f)
        val fromDpTo4Pixels = GeneralUtils.DpToPx(itemView.context, 4f)
        // Matching categories hide the feed info and show a padded image with rounded corners
        if (feedModel.categoryParentName?.contains("به") == true) {

            feed_info?.visibility = View.GONE

            image?.setPadding(fromDpToPixels.toInt(), 0, fromDpToPixels.toInt(), 0)
            requestOptions.transforms(CenterCrop(), RoundedCorners(fromDpTo4Pixels.toInt()))
        } else {
            feed_info?.visibility = View.VISIBLE
           // Holders are recycled, so the padding must be cleared here, or a view reused from a
           // matching category would keep its 24 dp side padding.
           image?.setPadding(0, 0, 0, 0)

        }

        if (feedModel.media!=null && feedModel.media?.images!=null && !feedModel.media?.images!!.isEmpty()) {
            Glide.with(itemView.context)
                .load(feedModel.media!!.images!![0].url)
                .apply(requestOptions)
                .into(image!!)
        } else {
            // Without a first image, the media URL is loaded instead, and with no media the null
            // model makes Glide show the error drawable set above.
            Glide.with(itemView.context)
                .load(if (feedModel.media != null) feedModel.media!!.url else null)
                .apply(requestOptions)
                .into(image!!)
        }
        // The "new" badge shows only for unread feeds.
        if(feedModel.isRead)
            txt_isNew?.visibility=View.GONE
        else
            txt_isNew?.visibility=View.VISIBLE

    }

    /**
     * Picks one element uniformly at random; an empty list throws IllegalArgumentException,
     * because nextInt(0) is not allowed.
     */
    fun getRandom(array: java.util.ArrayList<Int>): Int {
        return array[Random().nextInt(array.size)]

    }
}
