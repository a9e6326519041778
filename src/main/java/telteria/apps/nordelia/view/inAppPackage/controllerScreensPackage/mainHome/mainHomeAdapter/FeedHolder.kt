/*
 * Binds one Feed item to a RecyclerView row. The constructor looks up the row's child views once
 * and attaches the click and like listeners it is given; onBind then fills those views for each
 * position. onBind also stores the feed, its position and the screen type as tags on the clickable
 * views, so whichever listener gets a click can read the item from the view it receives. Images
 * load through Glide, using placeholder options that initReqestOption sets at the start of every
 * bind.
 */
package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHome.mainHomeAdapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.internal.CheckableImageButton

import telteria.apps.nordelia.R
import telteria.apps.nordelia.utils.appUtils.CustomTimeUtils
import telteria.apps.nordelia.utils.appUtils.HtmlUtil
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHome.Interface.FeedInterface

import nordelia.telteria.net.service.store.models.Feed

/**
 * clickListener goes to the bookmark, share, root and more-option views, and likeListener only to
 * the like button. A null listener leaves those views without one. canShare is read once, during
 * construction.
 */
open class FeedHolder(view: View, clickListener: View.OnClickListener?, likeListener: View.OnClickListener?, val canShare: Boolean) : RecyclerView.ViewHolder(view) {

    /**
     * Set on every bind. Only updateView reads it.
     */
    var _postion: Int? = null
    var _context: Context? = null
    var _feedModel: Feed? = null
    var _screenType: Int? = null
    var actionsService: FeedInterface? = null

    var doctorImage: ImageView? = null
    var doctorName: TextView? = null
    var title: TextView? = null
    var viewNo: TextView? = null
    var date: TextView? = null
    var like: CheckableImageButton? = null
    var share: ImageView? = null
    var bookmark: ImageView? = null
    var likeNO: TextView? = null
    var tipsView: LinearLayout? = null
    var doctorView: LinearLayout? = null
    var moreOption: View? = null
    var dateTextView: TextView? = null
    var categoryName: TextView? = null
    var feed_info: View? = null
    var category_name: TextView? = null
    var txt_isNew: TextView? = null
    var txt_description: TextView? = null
    var rootView: View? = null

    /**
     * Both option objects belong to this holder and are reused on every bind. requestOptions is
     * used for the category image in screen type 3, and requestOptionsUser for the image chosen
     * further down.
     */
    val requestOptions = RequestOptions()
    val requestOptionsUser = RequestOptions()

    /**
     * Property initializers run before this block in declaration order, so canShare and both
     * option objects exist when findViews runs.
     */
    init {
        findViews(view)

        like?.setOnClickListener(likeListener)
        bookmark?.setOnClickListener(clickListener)
        share?.setOnClickListener(clickListener)
        rootView?.setOnClickListener(clickListener)
        moreOption?.setOnClickListener(clickListener)
    }

    private fun findViews(view: View) {
        doctorImage = view.findViewById(R.id.photo)
        doctorName = view.findViewById(R.id.txt_drname)
        title = view.findViewById(R.id.txt_tips)
        date = view.findViewById(R.id.txt_date_time)
        viewNo = view.findViewById(R.id.txt_view)
        like = view.findViewById(R.id.icon_like)
        share = view.findViewById(R.id.btn_share)
        bookmark = view.findViewById(R.id.btn_save)
        likeNO = view.findViewById(R.id.txt_like_counts)
        tipsView = view.findViewById(R.id.tips_info)
        doctorView = view.findViewById(R.id.doctor_info)
        moreOption = view.findViewById(R.id.moreOption)
        dateTextView = view.findViewById(R.id.date)
        categoryName = view.findViewById(R.id.category_name)
        feed_info = view.findViewById(R.id.feedLayout)
        category_name = view.findViewById(R.id.category_name2)
        txt_isNew = view.findViewById(R.id.isNew)
        txt_description = view.findViewById(R.id.txt_description)
        rootView = view.findViewById(R.id.root)

        viewNo?.visibility = View.VISIBLE
        // Share visibility is fixed for the holder's lifetime; onBind never changes it.
        if (canShare) share?.visibility = View.VISIBLE
        else share?.visibility = View.GONE
    }

