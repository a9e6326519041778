package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHome.mainHomeAdapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners

import telteria.apps.nordelia.R
import telteria.apps.nordelia.utils.appUtils.GeneralUtils

import nordelia.telteria.net.service.store.models.Feed

/**
 * Feed row for video posts. The share control is hidden for every row of this type, whatever
 * canShare was.
 */
class FeedVideoHolder :FeedHolder {

    var image: ImageView? = null
    var duration: TextView? = null


    var imageCard: CardView? = null


    var imageView: ConstraintLayout? = null

    constructor(view: View, clickListener: View.OnClickListener?, likeListener: View.OnClickListener?, canShare: Boolean) : super(view, clickListener, likeListener, canShare) {
        findViews(itemView)
    }

    private fun findViews(itemView: View) {
        this.image = itemView.findViewById(R.id.image_articles)
        this.duration = itemView.findViewById(R.id.txt_durion)
        this.imageView = itemView.findViewById(R.id.image_View)

        share?.visibility = View.GONE

    }

    override fun onBind(_context: Context, feedModel: Feed, screenType: Int, position: Int, userImage: String?) {
        super.onBind(_context, feedModel, screenType, position, userImage)
        _feedModel = feedModel
        _screenType = screenType
        _postion = position

        // Shared listeners read the feed, position and screen from these tags. They are rewritten
        // on every bind because recycled holders get a new item.
        like?.setTag(R.string.item_tag, feedModel)
        like?.setTag(R.string.position_tag, position)
        like?.setTag(R.string.screen_tag, screenType)
        bookmark?.setTag(R.string.item_tag, feedModel)
        bookmark?.setTag(R.string.position_tag, position)
        bookmark?.setTag(R.string.screen_tag, screenType)
        share?.setTag(R.string.item_tag, feedModel)
        share?.setTag(R.string.position_tag, position)
        share?.setTag(R.string.screen_tag, screenType)
        moreOption?.setTag(R.string.item_tag, feedModel)
        moreOption?.setTag(R.string.position_tag, position)
        moreOption?.setTag(R.string.screen_tag, screenType)
        // The same placeholder shows while loading and after a failed load.
        requestOptions.placeholder(R.drawable.image_place_holder_rectangle)
        requestOptions.error(R.drawable.image_place_holder_rectangle)


        val padding = GeneralUtils.DpToPx(itemView.context, 24F)
        val corner = GeneralUtils.DpToPx(itemView.context, 4F)
        // Matching categories show a padded, rounded thumbnail without the feed info row
        if (feedModel.categoryParentName?.contains("\u0628\u0647") == true) {

            feed_info?.visibility = View.GONE
            imageView?.setPadding(padding.toInt(), 0,
                    padding.toInt(), 0)
            requestOptions.transforms(CenterCrop(),
                    RoundedCorners(corner.toInt()))

        } else {

            feed_info?.visibility = View.VISIBLE
            imageView?.setPadding(0, 0,
                    0, 0)
        }
        // The first video's thumbnail and duration win. The first video must carry a
        // videoDuration, or the !! throws. Otherwise the media-level thumbnail is used.
        if(!feedModel.media?.videos.isNullOrEmpty()){
            Glide.with(itemView.context)
                    .load(feedModel.media?.videos!![0].thumbnailUrl)
                    .apply(requestOptions)
                    .into(image!!)


            duration?.text = GeneralUtils.calculateTime(feedModel.media!!.videos!![0].videoDuration!!.toLong())

        } else {
            Glide.with(itemView.context)
                    .load(feedModel.media?.thumbnailUrl)
                    .apply(requestOptions)
                    .into(image!!)
            // Without a media-level duration the text view is cleared.
            if (feedModel.media?.videoDuration != null) {
                duration?.text = GeneralUtils.calculateTime(feedModel.media?.videoDuration!!.toLong())
            } else {
                duration?.text = ""
            }
        }

        // Only unread posts show the "new" badge.
        if (feedModel.isRead) {
            this.txt_isNew?.visibility = View.GONE

        } else {
            this.txt_isNew?.visibility = View.VISIBLE

        }
    }


}
