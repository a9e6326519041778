/*
 * A RecyclerView view holder for feed entries. The constructor looks up each child view by id and
 * sets the share button's visibility from canShare. Like taps go to likeListener, while bookmark,
 * share, root and more-option taps go to clickListener. onBind fills the views from an Entity and
 * tags the clickable views with that entity and its position, so the shared listeners can tell
 * which row was tapped. Broadcast entries hide the interaction controls, and other entries show
 * counts, read state, like state and bookmark state.
 */
package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.doctorProfile.feedsAdapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.android.material.internal.CheckableImageButton
import telteria.apps.nordelia.R
import telteria.apps.nordelia.utils.appUtils.CustomTimeUtils
import telteria.apps.nordelia.utils.appUtils.HtmlUtil
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHealthCenter.healthCenterDetails.AlsoFromYourDoctorFragment
import nordelia.telteria.net.service.store.models.Entity

/**
 * canShare is read twice: once at construction, and again on every non-broadcast bind, where it
 * restores the share button after a broadcast bind has hidden it.
 */
open class EntityHolder(
    view: View,
    clickListener: View.OnClickListener?,
    likeListener: View.OnClickListener?,
    val canShare: Boolean) :
    RecyclerView.ViewHolder(view) {

    var screenType: Int? = null
    var postion: Int? = null
    var doctorImage: ImageView? = null
    var doctorName: TextView? = null
    var title: TextView? = null
    var date: TextView? = null
    var share: ImageView? = null
    var viewNo: TextView? = null
    var like: CheckableImageButton? = null
    var likeNO: TextView? = null
    var bookmark: ImageView? = null
    var tipsView: LinearLayout? = null
    var doctorView: LinearLayout? = null
    var moreOption: View? = null
    var dateTextView: TextView? = null
    var categoryName: TextView? = null
    var txtDescription: TextView? = null
    var isNew: TextView? = null
    var feed_info: View? = null
    var rootView: View? = null

    /**
     * findViews must run before the listeners are attached. Ids missing from the layout leave
     * their fields null, and the safe calls then skip those listeners.
     */
    init {
        findViews(itemView)
        like?.setOnClickListener(likeListener)
        bookmark?.setOnClickListener(clickListener)
        share?.setOnClickListener(clickListener)
        rootView?.setOnClickListener(clickListener)
        moreOption?.setOnClickListener(clickListener)
    }

    /**
     * Missing ids are tolerated here, except that onBind unwraps doctorImage with !!, and title as
     * well on the tips path, so those views must exist in the layout.
     */
    private fun findViews(view: View?) {
        doctorImage = view?.findViewById(R.id.doctor_img)
        doctorName = view?.findViewById(R.id.name)
        title = view?.findViewById(R.id.txt_tips)
        date = view?.findViewById(R.id.txt_date)
        viewNo = view?.findViewById(R.id.view_num)
        like = view?.findViewById(R.id.imb_like)
        share = view?.findViewById(R.id.share)
        bookmark = view?.findViewById(R.id.bookmark)
        likeNO = view?.findViewById(R.id.like_num)
        tipsView = view?.findViewById(R.id.tips_info)
        doctorView = view?.findViewById(R.id.doctor_view)
        moreOption = view?.findViewById(R.id.more_option)
        dateTextView = view?.findViewById(R.id.txt_released_date)
        categoryName = view?.findViewById(R.id.category_name)
        txtDescription = view?.findViewById(R.id.txt_description)
        isNew = view?.findViewById(R.id.isNew)
        feed_info = view?.findViewById(R.id.feed_info)
        rootView = view?.findViewById(R.id.root)
        viewNo?.visibility = View.VISIBLE
        if (canShare){
            share?.visibility = View.VISIBLE
        }else{
            share?.visibility = View.GONE
        }

    }


    /**
     * RestrictedApi is suppressed because the like button is a CheckableImageButton from the
     * Material library's internal package.
     */
    @SuppressLint("RestrictedApi")
    open fun onBind(_context: Context, entity: Entity, screenType: Int, position: Int) {



        // Holders are recycled, so the non-broadcast branch has to re-show controls that an
        // earlier broadcast bind may have hidden. isNew is not handled here; it is set further
        // down.
        if(entity.type == "broadcast"){
            like?.visibility = View.GONE
            bookmark?.visibility = View.GONE
            share?.visibility = View.GONE
            moreOption?.visibility = View.GONE
            viewNo?.visibility = View.GONE
            isNew?.visibility = View.GONE
            feed_info?.visibility = View.GONE
        }else{
            like?.visibility = View.VISIBLE
            bookmark?.visibility = View.VISIBLE
            share?.visibility = if (canShare) View.VISIBLE else View.GONE
            moreOption?.visibility = View.VISIBLE
            viewNo?.visibility = View.VISIBLE
            feed_info?.visibility = View.VISIBLE
        }


        // The tags are keyed by string resource ids. A single listener shared by all rows reads
        // them back to find the tapped entity, its position and the screen type.
        like?.setTag(R.string.item_tag, entity)
        like?.setTag(R.string.position_tag, position)
        like?.setTag(R.string.screen_tag, screenType)
        bookmark?.setTag(R.string.item_tag, entity)
        bookmark?.setTag(R.string.position_tag, position)
        bookmark?.setTag(R.string.screen_tag, screenType)
        share?.setTag(R.string.item_tag, entity)
        share?.setTag(R.string.position_tag, position)
        share?.setTag(R.string.screen_tag, screenType)
        moreOption?.setTag(R.string.item_tag, entity)
        moreOption?.setTag(R.string.position_tag, position)
        moreOption?.setTag(R.string.screen_tag, screenType)

        // entity.entity must be non-null, because every !! in onBind throws otherwise. Glide is
        // called even when the image is null, and the image view is hidden right after.
        Glide.with(itemView.context)
                .load(entity.entity!!.categoryParentImage)
                .apply(AlsoFromYourDoctorFragment.requestOptions)
                .into(doctorImage!!)
        categoryName?.text = entity.entity!!.categoryParentName
        if (entity.entity!!.categoryParentImage == null)
            doctorImage?.visibility = View.GONE
        else
            doctorImage?.visibility = View.VISIBLE
        // VIEW COUNT
        if (entity.entity!!.viewsCount > 0) {
            viewNo?.visibility = View.VISIBLE
            viewNo?.text = entity.entity!!.viewsCount.toString() + " " + itemView.context.resources.getString(R.string.views)
        } else {
            viewNo?.visibility = View.GONE
        }
        //SET DESCRIPTION
        if (entity.entity?.description == null) {
            txtDescription?.visibility = View.GONE
        } else {
            txtDescription?.visibility = View.VISIBLE
        }
        // If formatting the release time throws, the date is left blank so that text from a
        // recycled row does not remain.
        try {
            dateTextView?.text = CustomTimeUtils.setFeedReleasedSince(entity.entity?.releasedSince, itemView.context).toString().trim()
        } catch (e: Exception) {
            e.printStackTrace()
            dateTextView?.text = ""
        }
        //SET TITLE
        // screen type 0 shows tips from the feed data, other screens show the plain title
        if (screenType == 0) {
            val data = entity.entity!!.data as String
            if (data.trim() != null && entity.type == "tips") {
                val descripton: String? = HtmlUtil.getSpannedFromStringsWithSpans(data, title!!, itemView.context).toString().trim { it <= ' ' }
                title?.text = descripton?.trim()
            } else {
                title?.text = if (entity.entity?.description != null && entity.entity!!.description!!.isNotEmpty())
                    entity.entity!!.description?.trim()
                else
                    entity.entity!!.title?.trim()
            }
        } else {
            title?.text = entity.entity!!.title
        }

        // The "new" badge appears only for non-broadcast entries that are unread.
        if (entity.type == "broadcast") {
            isNew?.visibility = View.GONE
        } else {

            if (entity.entity!!.isRead)
                isNew?.visibility = View.GONE
            else
                isNew?.visibility = View.VISIBLE
        }
        // A zero like count hides the counter, but a like by the current user shows it again
        // below, in red.
        if (entity.entity!!.likesCount > 0) {
            likeNO?.visibility = View.VISIBLE
            likeNO?.text = entity.entity!!.likesCount.toString()
        } else
            likeNO?.visibility = View.GONE
        // When the entry is liked, the button is checked and the counter is forced visible even if
        // likesCount is 0.
        if (entity.entity!!.isLikedByMe) {
            like?.isChecked = true
            likeNO?.visibility = View.VISIBLE
            likeNO?.setTextColor(ContextCompat.getColor(itemView.context, R.color.red))
        } else {
            like?.isChecked = false
            likeNO?.setTextColor(ContextCompat.getColor(itemView.context, R.color.text_light))
        }
        // The bookmark icon is swapped on every bind so that a recycled row never keeps the
        // previous entry's state.
        if (entity.entity!!.isFavoredByMe)
            bookmark?.setImageResource(R.drawable.ic_bookmarked)
        else
            bookmark?.setImageResource(R.drawable.ic_bookmark)
        // The root view is tagged with the entity and position only; unlike the buttons, it gets
        // no screen-type tag.
        rootView?.setTag(R.string.item_tag, entity)
        rootView?.setTag(R.string.position_tag, position)
    }

}