    open fun onBind(_context: Context, feedModel: Feed, screenType: Int, position: Int, userImage: String?) {
        val itemView = this.itemView
        initReqestOption()

        this._feedModel = feedModel
        this._screenType = screenType
        this._postion = position

        // The same listener instance serves many rows, so each bind rewrites these tags to point
        // at the current item, position and screen.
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

        // The image block further down runs for every screen type and targets the same
        // doctorImage. A load started here can therefore be followed by a second request into that
        // view.
        if (screenType == 3) {
            categoryName?.text = feedModel.category?.title
            if (feedModel.category?.media?.images != null && feedModel.category?.media?.images?.size ?: 0 > 0) {
                if (feedModel.category?.media?.images!![0].url != null) {
                    Glide.with(itemView.context).load(feedModel.category?.media?.images!![0].url).apply(requestOptions).into(doctorImage!!)
                }
            }
        } else {
            doctorImage?.visibility = View.VISIBLE
        }

        viewNo?.text = feedModel.viewsCount.toString() + " " + itemView.context.resources.getString(R.string.views)
        // contains is called with ignoreCase false, so the substring must match exactly.
        if (feedModel.categoryParentName != null) {
            // Parent names containing "به" are shown in the separate category label
            if (feedModel.categoryParentName!!.contains("به", false)) {
                feed_info?.visibility = View.GONE
                category_name?.visibility = View.VISIBLE
                category_name?.setText(feedModel.categoryParentName)
            } else {
                feed_info?.visibility = View.VISIBLE
                category_name?.visibility = View.GONE
                if (feedModel.categoryParentName != null && feedModel.categoryParentName!!.isNotEmpty())
                    categoryName?.setText(feedModel.categoryParentName)
            }
        } else if (feedModel.category != null && feedModel.category?.categoryParentName != null)
            categoryName?.setText(feedModel.category?.categoryParentName)

        if (feedModel.isRead)
            txt_isNew?.visibility = View.GONE
        else
            txt_isNew?.visibility = View.VISIBLE


        // Checked in order: a categoryId match loads the userImage argument, then
        // categoryParentImage, then the nested category. An id match there also uses userImage;
        // otherwise the category's first image is used, or the view is cleared.
        if (feedModel.categoryId == "10135") {
            Glide.with(itemView.context).load(userImage).apply(requestOptionsUser).into(doctorImage!!)
        } else if (feedModel.categoryParentImage != null) {
            Glide.with(itemView.context).load(feedModel.categoryParentImage).apply(requestOptionsUser).into(doctorImage!!)
        } else if (feedModel.category != null) {
            if (feedModel.category?.id == "10135") {
                Glide.with(itemView.context).load(userImage).apply(requestOptionsUser).into(doctorImage!!)
            } else if (feedModel.category?.media?.images != null && feedModel.category?.media?.images?.size ?: 0 > 0) {
                Glide.with(itemView.context).load(feedModel.category?.media?.images!![0].url).apply(requestOptionsUser).into(doctorImage!!)
            } else {
                Glide.with(itemView.context).clear(doctorImage!!)
            }
        } else {
            // Only this branch hides doctorImage. Outside screen type 3 the earlier step makes it
            // visible again on the next bind.
            doctorImage?.visibility = View.GONE
        }

        // When createdAt is null, dateTextView is blanked in this bind.
        if (feedModel.createdAt != null) {

            // Text appears only when both createdAt and releasedSince are non-null. Any exception
            // from the time formatting leaves the label blank instead of failing the bind.
            try {
                if (feedModel.releasedSince != null) {
                    dateTextView?.text = CustomTimeUtils.setFeedReleasedSince(feedModel?.releasedSince, itemView.context).toString().trim()
                } else {
                    dateTextView?.text = ""
                }
            } catch (e: Exception) {
                e.printStackTrace()
                dateTextView?.text = ""
            }
        } else {
            dateTextView?.text = ""
        }

        // Only String data is used here. Tips items take their title from the
        // HTML in data instead of feedModel.title.
        if (feedModel.data is String && feedModel.type.equals("tips")) {
            // The title view is passed into HtmlUtil here. Calling toString on the result keeps
            // only the characters, so the title shows plain text.
            var str = HtmlUtil.getSpannedFromStringsWithSpans(feedModel.data as String, title!!, itemView.context)
                .toString()

            // Strip leading and trailing whitespace and control characters
            var st = 0
            var en = str.length - 1
            var start = true

            // Two phases: st moves right past characters at or below a space, then en moves left
            // until a higher one. For "  abc\n", st stops at 2 and en at 4, leaving "abc".
            while (st <= en) {
                val index = if (start) st else en
                val match = str[index] <= ' '
                if (start) {
                    if (match) {
                        st++
                    } else {
                        start = false
                    }
                } else if (!match) {
                    break
                } else {
                    en--
                }
            }

            // For an empty or all-whitespace string the loop leaves st equal to en + 1, so the
            // subsequence is empty and no index goes out of range.
            str = str.subSequence(st, en + 1).toString()
            title?.setText(str.trim().toString())


            // Tips titles show three lines once the item is read and two while unread. Non-tips
            // titles always get two.
            if (feedModel.isRead) title?.maxLines = 3
            else
                title?.maxLines = 2

        } else {
            title?.setText(feedModel.title?.trim())
            title?.maxLines = 2
        }


        // Runs for every String data, tips included, so a tips item's HTML is parsed a second time
        // for the description. The same trimming loop is repeated.
        if (feedModel.data != null) {
            if ((feedModel.data!! is String)) {
                var str = HtmlUtil.getSpannedFromStringsWithSpans(feedModel.data as String, title!!, itemView.context)
                    .toString()

                // Strip leading and trailing whitespace and control characters
                var st = 0
                var en = str.length - 1
                var start = true

                while (st <= en) {
                    val index = if (start) st else en
                    val match = str[index] <= ' '
                    if (start) {
                        if (match) {
                            st++
                        } else {
                            start = false
                        }
                    } else if (!match) {
                        break
                    } else {
                        en--
                    }
                }

                str = str.subSequence(st, en + 1).toString()
                txt_description?.setText(str.trim().toString())


                // HTML that reduces to nothing falls back to the plain description field.
                if (str.isEmpty()) {
                    txt_description?.setText(feedModel.description)
                }
            } else {
                txt_description?.text = feedModel.description
            }
        } else {
            txt_description?.text = feedModel.description
        }


        // A count of 0 hides the number, but the next block shows it again when the item is liked
        // by the current user.
        if (feedModel.likesCount > 0) {
            likeNO?.setText(feedModel.likesCount.toString())
            likeNO?.visibility = View.VISIBLE
        } else
            likeNO?.visibility = View.GONE


        // The like count turns red when liked and light otherwise. isChecked is set either way, so
        // a recycled row never keeps the previous item's state.
        if (feedModel.isLikedByMe) {
            like?.isChecked = true
            likeNO?.visibility = View.VISIBLE
            likeNO?.setTextColor(ContextCompat.getColor(itemView.context, R.color.red))
        } else {
            like?.isChecked = false
            likeNO?.setTextColor(ContextCompat.getColor(itemView.context, R.color.text_light))
        }

        if (feedModel.isFavoredByMe) {
            bookmark?.setImageResource(R.drawable.ic_bookmarked)
        } else {
            bookmark?.setImageResource(R.drawable.ic_bookmark)
        }

        // The rootView property found by R.id.root carries the click listener, so it gets the tags.
        this.rootView?.setTag(R.string.item_tag, feedModel)
        this.rootView?.setTag(R.string.position_tag, position)

    }

    fun updateView(postion: Int) {
        if (this@FeedHolder._postion?.toInt() == postion) {
        }

    }

    /**
     * Runs at the start of every onBind, so both option objects get the same placeholder and error
     * drawables on every bind.
     */
    fun initReqestOption() {
        requestOptions.placeholder(R.drawable.image_place_holder_rectangle).error(R.drawable.image_place_holder_rectangle)
        requestOptionsUser.placeholder(R.drawable.user_place_holder).error(R.drawable.user_place_holder)
    }
}
