package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.doctorProfile

import android.content.Context
import android.content.res.Resources
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import carbon.widget.ViewPager
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.ogaclejapan.smarttablayout.SmartTabLayout
import telteria.apps.nordelia.R
import telteria.apps.nordelia.utils.CustomTextView
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHealthCenter.OnTopicDetailesInterface
import nordelia.telteria.net.service.store.models.Feed

open class DoctorChannelsHolder(view: View, clickListener: View.OnClickListener?, otdi: OnTopicDetailesInterface) : RecyclerView.ViewHolder(view) {

    private val OnTopicDetailesInterface: OnTopicDetailesInterface = otdi
    var channelsDescribtion: TextView? = null
    var channelsTitle: TextView? = null
    var recyclerView: RecyclerView? = null
    var seeAll: TextView? = null
    var mainCell: View? = null
    var image: ImageView? = null
    var videoCount: CustomTextView? = null
    var date: TextView? = null
    var isNew: View? = null
    var viewPagerTabv: SmartTabLayout? = null



    var topChannelViewPagerv: ViewPager? = null



    /**
     * Uses the system display density, not the item's own context, to turn dp into pixels.
     */
    private val DP = Resources.getSystem().displayMetrics.density
    private var requestOptions = RequestOptions()


    /**
     * Layouts without cellItem or txt_seeAll get null from findViewById, so the safe calls then
     * attach no listener.
     */
    init {

        findViews(itemView)
        mainCell?.setOnClickListener(clickListener)
        seeAll?.setOnClickListener(clickListener)


    }

    private fun findViews(itemView: View) {
        this.channelsTitle = itemView.findViewById(R.id.txt_channelsTitle)
        this.channelsDescribtion = itemView.findViewById(R.id.channelsDescribtion)
        this.mainCell = itemView.findViewById(R.id.cellItem)
        this.seeAll = itemView.findViewById(R.id.txt_seeAll)
        this.recyclerView = itemView.findViewById(R.id.recyclerview)
        this.image = itemView.findViewById(R.id.image_channels)
        this.videoCount = itemView.findViewById(R.id.txt_videoCount)
        this.date = itemView.findViewById(R.id.date)
        this.isNew = itemView.findViewById(R.id.isNew)


    }


    open fun onBind(_context: Context, channelsModel: Feed, postion: Int, feedListAdapter: doctorChannelsListAdapter, fragmentManager: FragmentManager, screenType : Int) {
        // The adapter's click listener reads this Feed back from the tag.
        mainCell?.setTag(R.string.item_tag , channelsModel)





        channelsTitle?.text = channelsModel?.title

        // Placeholder and error use the same drawable, so a failed load looks like a pending one.
        requestOptions.placeholder(R.drawable.image_place_holder_rectangle)
        requestOptions.error(R.drawable.image_place_holder_rectangle)
        // The corner radius is 6 dp in pixels, truncated by toInt; at density 2.0 that is 12 px.
        requestOptions = requestOptions.transforms(CenterCrop(), RoundedCorners(DP.times(6).toInt()))


        // The first image wins. The first video's thumbnail is used only when there are no images,
        // and with neither the placeholder is shown.
        if(channelsModel.media != null && channelsModel.media?.images != null && !channelsModel.media?.images!!.isEmpty()) {
            Glide.with(itemView.context)
                    .load(channelsModel.media!!.images!![0].url)
                    .apply(requestOptions)
                    .into(image!!)
        } else if(channelsModel.media != null && channelsModel.media?.videos != null && !channelsModel.media?.videos!!.isEmpty())  {
            Glide.with(itemView.context)
                    .load(channelsModel.media!!.videos!![0].thumbnailUrl)
                    .apply(requestOptions)
                    .into(image!!)

        } else {
            Glide.with(itemView.context).clear(image!!)
            image!!.setImageResource(R.drawable.image_place_holder_rectangle)
        }
        videoCount?.text = channelsModel.content_countCategory + " " +itemView.context.getString(R.string.video)
        date?.text = channelsModel.categoryHealthCenter?.title

        // INVISIBLE rather than GONE keeps the badge's space, so the row layout does not shift
        // with the unread count.
        if(channelsModel.total_unread_count != null && channelsModel.total_unread_count!!.toInt() > 0)
          isNew?.visibility = View.VISIBLE
        else
            isNew?.visibility = View.INVISIBLE





    }
}
