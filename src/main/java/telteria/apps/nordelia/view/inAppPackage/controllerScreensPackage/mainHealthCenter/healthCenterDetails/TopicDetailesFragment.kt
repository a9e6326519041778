/*
 * Shows one health-center feed item (a tip, medium, image or video item) opened from a deep-link
 * payload, with the doctor who posted it. newInstance supplies the arguments: the doctor content,
 * a broadcast flag and the payload, whose notification event carries the content id, poc id and
 * release time. onViewCreated reads these, attaches observers to two fragment-scoped view models
 * and calls init, which starts the fetch. When FeedDataViewModel delivers the item, initData
 * reports it as read and passes it to fillOtherFeed or fillPost, then to fillDoctorInfo. Like and
 * bookmark taps send actions to FeedViewModel, and its actionsResult observers either confirm the
 * bookmark icon or undo a failed like.
 */
package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHealthCenter.healthCenterDetails

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView

import carbon.widget.FloatingActionButton
import carbon.widget.FrameLayout

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.internal.CheckableImageButton

import de.hdodenhof.circleimageview.CircleImageView

import java.util.Calendar

import telteria.apps.nordelia.R
import telteria.apps.nordelia.models.ReleasedSince
import telteria.apps.nordelia.utils.CustomTextView
import telteria.apps.nordelia.utils.appStructurePackage.BaseView
import telteria.apps.nordelia.utils.appUtils.CustomTimeUtils
import telteria.apps.nordelia.utils.appUtils.GeneralUtils
import telteria.apps.nordelia.utils.appUtils.HtmlUtil
import telteria.apps.nordelia.utils.dialogs.ArticlesShareDialog
import telteria.apps.nordelia.utils.events.DeepLinkingHealthMainEvent
import telteria.apps.nordelia.utils.events.DeepLinkingVideoArticleEvent
import telteria.apps.nordelia.utils.generalUtils.DateUtils
import telteria.apps.nordelia.view.BaseActivity
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.home.DeepLinkingNavigationHelper
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHome.FeedDataViewModel
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHome.FeedViewModel
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHome.Interface.FeedCallBack
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.posts.VideoPlayerFragment

import nordelia.telteria.net.service.store.models.Feed
import nordelia.telteria.net.service.store.response.DoctorContent

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class TopicDetailesFragment : BaseView() {
    /**
     * Copied from the deep-link payload's notification event in onViewCreated. init and the
     * EventBus handler use contentId to fetch the item, so it must be non-null by then.
     */
    private var contentId: String? = null
    private var pocId: String? = null
    /**
     * Raw release time passed to DateUtils.getDate in setDate; when it is null, the bottom date is
     * hidden.
     */
    private var relesFrom:Long? = null

    /**
     * Set only by fillOtherFeed. The rollback branch of the onViewCreated observer therefore runs
     * only for tips, medium and image items, while items filled by fillPost are tracked by that
     * method's own observer.
     */
    private var feedModel: Feed? = null
    /**
     * Shared Glide options. fillOtherFeed adds the rectangle placeholder and error drawables to
     * them, and fillDoctorInfo uses them for the doctor photo, which initData loads after
     * fillOtherFeed.
     */
    val requestOptions = RequestOptions()

    /**
     * Fetched on each access, but ViewModelProviders returns the same instance for the same
     * fragment each time. The observers and the like and bookmark actions therefore all share one
     * FeedViewModel.
     */
    private val feedViewModel: FeedViewModel
        get() = ViewModelProviders.of(this).get(FeedViewModel::class.java)

    /**
     * Same fragment scope as feedViewModel; its apiResult carries the fetched Feed, or a null
     * result when nothing was found.
     */
    private val feedDataModel: FeedDataViewModel
        get() = ViewModelProviders.of(this).get(FeedDataViewModel::class.java)
    private var doctorContent: DoctorContent? = null
    private var deepLinkingPayloadEvent:DeepLinkingHealthMainEvent?=null
    /**
     * Passed as the last argument of every getFeed call. onViewCreated casts it straight to
     * Boolean, so newInstance must have stored it.
     */
    private var isdBrodcast: Boolean? = false




    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // The status bar colour is changed only while the fragment is attached to an activity.
        if (activity != null)
            GeneralUtils.changeStatusBarColor(activity!!, ContextCompat.getColor(activity!!, R.color.colorPrimary))

        return inflater.inflate(R.layout.fragment_video_article_2, container, false)
    }

    @SuppressLint("RestrictedApi")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        // These keys match the ones newInstance writes. The payload and the broadcast flag are
        // cast to non-null types, so both must be present in the arguments.
        doctorContent = arguments?.getSerializable("doctorContent") as DoctorContent?
        isdBrodcast = arguments?.getSerializable("isdBrodcast") as Boolean
       deepLinkingPayloadEvent = arguments?.getSerializable("deep_linking_extra") as DeepLinkingHealthMainEvent
        pocId = deepLinkingPayloadEvent?.notificationEvent?.pocId
        contentId = deepLinkingPayloadEvent?.notificationEvent?.contentId
         relesFrom = deepLinkingPayloadEvent?.notificationEvent?.release_from



        // action codes: 0 like, 1 dislike, 2 add to favorites, 3 remove from favorites
        feedViewModel.actionsResult.observe(viewLifecycleOwner, Observer {

            // A null error means success. On success only favorite and unfavorite change the
            // screen, because a like is shown before its request is sent. The second element of
            // the result holds the action code.
            if (feedViewModel.actionsResult.value?.error == null) {
                when (feedViewModel.actionsResult.value?.result!!.second) {
                    FeedViewModel.FAVORITE_ACTION -> {
                        this.view!!.findViewById<ImageView>(R.id.img_bookmark)?.setImageResource(R.drawable.ic_bookmarked)
                        feedModel?.isFavoredByMe = true
                    }
                    FeedViewModel.UN_FAVORITE_ACTION -> {
                        this.view!!.findViewById<ImageView>(R.id.img_bookmark)?.setImageResource(R.drawable.ic_bookmark)
                        feedModel?.isFavoredByMe = false
                    }

                }
            } else if (feedModel != null) {

                // a failed like or dislike is rolled back
                when (feedViewModel.actionsResult.value?.result!!.second) {
                    // Worked case: an item with 5 likes is tapped, so it shows 6 and a checked
                    // button. If the request fails, this branch unchecks the button, greys the
                    // label and sets the count back to 5.
                    FeedViewModel.LIKE_ACTION -> {
                        this.view!!.findViewById<CheckableImageButton>(R.id.btn_like)?.isChecked = false
                        feedModel?.isLikedByMe = false
                        this.view!!.findViewById<TextView>(R.id.txt_LikeNo)?.setTextColor(ContextCompat.getColor(context!!, R.color.text_light))

                        feedModel?.likesCount = feedModel?.likesCount!! - 1
                        // The count label is hidden at zero, so an item with no likes shows only
                        // the button.
                        if (feedModel?.likesCount!! > 0) {
                            this.view!!.findViewById<TextView>(R.id.txt_LikeNo)?.visibility = View.VISIBLE
                            this.view!!.findViewById<TextView>(R.id.txt_LikeNo)?.text = feedModel?.likesCount.toString()
                        } else
                            this.view!!.findViewById<TextView>(R.id.txt_LikeNo)?.visibility = View.GONE

                    }
                    // A failed unlike is undone the other way: the button is checked again, the
                    // count goes back up by one and the label turns red.
                    FeedViewModel.UNLIKE_ACTION -> {
                        this.view!!.findViewById<CheckableImageButton>(R.id.btn_like)?.isChecked = true
                        feedModel?.isLikedByMe = true
                        feedModel?.likesCount = feedModel?.likesCount!! + 1
                        this.view!!.findViewById<TextView>(R.id.txt_LikeNo)?.setTextColor(ContextCompat.getColor(context!!, R.color.red))

                        if (feedModel?.likesCount!! > 0) {
                            this.view!!.findViewById<TextView>(R.id.txt_LikeNo)?.visibility = View.VISIBLE
                            this.view!!.findViewById<TextView>(R.id.txt_LikeNo)?.text = feedModel!!.likesCount.toString()
                        } else
                            this.view!!.findViewById<TextView>(R.id.txt_LikeNo)?.visibility = View.GONE


                    }

                }

            }

        })

        // Fires for each fetch result, including the fetch that onDeepLinkingVideoArticleEvent
        // starts again.
        feedDataModel.apiResult.observe(viewLifecycleOwner, Observer {
            Log.d("responseData", feedDataModel.apiResult.value?.result?.id + ",,")
            // A non-null result hides the loading overlay and fills the screen through initData.
            if (feedDataModel.apiResult.value?.result != null) {
                this.view!!.findViewById<RelativeLayout>(R.id.lodingLayout).visibility = View.GONE

                initData(feedDataModel.apiResult.value?.result)

            } else {
                // With no result, the overlay stays over the content, but its spinner is replaced
                // by the not-found message.
                this.view!!.findViewById<RelativeLayout>(R.id.lodingLayout).visibility = View.VISIBLE
                this.view!!.findViewById<LinearLayout>(R.id.lodingView).visibility = View.GONE
                this.view!!.findViewById<CustomTextView>(R.id.contentNotFound).visibility = View.VISIBLE
            }
        })
        // init runs after both observers are attached, so the observers receive the result of the
        // fetch that init starts.
        init()
    }

    private fun init() {
        // Related posts and the next-in-series header are hidden for every item type; fillPost
        // hides them again after it fills the screen.
        view!!.findViewById<RecyclerView>(R.id.rv_related_posts).visibility = View.GONE
        view!!.findViewById<CustomTextView>(R.id.next_in_this_series).visibility = View.GONE
        // Starts the fetch whose result reaches the apiResult observer; contentId and isdBrodcast
        // must be non-null here.
        feedDataModel.getFeed(context!!, contentId!!,isdBrodcast!!)

        view!!.findViewById<FrameLayout>(R.id.close_view).setOnClickListener {
            activity!!.onBackPressed()
        }
        var collapsingToolbarLayout = view!!.findViewById<CollapsingToolbarLayout>(R.id.collapsing)
        // The listener returns true, which marks the event as handled, only for ACTION_HOVER_EXIT.
        // Every other event is left to the toolbar layout.
        collapsingToolbarLayout.setOnTouchListener { v, event ->



      return@setOnTouchListener  event.action==MotionEvent.ACTION_HOVER_EXIT
        }
    }

    /**
     * When the type is non-null, it alone decides the route: tips and medium go to fillOtherFeed,
     * and any other type goes to fillPost. Only a null type falls back to the media type, where
     * image goes to fillOtherFeed and video goes to fillPost. A null type with neither media type
     * fills nothing, though the read report is still sent. In each filling branch the doctor block
     * comes after the item, and this order matters because fillDoctorInfo hides the view counter
     * that both fill methods show.
     */
    fun initData(feed: Feed?) {
        // The item is reported as read, together with the poc id, before the screen is filled.
        updateContent(feed, pocId)
        when {
            feed!!.type != null -> when (feed.type) {
                "tips", "medium"-> {
                    fillOtherFeed(feed)
                    fillDoctorInfo(doctorContent)

                }
                else -> {
                    fillPost(feed)
                    fillDoctorInfo(doctorContent)

                }
            }
            feed.media?.type == "image" -> {
                fillOtherFeed(feed)
                fillDoctorInfo(doctorContent)
            }
            feed.media?.type == "video" -> {
                fillPost(feed)
                fillDoctorInfo(doctorContent)
            }
        }

    }

    /**
     * Shows the doctor's name and round photo only when doctorContent is present and its poc has
     * both a name and an image. Otherwise the whole doctor block is hidden.
     */
    fun fillDoctorInfo(doctorContent: DoctorContent?) {


        if (doctorContent != null) {
            view!!.findViewById<View>(R.id.doctor_info).visibility = View.VISIBLE


            // Hides the view counter that fillPost or fillOtherFeed has just shown, so items
            // opened with doctor content show no counter there.
            view!!.findViewById<CustomTextView>(R.id.txt_ViewNo).visibility = View.GONE

            // The bottom release date is set only from here, so it appears only when doctorContent
            // is non-null.
            setDate()


            if (doctorContent.poc?.name != null && doctorContent.poc?.image != null) {
                view!!.findViewById<View>(R.id.doctor_info).visibility = View.VISIBLE

                view!!.findViewById<CustomTextView>(R.id.txt_doctorName).text = doctorContent.poc?.name

                // The activity must be attached, because it is cast to Context for Glide.
                Glide.with((activity as Context))

                       .load(doctorContent.poc?.image?.url)
                        .apply(requestOptions)
                        .into(view!!.findViewById<CircleImageView>(R.id.doctor_photo)!!)
            } else {
                view!!.findViewById<View>(R.id.doctor_info).visibility = View.GONE

            }
        } else {
            view!!.findViewById<View>(R.id.doctor_info).visibility = View.GONE
        }


    }

    /**
     * Writes how long ago the item was released into the bottom date, counting from the payload's
     * release time to now. ReleasedSince and CustomTimeUtils handle the formatting.
     */
    fun setDate(){
        val c = Calendar.getInstance()
      val   currentDate = c.time
        if (relesFrom != null) {

            // DateUtils.getDate first turns the raw release value into a date, and
            // GeneralUtils.convertServerDateToDate then parses it back before the difference is
            // taken.
            val releasedFrom = GeneralUtils.convertServerDateToDate(DateUtils.getDate(relesFrom!!))
            val releasedSince = ReleasedSince.between(releasedFrom, currentDate)


            view?.findViewById<CustomTextView>(R.id.txt_date_bottom)!!.text = CustomTimeUtils.setReleasedSinceNewProcess(releasedSince, activity!!)
        } else {
            view?.findViewById<CustomTextView>(R.id.txt_date_bottom)!!.visibility = View.GONE

        }
    }
    /**
     * Fills the screen for a video-style post: thumbnail and duration, title, description,
     * category tag, like and view counts, and the play, like, bookmark and share handlers. The
     * post object is kept in step with the screen, so later taps read its updated isLikedByMe,
     * isFavoredByMe and likesCount.
     */
    @SuppressLint("RestrictedApi")
    private fun fillPost(post: Feed) {
        view!!.findViewById<ImageView>(R.id.img_share).visibility = View.GONE

        // A second observer on the same actionsResult, tied to this post instead of feedModel, so
        // it undoes failed likes without a feedModel check. On success, the observer from
        // onViewCreated also runs and sets the same bookmark icon.
        feedViewModel.actionsResult.observe(viewLifecycleOwner, Observer {

            if (feedViewModel.actionsResult.value?.error == null) {
                when (feedViewModel.actionsResult.value?.result!!.second) {
                    FeedViewModel.FAVORITE_ACTION -> {
                        view!!.findViewById<ImageView>(R.id.img_bookmark)?.setImageResource(R.drawable.ic_bookmarked)
                        post.isFavoredByMe = true
                    }
                    FeedViewModel.UN_FAVORITE_ACTION -> {
                        view!!.findViewById<ImageView>(R.id.img_bookmark)?.setImageResource(R.drawable.ic_bookmark)
                        post.isFavoredByMe = false
                    }

                }
            } else {

                // Worked case: a post with 3 likes is tapped, so it shows 4 and LIKE_ACTION is
                // sent. On error, this branch unchecks the button and returns the count to 3.
                when (feedViewModel.actionsResult.value?.result!!.second) {
                    FeedViewModel.LIKE_ACTION -> {
                        this.view!!.findViewById<CheckableImageButton>(R.id.btn_like)?.isChecked = false
                        post.isLikedByMe = false
                        this.view!!.findViewById<TextView>(R.id.txt_LikeNo)?.setTextColor(ContextCompat.getColor(context!!, R.color.text_light))

                        post.likesCount = post.likesCount - 1
                        if (post.likesCount > 0) {
                            view!!.findViewById<TextView>(R.id.txt_LikeNo)?.visibility = View.VISIBLE
                            view!!.findViewById<TextView>(R.id.txt_LikeNo)?.text = post.likesCount.toString()
                        } else
                            view!!.findViewById<TextView>(R.id.txt_LikeNo)?.visibility = View.GONE

                    }
                    FeedViewModel.UNLIKE_ACTION -> {
                        this.view!!.findViewById<CheckableImageButton>(R.id.btn_like)?.isChecked = true
                        post.isLikedByMe = true
                        post.likesCount = post.likesCount + 1
                        this.view!!.findViewById<TextView>(R.id.txt_LikeNo)?.setTextColor(ContextCompat.getColor(context!!, R.color.red))

                        if (post.likesCount > 0) {
                            view!!.findViewById<TextView>(R.id.txt_LikeNo)?.visibility = View.VISIBLE
                            view!!.findViewById<TextView>(R.id.txt_LikeNo)?.text = post.likesCount.toString()
                        } else
                            view!!.findViewById<TextView>(R.id.txt_LikeNo)?.visibility = View.GONE


                    }

                }

            }

        })

      view!!.findViewById<CustomTextView>(R.id.txt_ViewNo)?.visibility = View.VISIBLE
      view!!.findViewById<CustomTextView>(R.id.txt_ViewNo)?.text = post.viewsCount.toString()


      // A local options object, so the rectangle placeholder and error image apply to this
      // thumbnail without touching the shared field.
      val requestOptions = RequestOptions()
            .placeholder(R.drawable.image_place_holder_rectangle)
            .error(R.drawable.image_place_holder_rectangle)

      view!!.findViewById<ImageView>(R.id.img_bookmark).visibility = View.VISIBLE
      view!!.findViewById<ImageView>(R.id.img_bookmark).setImageResource(
          if (post.isFavoredByMe) R.drawable.ic_bookmarked else R.drawable.ic_bookmark
      )
        // Media without a video list uses its own thumbnail and videoDuration; media with videos
        // uses the first entry's thumbnail and duration. The duration must be non-null in both
        // cases. With null media, the image and duration keep their layout defaults.
        if (post.media != null && post.media?.videos.isNullOrEmpty()) {

            Glide.with((activity as Context))
                    ?.load(post.media?.thumbnailUrl)
                    ?.apply(requestOptions)
                    ?.into(view!!.findViewById<ImageView>(R.id.image)!!)

           view!!.findViewById<CustomTextView>(R.id.txt_duration)?.apply {
                text = GeneralUtils.calculateTime(post.media!!.videoDuration!!.toLong())
            }

        } else if (post.media != null && !post.media?.videos.isNullOrEmpty()) {

            Glide.with((activity as Context))
                    ?.load(post.media?.videos!![0].thumbnailUrl)
                    ?.apply(requestOptions)
                    ?.into(view!!.findViewById<ImageView>(R.id.image)!!)

           view!!.findViewById<CustomTextView>(R.id.txt_duration)?.apply {
                text = GeneralUtils.calculateTime(post.media!!.videos!![0].videoDuration!!.toLong())
            }

        }

        // Data for tips and medium items is HTML, and its spanned text is reduced to a trimmed
        // plain string for the title. Other posts use the title field.
        if (post.type == "medium"||post.type == "tips") {
            (post.data as String).let { data ->

                view!!.findViewById<CustomTextView>(R.id.article_title)!!.text = HtmlUtil.getSpannedFromStringsWithSpans(data, view!!.findViewById<CustomTextView>(R.id.article_title)!!, context!!).toString().trim()

            }
        } else {
            view!!.findViewById<CustomTextView>(R.id.article_title)!!.text = post.title
        }
        view!!.findViewById<CustomTextView>(R.id.article_description)!!.text = post.description
        // Without a parent category the tag line is hidden; otherwise the name is shown with a
        // leading #.
        if (post.categoryParentName == null)
            view!!.findViewById<CustomTextView>(R.id.tags)!!.visibility = View.GONE
        else
            view!!.findViewById<CustomTextView>(R.id.tags)!!.text = "#" + post.categoryParentName


        // The counter is shown only for a positive count. The button's checked state and the
        // counter's red colour follow isLikedByMe.
        if (post.likesCount > 0) {
            view!!.findViewById<TextView>(R.id.txt_LikeNo)?.visibility = View.VISIBLE
            view!!.findViewById<TextView>(R.id.txt_LikeNo)?.text = post.likesCount.toString()
        } else
            view!!.findViewById<TextView>(R.id.txt_LikeNo)?.visibility = View.GONE


        if (post.isLikedByMe) {
            this.view!!.findViewById<CheckableImageButton>(R.id.btn_like)?.isChecked = true
            view!!.findViewById<TextView>(R.id.txt_LikeNo)?.setTextColor(ContextCompat.getColor(activity as Context, R.color.red))
        } else
            this.view!!.findViewById<CheckableImageButton>(R.id.btn_like)?.isChecked = false


        // Play opens VideoPlayerFragment full screen, with the whole media object stored under
        // videoObject. The host activity must be a BaseActivity.
        view!!.findViewById<FloatingActionButton>(R.id.fab).setOnClickListener {
            val bundle = Bundle()
            bundle.putSerializable("videoObject", post.media)
            (activity as BaseActivity).addFullScreenFragmentNotBase(VideoPlayerFragment(), bundle)


        }
        // viewNumber shows the count followed by the localized views word, for example 12 and the
        // views string, and is hidden at zero.
        if (post.viewsCount > 0) {
            view!!.findViewById<CustomTextView>(R.id.viewNumber).visibility = View.VISIBLE
            view!!.findViewById<CustomTextView>(R.id.viewNumber).text = post.viewsCount.toString() + " " + (activity as Context).resources.getString(R.string.views)
        } else
            view!!.findViewById<CustomTextView>(R.id.viewNumber).visibility = View.GONE

        // An optimistic like toggle: the button is flipped first, and its new state picks the
        // branch. Checked adds one like, turns the counter red and sends LIKE_ACTION. Unchecked
        // subtracts one, greys the counter and sends UNLIKE_ACTION. The reply matters only on
        // error, when the observer above reverses the change.
        view!!.findViewById<CheckableImageButton>(R.id.btn_like).setOnClickListener {
            this.view!!.findViewById<CheckableImageButton>(R.id.btn_like).startAnimation(GeneralUtils.scaleAnimation(requireContext()))

            if (this.view!!.findViewById<CheckableImageButton>(R.id.btn_like) is CheckableImageButton) {

                this.view!!.findViewById<CheckableImageButton>(R.id.btn_like)?.isChecked = !this.view!!.findViewById<CheckableImageButton>(R.id.btn_like).isChecked
                if (this.view!!.findViewById<CheckableImageButton>(R.id.btn_like).isChecked) {

                    this.view!!.findViewById<CheckableImageButton>(R.id.btn_like)?.isChecked = true
                    post.isLikedByMe = true
                    post.likesCount = post.likesCount + 1
                    this.view!!.findViewById<TextView>(R.id.txt_LikeNo)?.setTextColor(ContextCompat.getColor(context!!, R.color.red))

                    if (post.likesCount > 0) {
                        view!!.findViewById<TextView>(R.id.txt_LikeNo)?.visibility = View.VISIBLE
                        view!!.findViewById<TextView>(R.id.txt_LikeNo)?.text = post.likesCount.toString()
                    } else
                        view!!.findViewById<TextView>(R.id.txt_LikeNo)?.visibility = View.GONE


                    feedViewModel.action(context!!, post.id.toString(), FeedViewModel.LIKE_ACTION, 0, "")


                } else {

                    this.view!!.findViewById<CheckableImageButton>(R.id.btn_like)?.isChecked = false
                    post.isLikedByMe = false
                    this.view!!.findViewById<TextView>(R.id.txt_LikeNo)?.setTextColor(ContextCompat.getColor(context!!, R.color.text_light))
                    post.likesCount = post.likesCount - 1
                    if (post.likesCount > 0) {

                        view!!.findViewById<TextView>(R.id.txt_LikeNo)?.visibility = View.VISIBLE
                        view!!.findViewById<TextView>(R.id.txt_LikeNo)?.text = post.likesCount.toString()
                    } else
                        view!!.findViewById<TextView>(R.id.txt_LikeNo)?.visibility = View.GONE


                    feedViewModel.action(context!!, post.id.toString(), FeedViewModel.UNLIKE_ACTION, 0, "")

                }


            }
        }







        // A bookmark tap changes nothing on screen directly. The request goes to FeedViewModel,
        // and the icon and isFavoredByMe change only when actionsResult reports success. The
        // current isFavoredByMe decides between favorite and unfavorite.
        view!!.findViewById<ImageView>(R.id.img_bookmark).setOnClickListener {
            view!!.findViewById<ImageView>(R.id.img_bookmark)
                    ?.startAnimation(GeneralUtils.scaleAnimation(requireContext()))

            if (post.isFavoredByMe) {
                feedViewModel.action(context!!, post.id.toString(), FeedViewModel.UN_FAVORITE_ACTION, 0, "feed")

            } else
                feedViewModel.action(context!!, post.id.toString(), FeedViewModel.FAVORITE_ACTION, 0, "")

        }
        view!!.findViewById<ImageView>(R.id.img_share).setOnClickListener {
            view!!.findViewById<ImageView>(R.id.img_share)
                    ?.startAnimation(GeneralUtils.scaleAnimation(requireContext()))
            // The share dialog receives the post and its id; its dismiss callback does nothing.
            ArticlesShareDialog(post, activity, post.id, ArticlesShareDialog.IOnShareDialogDismissed { }).apply {
                createShareDialog()
                showDialog()

            }

        }


        view!!.findViewById<RecyclerView>(R.id.rv_related_posts).visibility = View.GONE
        view!!.findViewById<CustomTextView>(R.id.next_in_this_series).visibility = View.GONE


    }

    /**
     * Fills the screen for tips, medium and image items. It hides the video controls, stores the
     * item as feedModel for the rollback observer, and sets the image, the HTML or plain
     * description, title, tag and counts, and the like, bookmark and share handlers.
     */
    @SuppressLint("RestrictedApi")
    private fun fillOtherFeed(post: Feed) {
        hideVideoViews()
        // Must be set before any like tap, because the onViewCreated observer undoes failed likes
        // only when feedModel is non-null.
        feedModel = post
        view!!.findViewById<CustomTextView>(R.id.txt_ViewNo)?.visibility = View.VISIBLE

        view!!.findViewById<CustomTextView>(R.id.txt_date).visibility = View.VISIBLE
        view!!.findViewById<CustomTextView>(R.id.txt_ViewNo)?.text = post.viewsCount.toString()
        view!!.findViewById<ImageView>(R.id.img_share).visibility = View.VISIBLE
        view!!.findViewById<CustomTextView>(R.id.txt_date).visibility = View.GONE


        // Adds the placeholder and error drawables to the shared options, which are used for this
        // image and later, in initData, for the doctor photo.
        requestOptions.placeholder(R.drawable.image_place_holder_rectangle)
        requestOptions.error(R.drawable.image_place_holder_rectangle)

        // Items of the article type hide the main image and show tip_image instead. Other items
        // show the first entry of media.images, fall back to media.url, and load nothing when
        // neither exists.
        if (post.getTypeInt() == Feed.TYPE_ARTICLE) {
            view!!.findViewById<ImageView>(R.id.image).visibility = View.GONE
            view!!.findViewById<CustomTextView>(R.id.tip_image).visibility = View.VISIBLE
            if (post.media?.images != null && !post.media?.images!!.isEmpty()) {

                Glide.with((activity as Context))
                        .load(post.media!!.images!![0].url)
                        .apply(requestOptions)
                        .into(view!!.findViewById<ImageView>(R.id.image)!!)
            }
        } else {
            view!!.findViewById<ImageView>(R.id.image).visibility = View.VISIBLE
            requestOptions.placeholder(R.drawable.image_place_holder_rectangle)
            requestOptions.error(R.drawable.image_place_holder_rectangle)
            if (post.media?.images != null && !post.media?.images!!.isEmpty()) {
                Glide.with((activity as Context))
                        .load(post.media!!.images!![0].url)
                        .apply(requestOptions)
                        .into(view!!.findViewById<ImageView>(R.id.image)!!)
            } else if (post.media != null && post.media?.url != null) {
                Glide.with((activity as Context))
                        .load(post.media!!.url)
                        .apply(requestOptions)
                        .into(view!!.findViewById<ImageView>(R.id.image)!!)


            }
            view!!.findViewById<CustomTextView>(R.id.tip_image).visibility = View.GONE
        }
        view!!.findViewById<ImageView>(R.id.img_bookmark).visibility = View.VISIBLE
        view!!.findViewById<ImageView>(R.id.img_bookmark).setImageResource(
            if (post.isFavoredByMe) R.drawable.ic_bookmarked else R.drawable.ic_bookmark
        )
        // createdAt must be non-null here.
        view!!.findViewById<CustomTextView>(R.id.txt_date).text = GeneralUtils.convertServerDateToAppDate(post.createdAt!!)
        if (post.viewsCount > 0) {
            view!!.findViewById<CustomTextView>(R.id.viewNumber).visibility = View.VISIBLE
            view!!.findViewById<CustomTextView>(R.id.viewNumber).text = post.viewsCount.toString() + " " + (activity as Context).resources.getString(R.string.views)
        } else
            view!!.findViewById<CustomTextView>(R.id.viewNumber).visibility = View.GONE
        // For tips and medium items, String data is HTML and becomes the description: it is parsed
        // in legacy mode on API 24 and up, and with the one-argument call below that. For other
        // types with String data, the description field is used only when it is non-null, and the
        // layout text stays otherwise. Non-String data sets the description as it is.
        when {
            post.data is String -> {
                (post.data as String).apply {
                    if (post.type == "tips"||post.type == "medium") {
                        run {
                            when {
                                Build.VERSION.SDK_INT >= Build.VERSION_CODES.N -> {
                                    val htmlAsSpanned = Html.fromHtml(this, Html.FROM_HTML_MODE_LEGACY) // for 24 api and more
                                   view!!.findViewById<CustomTextView>(R.id.article_description)?.text = htmlAsSpanned
                                }
                                else -> {
                                    val htmlAsSpanned = Html.fromHtml(this) // or for older api
                                  view!!.findViewById<CustomTextView>(R.id.article_description)?.text = htmlAsSpanned
                                }
                            }
                        }
                    } else if (post.description != null)
                        view!!.findViewById<CustomTextView>(R.id.article_description)!!.text = post.description
                }


            }
            else -> view!!.findViewById<CustomTextView>(R.id.article_description)!!.text = post.description


        }

        // The title is hidden when null and made visible otherwise. A refetch from the EventBus
        // handler fills this same view again, so the visibility is set in both cases.
        if (post.title == null) {
            view!!.findViewById<CustomTextView>(R.id.article_title)!!.visibility = View.GONE


        } else {
            view!!.findViewById<CustomTextView>(R.id.article_title)!!.visibility = View.VISIBLE
            view!!.findViewById<CustomTextView>(R.id.article_title)!!.text = post.title
        }

        if (post.categoryParentName == null)
            view!!.findViewById<CustomTextView>(R.id.tags)!!.visibility = View.GONE
        else
        view!!.findViewById<CustomTextView>(R.id.tags)!!.text = "#" + post.categoryParentName


        // Sets the same back-press close handler that init already set.
        view!!.findViewById<FrameLayout>(R.id.close_view).setOnClickListener {
            activity!!.onBackPressed()
        }
        if (post.likesCount > 0) {
            view!!.findViewById<TextView>(R.id.txt_LikeNo).visibility = View.VISIBLE
            view!!.findViewById<TextView>(R.id.txt_LikeNo)?.text = post.likesCount.toString()
        } else
            view!!.findViewById<TextView>(R.id.txt_LikeNo)?.visibility = View.GONE
        if (post.isLikedByMe) {
            this.view!!.findViewById<CheckableImageButton>(R.id.btn_like)?.isChecked = true
            view!!.findViewById<TextView>(R.id.txt_LikeNo)?.setTextColor(ContextCompat.getColor(activity as Context, R.color.red))
        } else
            this.view!!.findViewById<CheckableImageButton>(R.id.btn_like)?.isChecked = false

        // The same optimistic toggle as in fillPost. On error, the onViewCreated observer reverses
        // it through feedModel, which holds this post.
        view!!.findViewById<CheckableImageButton>(R.id.btn_like).setOnClickListener {
            this.view!!.findViewById<CheckableImageButton>(R.id.btn_like).startAnimation(GeneralUtils.scaleAnimation(requireContext()))

            if (this.view!!.findViewById<CheckableImageButton>(R.id.btn_like) is CheckableImageButton) {

                this.view!!.findViewById<CheckableImageButton>(R.id.btn_like)?.isChecked = !this.view!!.findViewById<CheckableImageButton>(R.id.btn_like).isChecked
                if (this.view!!.findViewById<CheckableImageButton>(R.id.btn_like).isChecked) {

                    this.view!!.findViewById<CheckableImageButton>(R.id.btn_like)?.isChecked = true
            post.isLikedByMe = true
            post.likesCount = post.likesCount + 1
            view!!.findViewById<TextView>(R.id.txt_LikeNo)?.setTextColor(ContextCompat.getColor(context!!, R.color.red))

            if (post.likesCount > 0) {
                view!!.findViewById<TextView>(R.id.txt_LikeNo)?.visibility = View.VISIBLE
                view!!.findViewById<TextView>(R.id.txt_LikeNo)?.text = post.likesCount.toString()
            } else
                view!!.findViewById<TextView>(R.id.txt_LikeNo)?.visibility = View.GONE


            feedViewModel.action(context!!, post.id.toString(), FeedViewModel.LIKE_ACTION, 0, "")


        } else {

                    this.view!!.findViewById<CheckableImageButton>(R.id.btn_like)?.isChecked = false
            post.isLikedByMe = false
              view!!.findViewById<TextView>(R.id.txt_LikeNo)?.setTextColor(ContextCompat.getColor(context!!, R.color.text_light))
            post.likesCount = post.likesCount - 1
            if (post.likesCount > 0) {

                view!!.findViewById<TextView>(R.id.txt_LikeNo)?.visibility = View.VISIBLE
                view!!.findViewById<TextView>(R.id.txt_LikeNo)?.text = post.likesCount.toString()
            } else
                view!!.findViewById<TextView>(R.id.txt_LikeNo)?.visibility = View.GONE


            feedViewModel.action(context!!, post.id.toString(), FeedViewModel.UNLIKE_ACTION, 0, "")

        }


            }
        }

        // Unlike the fillPost version, both branches here pass feed and the item's categoryId with
        // the action.
        view!!.findViewById<ImageView>(R.id.img_bookmark).setOnClickListener {
            view!!.findViewById<ImageView>(R.id.img_bookmark)!!
                    .startAnimation(GeneralUtils.scaleAnimation(requireContext()))

            if (post.isFavoredByMe) {
                feedViewModel.action(context!!, post.id.toString(), FeedViewModel.UN_FAVORITE_ACTION,0,"feed",null,post.categoryId)

            } else
                feedViewModel.action(context!!, post.id.toString(), FeedViewModel.FAVORITE_ACTION,0,"feed",null,post.categoryId)

        }

        view!!.findViewById<ImageView>(R.id.img_share).setOnClickListener {
            view!!.findViewById<ImageView>(R.id.img_share)
                    ?.startAnimation(GeneralUtils.scaleAnimation(requireContext()))
            // Sharing goes through GeneralUtils.shareContent instead of the dialog that fillPost
            // uses.
            GeneralUtils.shareContent(context!!, post)

        }

    }

    /**
     * Hides the shadow, duration and play button. fillPost never calls this, so those views keep
     * their layout visibility for posts.
     */
    fun hideVideoViews() {
        view!!.findViewById<ImageView>(R.id.shadowimage).visibility = View.GONE
        view!!.findViewById<CustomTextView>(R.id.txt_duration).visibility = View.GONE
        view!!.findViewById<FloatingActionButton>(R.id.fab).visibility = View.GONE


    }

    /**
     * Reports the item as read to FeedViewModel with the poc id from the payload. The success
     * callback does nothing, and no failure is handled here. The feed and its id must be non-null.
     */
    private fun updateContent(feed: Feed?, pocID: String?) {
        val id = feed?.id
        feedViewModel.updateReadContent(context!!, id!!, pocID, object : FeedCallBack {
            override fun onSuccess() {}
        })
    }




    /**
     * Registration lasts from onStart to onStop, so deep-link events arrive only while the
     * fragment is started. Exceptions from register or unregister are printed and swallowed, so
     * the lifecycle call still completes.
     */
    override fun onStart() {
        super.onStart()
        try {
            EventBus.getDefault().register(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onStop() {
        super.onStop()
        try {
            EventBus.getDefault().unregister(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * MAIN_ORDERED delivers the event on the main thread, queued behind work already posted there,
     * so the handler can touch views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    fun onDeepLinkingVideoArticleEvent(deepLinkingVideoArticleEvent: DeepLinkingVideoArticleEvent) {
        // Any exception thrown while handling the event is printed and dropped.
        try {
            println("Base.screenType.DeepLinkingVideoArticleEvent " + deepLinkingVideoArticleEvent.notificationEvent?.title + ",,,")
            // An event for the same content shows its title and description at once, then fetches
            // the full item again. Any other content closes this screen and passes the received
            // event's payload to DeepLinkingNavigationHelper.
            if (deepLinkingVideoArticleEvent.notificationEvent?.contentId==contentId) {


                view!!.findViewById<CustomTextView>(R.id.article_title)!!.text = deepLinkingVideoArticleEvent.notificationEvent?.title
                view!!.findViewById<CustomTextView>(R.id.article_description)!!.text = deepLinkingVideoArticleEvent.notificationEvent?.description

                // The result of the refetch reaches the apiResult observer, which refills the
                // whole screen over the title and description set just above.
                feedDataModel.getFeed(context!!, contentId!!,isdBrodcast!!)

            } else {
                // Back is pressed before navigating, so this screen is removed before the other
                // content opens.
                activity?.onBackPressed()
                DeepLinkingNavigationHelper.openFromHealthMainCenter(deepLinkingVideoArticleEvent.notificationEvent)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * The arguments use the keys that onViewCreated reads; the Boolean is stored as a Serializable
     * and cast back there.
     */
    companion object {
        fun newInstance(doctorContent: DoctorContent?, deepLinkingPayloadEvent: DeepLinkingHealthMainEvent, isdBrodcast: Boolean) = TopicDetailesFragment().apply {
            this.arguments = Bundle().apply {
                putSerializable("doctorContent", doctorContent)
                putSerializable("isdBrodcast", isdBrodcast)
                putSerializable("deep_linking_extra", deepLinkingPayloadEvent)
            }
        }
    }
}
