/*
 * Shows one video article screen in one of two modes, chosen in init. Without a "post" argument it
 * runs in topic mode: it shows one entry of the "topics" list, starting at topicPosition, and
 * lists the rest in a horizontal series. Otherwise fillPost shows the single post. Both modes fill
 * the same views and wire the play, like, bookmark and share buttons. Like taps change the screen
 * at once and then call feedViewModel.action; one observer of actionsResult applies bookmark
 * results and undoes likes that come back with an error. EventBus delivers deep-link events only
 * between onStart and onStop.
 */
package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.posts

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager

import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.internal.CheckableImageButton

import java.io.Serializable
import java.util.Calendar

import kotlinx.android.synthetic.main.fragment_video_article.view.*

import telteria.apps.nordelia.R
import telteria.apps.nordelia.models.DeepLinkItem
import telteria.apps.nordelia.models.ReleasedSince
import telteria.apps.nordelia.utils.appStructurePackage.BaseView
import telteria.apps.nordelia.utils.appUtils.CustomTimeUtils
import telteria.apps.nordelia.utils.appUtils.GeneralUtils
import telteria.apps.nordelia.utils.appUtils.HtmlUtil
import telteria.apps.nordelia.utils.dialogs.ArticlesShareDialog
import telteria.apps.nordelia.utils.events.DeepLinkingPayloadEvent
import telteria.apps.nordelia.utils.events.DeepLinkingVideoArticleEvent
import telteria.apps.nordelia.view.BaseActivity
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.home.DeepLinkingNavigationHelper
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHome.FeedViewModel
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHome.Interface.FeedCallBack
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.posts.adapters.RelatedPostsAdapter

import nordelia.telteria.net.service.store.models.Feed
import nordelia.telteria.net.service.store.response.DoctorContent

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class VideoArticleFragment : BaseView() {

    /**
     * Built only in topic mode when there is more than one topic; the play button and the series
     * clicks refresh it so that read state and selection are redrawn.
     */
    var adapter: RelatedPostsAdapter? = null

    /**
     * The topic now on screen. The single actionsResult observer reads it, so results apply to
     * whichever topic the user last selected rather than the first one shown.
     */
    private var currentTopic: Feed? = null

    /**
     * True when no "post" argument was passed, which makes init use the "topics" list instead.
     */
    private val isMyPrescriptionTopic by lazy { post == null }

    /**
     * Reads the argument twice, once to test for null and once to cast, so a missing key gives
     * null instead of a failed cast.
     */
    private val post by lazy { if (arguments?.getSerializable("post") != null) arguments?.getSerializable("post") as Feed else null }
    private val topics by lazy { arguments?.getSerializable("topics") as ArrayList<Feed> }
    /**
     * Bundle.getInt returns 0 for a missing key, so this is null only when the fragment has no
     * arguments at all.
     */
    private val topicPosition by lazy { arguments?.getInt("topicPosition") }
    private val prescriptionModel by lazy { arguments?.getSerializable("prescriptionsModel") as DoctorContent }
    private val doctorId by lazy { arguments?.getSerializable("doctorId") as String? }

    /**
     * arguments!! throws when the fragment has no arguments; with arguments present, a missing key
     * gives null, and bindPocData and fillPost then hide the doctor block.
     */
    private val doctorName by lazy { arguments!!.getString("doctorName") }
    private val doctorImage by lazy { arguments!!.getString("doctorImage") }

    /**
     * Used as the "#" tag in topic mode, in place of the topic's own category.
     */
    private val parentTitle by lazy { arguments!!.getString("parentTitle") }
    private val relesNote by lazy { arguments!!.getString("releseNoteDate") }

    /**
     * The value "broadcast" hides the like, share, view-count and action views and shows the top
     * date instead.
     */
    private val isEntity by lazy { arguments?.getSerializable("isEntity") as String? }
    /**
     * Null when the opener passed no "CategoryId"; the bookmark is then sent without a category.
     */
    private val categoryId: String? by lazy { arguments?.getSerializable("CategoryId") as String? }
    /**
     * Passed on as the seen flag of updateContent; only a true value lets its callback mark the
     * item read.
     */
    private val isFromDescribe: Boolean? by lazy { arguments?.getSerializable("isFromDescribe") as Boolean? }

    private val viewModel: PostViewModel by lazy { PostViewModel(activity as Context) }
    /**
     * A getter, so every access asks ViewModelProviders again; that returns the same instance for
     * this fragment, so the observer and the action calls share one actionsResult.
     */
    private val feedViewModel: FeedViewModel
        get() = ViewModelProviders.of(this).get(FeedViewModel::class.java)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_video_article, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The activity can be null once the fragment is detached, so the status bar colour is only
        // changed when it is present.
        if (activity != null) GeneralUtils.changeStatusBarColor(activity!!, ContextCompat.getColor(activity!!, R.color.colorPrimary))

        init()
    }

    private fun init() {
        // Hidden first and shown again below unless the entity is a broadcast.
        requireView().img_share.visibility = View.GONE
        requireView().appbar.addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {

            // Hide the play button once the toolbar is nearly collapsed
            override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
                // Measures how far the bar is from fully collapsed. With totalScrollRange 600, an
                // offset of -500 gives 500 - 600 = -100, which is at least -150, so the play
                // button hides; an offset of -400 gives -200, so it shows.
                if ((Math.abs(verticalOffset) - appBarLayout.totalScrollRange) >= -150) {
                    requireView().fab.visibility = View.GONE

                } else {
                    requireView().fab.visibility = View.VISIBLE
                }

            }
        })


        // In topic mode a null topicPosition, which only happens without arguments, falls back to
        // the first topic. fillTopic is called with true here because this is the only call that
        // registers the observer and builds the series list.
        if (isMyPrescriptionTopic) {
            if (topicPosition == null) {
                fillTopic(topics[0], true)
            } else {
                fillTopic(topics[topicPosition!!], true)
            }
        } else {
            fillPost(post!!)
        }



        // Runs after fillPost or fillTopic, which apply the same visibility rule, so the broadcast
        // rule holds whichever path ran.
        if (isEntity != null && isEntity == "broadcast") {
            requireView().btn_like.visibility = View.GONE
            requireView().img_share.visibility = View.GONE
            requireView().viewNumber.visibility = View.GONE
            requireView().actions_parent_layout.visibility = View.GONE
            requireView().txt_date.visibility = View.VISIBLE
        } else {
            requireView().btn_like.visibility = View.VISIBLE
            requireView().img_share.visibility = View.VISIBLE
            requireView().viewNumber.visibility = View.VISIBLE

            requireView().txt_date.visibility = View.GONE
        }






        // Closes this screen through the activity's shared manager; nothing happens if that
        // manager is null.
        requireView().close_view.setOnClickListener { BaseActivity.manager?.removeFragment() }

        // Returning true consumes every touch on the collapsing toolbar, so the toolbar's children
        // never receive those touches.
        requireView().collapsing.setOnTouchListener { _, _ -> true }

        // Runs after the fill methods and sets the doctor name and photo again; any exception is
        // printed and the screen stays as filled.
        bindPocData()


    }

    private fun bindPocData() {
        try {
            val options: RequestOptions
            val requestBuilder: RequestBuilder<Drawable>
            options = RequestOptions()
            options.placeholder(R.drawable.image_place_holder_rectangle)
            options.error(R.drawable.image_place_holder_rectangle)

            // The doctor block needs both the name and the image; if either is missing the whole
            // block is hidden.
            if (doctorName != null && doctorImage != null) {
                requireView().txt_doctorName.text = doctorName

                requireView().doctor_info.visibility = View.VISIBLE
                requestBuilder = Glide.with(activity as Context)
                        .load(doctorImage)
                        .apply(options)
                requestBuilder.into(requireView().doctor_photo!!)

            } else {
                requireView().doctor_info.visibility = View.GONE
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @SuppressLint("RestrictedApi")
    private fun fillPost(post: Feed) {
        if (isEntity != null && isEntity == "broadcast") {
            requireView().btn_like.visibility = View.GONE
            requireView().img_share.visibility = View.GONE
            requireView().viewNumber.visibility = View.GONE
            requireView().actions_parent_layout.visibility = View.GONE
            requireView().txt_date.visibility = View.VISIBLE
        } else {
            requireView().btn_like.visibility = View.VISIBLE
            requireView().img_share.visibility = View.VISIBLE
            requireView().viewNumber.visibility = View.VISIBLE
            requireView().txt_date.visibility = View.GONE
        }


        // On success only the bookmark results change the screen, turning the icon on or off and
        // storing the state on the post. On an error result a like or unlike is undone. For
        // example, a like that raised the count from 4 to 5 drops back to 4 with a grey count. The
        // action code is read from result.second on both branches, so a result is expected even on
        // error.
        feedViewModel.actionsResult.observe(viewLifecycleOwner, Observer {
            if (feedViewModel.actionsResult.value?.error == null) {
                when (feedViewModel.actionsResult.value?.result!!.second) {
                    FeedViewModel.FAVORITE_ACTION -> {
                        requireView().img_bookmark?.setImageResource(R.drawable.ic_bookmarked)
                        post?.isFavoredByMe = true
                    }
                    FeedViewModel.UN_FAVORITE_ACTION -> {
                        requireView().img_bookmark?.setImageResource(R.drawable.ic_bookmark)
                        post?.isFavoredByMe = false

                    }
                }


            } else {

                when (feedViewModel.actionsResult.value?.result!!.second) {
                    FeedViewModel.LIKE_ACTION -> {
                        requireView().btn_like?.isChecked = false
                        post?.isLikedByMe = false
                        requireView().txt_LikeNo?.setTextColor(ContextCompat.getColor(context!!, R.color.text_light))
                        post.likesCount -= 1
                        if (post.likesCount > 0) {
                            requireView().txt_LikeNo?.visibility = View.VISIBLE
                            requireView().txt_LikeNo?.text = post.likesCount.toString()
                        } else {
                            requireView().txt_LikeNo?.visibility = View.GONE
                        }
                    }

                    FeedViewModel.UNLIKE_ACTION -> {


                        requireView().btn_like?.isChecked = true
                        post?.isLikedByMe = true

                        post.likesCount += 1
                        requireView().txt_LikeNo?.setTextColor(ContextCompat.getColor(context!!, R.color.red))
                        if (post.likesCount > 0) {
                            requireView().txt_LikeNo?.visibility = View.VISIBLE
                            requireView().txt_LikeNo?.text = post.likesCount.toString()
                        } else {
                            requireView().txt_LikeNo?.visibility = View.GONE
                        }

                    }
                }
            }


        })
        // A count of zero hides the views label, even when the broadcast check above made it
        // visible.
        if (post.viewsCount > 0) {
            requireView().viewNumber.text = post.viewsCount.toString() + " " + (activity as Context).resources.getString(R.string.views)
        } else {
            requireView().viewNumber.visibility = View.GONE
        }
        // The same placeholder is used while the image loads and when it fails.
        val options = RequestOptions()
        options.placeholder(R.drawable.image_place_holder_rectangle)
        options.error(R.drawable.image_place_holder_rectangle)
        // The icon matches the post's current bookmark state; later changes come only from the
        // observer.
        requireView().img_bookmark.visibility = View.VISIBLE
        requireView().img_bookmark.setImageResource(
            if (post.isFavoredByMe) R.drawable.ic_bookmarked else R.drawable.ic_bookmark
        )

        // If media exists but has no videos, its own thumbnail and duration are used; otherwise
        // the first entry of videos supplies both. With no media, the image and duration are left
        // as the layout has them.
        if (post.media != null && post.media!!.videos.isNullOrEmpty()) {
            Glide.with(activity as Context)
                    .load((post.media!!.thumbnailUrl))
                    .apply(options)
                    .into(requireView().image!!)
            // Synthetic view lookups give null when the layout has no such view, so the duration
            // is set only when the view exists.
            if (requireView().txt_duration != null) {

                requireView().txt_duration.text = GeneralUtils.calculateTime(post.media!!.videoDuration!!.toLong())
            }
        } else if (post.media != null && !post.media!!.videos.isNullOrEmpty()) {

            Glide.with(activity as Context)
                    .load((post.media!!.videos!![0].thumbnailUrl))
                    .apply(options)
                    .into(requireView().image!!)

            if (requireView().txt_duration != null) {

                requireView().txt_duration.text = GeneralUtils.calculateTime(post.media!!.videos!![0].videoDuration!!.toLong())
            }
        }
        try {
            // Without releasedSince the age is computed from createdAt to now. Any failure, such
            // as a null createdAt, lands in the catch and leaves the top date blank.
            if (post.releasedSince != null) {

                requireView().txt_date.text = CustomTimeUtils.setFeedReleasedSince(post.releasedSince!!, activity!!)
                requireView().txt_date_bottom.text = CustomTimeUtils.setFeedReleasedSince(post.releasedSince!!, activity!!)
            } else {
                val dateNow = Calendar.getInstance().time
                val date = GeneralUtils.convertServerDateToDate(post.createdAt!!)
                val releasedSince = ReleasedSince.between(date, dateNow)
                requireView().txt_date!!.text = CustomTimeUtils.setFeedReleasedSince(releasedSince, activity!!)

            }
        } catch (e: Exception) {
            e.printStackTrace()
            requireView().txt_date!!.text = ""
        }
        // Repeats the doctor block and overwrites the bottom date: it shows releasedSince trimmed,
        // or blank when releasedSince is null.
        if (doctorName != null && doctorImage != null) {

            requireView().doctor_info.visibility = View.VISIBLE
            requireView().txt_doctorName.text = doctorName

            Glide.with(activity as Context)
                    .load(doctorImage)
                    .apply(options)
                    .into(requireView().doctor_photo!!)
            try {
                if (post?.releasedSince != null) {
                    requireView().txt_date_bottom?.text = CustomTimeUtils.setFeedReleasedSince(post?.releasedSince, context!!).toString().trim()
                } else {
                    requireView().txt_date_bottom?.text = ""
                }
            } catch (e: Exception) {
                e.printStackTrace()
                requireView().txt_date_bottom?.text = ""
            }
        } else {
            requireView().doctor_info.visibility = View.GONE
        }
        // For "medium" and "tips" posts, data holds HTML, which is converted to text and used as
        // the title; other types use the plain title.
        if (post.type.equals("medium") || post.type.equals("tips")) {
            var htmlString = post.data as String
            var spannedString: String = HtmlUtil.getSpannedFromStringsWithSpans(htmlString, requireView().article_title, context!!).toString()
            // Trim leading and trailing whitespace and control characters
            var first = 0
            var last = spannedString.length - 1
            var startFound = false
            while (first <= last) {
                val c = spannedString[if (!startFound) first else last]
                if (!startFound) {
                    if (c <= ' ') {
                        first++
                    } else {
                        startFound = true
                    }
                } else {
                    if (c <= ' ') {
                        last--
                    } else {
                        break
                    }
                }
            }
            requireView().article_title.text = spannedString.subSequence(first, last + 1).toString()
        } else {
            requireView().article_title.text = post.title
        }
        requireView().article_description.text = post.description
        // The tag shows the parent category with a leading "#" and is hidden when there is none.
        if (post.categoryParentName == null) {
            requireView().tags.visibility = View.GONE
        } else {
            requireView().tags.visibility = View.VISIBLE
            requireView().tags.text = "#" + post.categoryParentName
        }


        // A zero or negative count hides the number, so it never shows 0.
        if (post.likesCount > 0) {
            requireView().txt_LikeNo?.visibility = View.VISIBLE
            requireView().txt_LikeNo?.text = post.likesCount.toString()
        } else {
            requireView().txt_LikeNo?.visibility = View.GONE
        }

        // The count turns red only when liked; the else branch leaves the colour from the layout,
        // since fillPost runs once on fresh views.
        if (post.isLikedByMe == true) {
            requireView().btn_like?.isChecked = true



            requireView().txt_LikeNo?.setTextColor(ContextCompat.getColor(activity as Context, R.color.red))
        } else {
            requireView().btn_like?.isChecked = false

        }

        // isRead is passed before it is set to true, so updateContent's callback sees the state
        // from before this screen opened. An absent doctorId is sent as "".
        if (doctorId != null) {

            updateContent(post, doctorId, isFromDescribe, post.isRead)
            (post).isRead = true
        } else {
            updateContent(post, "", isFromDescribe, post.isRead)
            (post).isRead = true
        }


        // Opens the player full screen, passing the post's media under "videoObject".
        requireView().fab.setOnClickListener(View.OnClickListener {
            val bundle = Bundle()
            bundle.putSerializable("videoObject", post.media as Serializable?)
            (activity as BaseActivity).addFullScreenFragmentNotBase(VideoPlayerFragment(), bundle)
        })
        // The update is optimistic. The button is toggled and the count changed locally, then the
        // action is sent; an error result makes the observer undo the change. Taps do nothing if
        // the view is not a CheckableImageButton.
        requireView().btn_like!!.setOnClickListener {
            requireView().btn_like!!.startAnimation(GeneralUtils.scaleAnimation(requireContext()))

            if (requireView().btn_like is CheckableImageButton) {
                requireView().btn_like!!.isChecked = !requireView().btn_like!!.isChecked
                if (requireView().btn_like!!.isChecked) {

                    requireView().btn_like!!.isChecked = true


                    post?.isLikedByMe = true
                    post.likesCount += 1

                    requireView().txt_LikeNo?.setTextColor(ContextCompat.getColor(context!!, R.color.red))
                    if (post.likesCount > 0) {
                        requireView().txt_LikeNo?.visibility = View.VISIBLE
                        requireView().txt_LikeNo?.text = post.likesCount.toString()
                    } else {
                        requireView().txt_LikeNo?.visibility = View.GONE
                    }
                    feedViewModel.action(context!!, post.id.toString(), FeedViewModel.LIKE_ACTION, 0, "")

                } else {

                    requireView().btn_like!!.isChecked = false

                    post?.isLikedByMe = false

                    requireView().txt_LikeNo?.setTextColor(ContextCompat.getColor(context!!, R.color.text_light))
                    post.likesCount -= 1

                    if (post.likesCount > 0) {
                        requireView().txt_LikeNo?.visibility = View.VISIBLE
                        requireView().txt_LikeNo?.text = post.likesCount.toString()
                    } else {
                        requireView().txt_LikeNo?.visibility = View.GONE
                    }

                    feedViewModel.action(context!!, post.id.toString(), FeedViewModel.UNLIKE_ACTION, 0, "")

                }
            }
        }
        // Nothing changes locally here; the icon and isFavoredByMe change only when the observer
        // sees a successful result. The request carries "pre-content", the doctor id and the
        // category id.
        requireView().img_bookmark.setOnClickListener {
            requireView().img_bookmark?.startAnimation(GeneralUtils.scaleAnimation(requireContext()))
            if (post.isFavoredByMe == true) {
                feedViewModel.action(context!!, post.id.toString(), FeedViewModel.UN_FAVORITE_ACTION, 0, "pre-content", doctorId, categoryId)
            } else {
                feedViewModel.action(context!!, post.id.toString(), FeedViewModel.FAVORITE_ACTION, 0, "pre-content", doctorId, categoryId)
            }
        }


        requireView().img_share.setOnClickListener {
            requireView().img_share?.startAnimation(GeneralUtils.scaleAnimation(requireContext()))
            var id = post.id
            // The dismiss callback is empty, so closing the dialog needs no follow-up on this
            // screen.
            val shareDialog = ArticlesShareDialog(post, activity as Activity?, id, ArticlesShareDialog.IOnShareDialogDismissed { })
            shareDialog.createShareDialog()
            shareDialog.showDialog()
        }

        // A single post has no series, so the related list and its heading stay hidden.
        requireView().rv_related_posts.visibility = View.GONE
        requireView().next_in_this_series.visibility = View.GONE
    }


    @SuppressLint("RestrictedApi")
    private fun fillTopic(topic: Feed, isFirstTime: Boolean) {

        if (isEntity != null && isEntity == "broadcast") {
            requireView().btn_like.visibility = View.GONE
            requireView().img_share.visibility = View.GONE
            requireView().viewNumber.visibility = View.GONE
            requireView().actions_parent_layout.visibility = View.GONE
            requireView().txt_date.visibility = View.VISIBLE
        } else {
            requireView().btn_like.visibility = View.VISIBLE
            requireView().img_share.visibility = View.VISIBLE
            requireView().viewNumber.visibility = View.VISIBLE
            requireView().txt_date.visibility = View.GONE
        }


        // Raised locally each time a topic is shown, including when the same one is selected
        // again; nothing here sends it to the server.
        topic.viewsCount = topic.viewsCount + 1

        currentTopic = topic
        // Reads currentTopic rather than the captured parameter, so a result applies to the topic
        // shown at the moment it arrives. It returns early if none is set.
        if (isFirstTime) feedViewModel.actionsResult.observe(viewLifecycleOwner, Observer {
            val topic = currentTopic ?: return@Observer
            if (feedViewModel.actionsResult.value?.error == null) {
                when (feedViewModel.actionsResult.value?.result!!.second) {
                    FeedViewModel.FAVORITE_ACTION -> {
                        requireView().img_bookmark?.setImageResource(R.drawable.ic_bookmarked)
                        topic.isFavoredByMe = true
                    }
                    FeedViewModel.UN_FAVORITE_ACTION -> {
                        requireView().img_bookmark?.setImageResource(R.drawable.ic_bookmark)
                        topic.isFavoredByMe = false

                    }
                }
            } else {

                when (feedViewModel.actionsResult.value?.result!!.second) {
                    FeedViewModel.LIKE_ACTION -> {
                        requireView().btn_like?.isChecked = false
                        topic.isLikedByMe = false
                        requireView().txt_LikeNo?.setTextColor(ContextCompat.getColor(context!!, R.color.text_light))
                        topic.likesCount -= 1
                        if (topic.likesCount > 0) {
                            requireView().txt_LikeNo?.visibility = View.VISIBLE
                            requireView().txt_LikeNo?.text = topic.likesCount.toString()
                        } else {
                            requireView().txt_LikeNo?.visibility = View.GONE
                        }
                    }

                    FeedViewModel.UNLIKE_ACTION -> {


                        requireView().btn_like?.isChecked = true
                        topic.isLikedByMe = true

                        topic.likesCount += 1
                        requireView().txt_LikeNo?.setTextColor(ContextCompat.getColor(context!!, R.color.red))
                        if (topic.likesCount > 0) {
                            requireView().txt_LikeNo?.visibility = View.VISIBLE
                            requireView().txt_LikeNo?.text = topic.likesCount.toString()
                        } else {
                            requireView().txt_LikeNo?.visibility = View.GONE
                        }

                    }
                }
            }


        })

        // Unlike fillPost, the views label is always shown here, even for zero, because the count
        // was just raised.
        requireView().viewNumber.text = topic.viewsCount.toString() + " " + (activity as Context).resources.getString(R.string.views)
        requireView().img_bookmark.visibility = View.VISIBLE
        requireView().img_bookmark.setImageResource(
            if (topic.isFavoredByMe) R.drawable.ic_bookmarked else R.drawable.ic_bookmark
        )

        val options = RequestOptions()
        options.placeholder(R.drawable.image_place_holder_rectangle)
        options.error(R.drawable.image_place_holder_rectangle)
        // The first video's thumbnail and duration win; otherwise media's own ones are used, but
        // only when media.url is set.
        if (topic.media?.videos != null && !topic.media!!.videos.isNullOrEmpty()) {
            Glide.with(activity as Context)
                    .load((topic.media!!.videos!![0].thumbnailUrl))
                    .apply(options)
                    .into(requireView().image!!)
            if (requireView().txt_duration != null) {

                requireView().txt_duration.text = GeneralUtils.calculateTime(topic.media!!.videos!![0].videoDuration!!.toLong())
            }
        } else if (topic.media?.url != null) {

            Glide.with(activity as Context)
                    .load((topic.media!!.thumbnailUrl))
                    .apply(options)
                    .into(requireView().image!!)
            if (requireView().txt_duration != null) {

                requireView().txt_duration.text = GeneralUtils.calculateTime(topic.media!!.videoDuration!!.toLong())
            }
        }

        // The tag comes from the "parentTitle" argument, the same for every topic in the series.
        if (parentTitle == null) {
            requireView().tags.visibility = View.GONE
        } else {
            requireView().tags.visibility = View.VISIBLE
            requireView().tags.text = "#" + parentTitle
        }

        try {
            // A null releasedSince throws here and lands in the catch, which blanks the top date
            // and skips the bottom date.
            if (requireView().txt_date != null)
                requireView().txt_date.text = CustomTimeUtils.setArticleReleasedSinceNewProcess(topic.releasedSince!!, activity!!)

            if (topic.releasedSince != null) {
                if (requireView().txt_date_bottom != null)
                    requireView().txt_date_bottom!!.text = CustomTimeUtils.setArticleReleasedSinceNewProcess(topic.releasedSince!!, activity!!)
            } else {
                if (requireView().txt_date_bottom != null)
                    requireView().txt_date_bottom!!.text = ""
            }


        } catch (e: Exception) {
            e.printStackTrace()
            if (requireView().txt_date != null)
                requireView().txt_date!!.text = ""
        }


        // Every field is reassigned because the same views are reused when another topic in the
        // series is selected.
        requireView().article_title.text = topic.title
        requireView().article_title.text = topic.title
        requireView().article_description.text = topic.description


        if (topic.likesCount > 0) {
            requireView().txt_LikeNo?.visibility = View.VISIBLE
            requireView().txt_LikeNo?.text = topic.likesCount.toString()
        } else {
            requireView().txt_LikeNo?.visibility = View.GONE
        }

        // Both branches set a colour, so a red count left by a previously shown liked topic is
        // cleared.
        if (topic.isLikedByMe == true) {
            requireView().btn_like?.isChecked = true



            requireView().txt_LikeNo?.setTextColor(ContextCompat.getColor(activity as Context, R.color.red))
        } else {
            requireView().btn_like?.isChecked = false
            requireView().txt_LikeNo?.setTextColor(ContextCompat.getColor(activity as Context, R.color.text_light))

        }
        // As in fillPost, the read state from before is passed, and then the topic is marked read
        // locally.
        if (doctorId != null) {

            updateContent(topic, doctorId, isFromDescribe, topic.isRead)
            (topic).isRead = true
        } else {
            updateContent(topic, "", isFromDescribe, topic.isRead)
            (topic).isRead = true
        }

        // Playing marks the topic read and refreshes the series list so that its read state is
        // redrawn before the player opens.
        requireView().fab.setOnClickListener(View.OnClickListener {
            val bundle = Bundle()
            bundle.putSerializable("videoObject", topic.media!! as Serializable)
            topic.isRead = true
            adapter?.notifyDataSetChanged()
            (activity as BaseActivity).addFullScreenFragmentNotBase(VideoPlayerFragment(), bundle)
        })
        // Same optimistic toggle as fillPost, applied to this topic. A result for it reaches the
        // observer through currentTopic.
        requireView().btn_like!!.setOnClickListener {
            requireView().btn_like!!.startAnimation(GeneralUtils.scaleAnimation(requireContext()))
            if (requireView().btn_like is CheckableImageButton) {
                requireView().btn_like!!.isChecked = !requireView().btn_like!!.isChecked
                if (requireView().btn_like!!.isChecked) {

                    requireView().btn_like!!.isChecked = true


                    topic?.isLikedByMe = true
                    topic.likesCount += 1

                    requireView().txt_LikeNo?.setTextColor(ContextCompat.getColor(context!!, R.color.red))
                    if (topic.likesCount > 0) {
                        requireView().txt_LikeNo?.visibility = View.VISIBLE
                        requireView().txt_LikeNo?.text = topic.likesCount.toString()
                    } else {
                        requireView().txt_LikeNo?.visibility = View.GONE
                    }
                    feedViewModel.action(context!!, topic.id.toString(), FeedViewModel.LIKE_ACTION, 0, "")

                } else {

                    requireView().btn_like!!.isChecked = false


                    topic.isLikedByMe = false

                    requireView().txt_LikeNo?.setTextColor(ContextCompat.getColor(context!!, R.color.text_light))
                    topic.likesCount -= 1

                    if (topic.likesCount > 0) {
                        requireView().txt_LikeNo?.visibility = View.VISIBLE
                        requireView().txt_LikeNo?.text = topic.likesCount.toString()
                    } else {
                        requireView().txt_LikeNo?.visibility = View.GONE
                    }

                    feedViewModel.action(context!!, topic.id.toString(), FeedViewModel.UNLIKE_ACTION, 0, "")

                }
            }
        }
        // As in fillPost, only the observer changes the icon, once the server result arrives.
        requireView().img_bookmark.setOnClickListener {
            requireView().img_bookmark!!.startAnimation(GeneralUtils.scaleAnimation(requireContext()))
            if (topic.isFavoredByMe == true) {
                feedViewModel.action(context!!, topic.id.toString(), FeedViewModel.UN_FAVORITE_ACTION, 0, "pre-content", doctorId, categoryId)
            } else {
                feedViewModel.action(context!!, topic.id.toString(), FeedViewModel.FAVORITE_ACTION, 0, "pre-content", doctorId, categoryId)
            }
        }


        requireView().img_share.setOnClickListener { }
        // Built once. With a single topic there is no series, so the list and its heading are
        // hidden.
        if (isFirstTime) {
            if (topics.size > 1) {
                if (topicPosition != null) {
                    topicPosition?.toInt()
                }

                requireView().rv_related_posts.visibility = View.VISIBLE
                requireView().next_in_this_series.visibility = View.VISIBLE
                // The heading's format string receives the total number of topics as text.
                requireView().next_in_this_series.text = String.format(getString(R.string.next_in_this_series), topics!!.size.toString())

                requireView().rv_related_posts.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
                // The adapter starts with topicPosition selected. Clicking an item marks it seen
                // with seen set to true, fills the screen from it with isFirstTime false, and
                // moves the selection there.
                adapter = RelatedPostsAdapter(activity as Context, topics, object : OnPostItemClicked {
                    override fun onPostClicked(item: Feed, position: Int) {
                        if (doctorId != null) {
                            updateContent(item, doctorId, true, item.isRead)
                        } else {
                            updateContent(item, "", true, item.isRead)
                        }
                        (item).isRead = true
                        fillTopic(item, false)
                        adapter!!.selectedPosition = position
                        adapter!!.notifyDataSetChanged()

                    }
                }, topicPosition!!)
                requireView().rv_related_posts.adapter = adapter
                // Scrolls so that the topic opened first is visible in the series list.
                requireView().rv_related_posts.scrollToPosition(topicPosition!!)
            } else {
                requireView().rv_related_posts.visibility = View.GONE
                requireView().next_in_this_series.visibility = View.GONE
            }
        }


    }

    /**
     * Reports the item as read. The callback marks it read only when seen is true and the item was
     * unread when the call was made. For example, with seen null the callback changes nothing,
     * though the callers set isRead themselves anyway. A null item or id makes postId!! throw.
     */
    private fun updateContent(item: Feed?, doctorId: String?, seen: Boolean?, isRead: Boolean) {
        val postId = item?.id
        feedViewModel.updateReadContent(context!!, postId!!, doctorId, FeedCallBack {
            if (seen == true && !isRead) {
                item?.isRead = true
            }
        })
    }

    override fun onStart() {
        super.onStart()
        // Registered only while started, so deep-link events reach this screen only while it is on
        // screen; an exception from registering is printed and ignored.
        try {
            EventBus.getDefault().register(this);
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onStop() {
        super.onStop()
        try {
            // Mirrors onStart, so a stopped screen gets no events; an exception from unregistering
            // is printed and ignored.
            EventBus.getDefault().unregister(this);
        } catch (e: Exception) {
            e.printStackTrace()

        }
    }

    /**
     * MAIN_ORDERED runs the handler on the main thread, queued after the post. A link to the post
     * already shown updates its title and description in place. Any other link closes this screen,
     * then navigates to the target. In topic mode post is null, so only an event whose contentId
     * is null counts as a match.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    fun onDeepLinkingEvent(deepLinkingPayloadEvent: DeepLinkingPayloadEvent) {
        try {
            if (deepLinkingPayloadEvent.notificationEvent?.contentId == post?.id) {

                requireView().article_title.text = deepLinkingPayloadEvent.notificationEvent?.title
                requireView().article_description.text = deepLinkingPayloadEvent.notificationEvent?.description

            } else {

                // This screen is popped first so that the helper opens the target without this
                // screen on top.
                activity!!.onBackPressed()

                DeepLinkingNavigationHelper.openTapFromDeepLinking(deepLinkingPayloadEvent.notificationEvent!!)
            }
        } catch (e: Exception) {
            e.printStackTrace()

        }
    }

    /**
     * Closes this screen when a prescribe or broadcast link arrives; other content types are
     * ignored. A null notificationEvent throws and is caught.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    fun onDeepLinkingHealthAlsoFromDoctorEvent(deepLinkingVideoArticleEvent: DeepLinkingVideoArticleEvent) {
        try {

            if (deepLinkingVideoArticleEvent.notificationEvent!!.contentType == DeepLinkItem.PRESCRIBE ||
                    deepLinkingVideoArticleEvent.notificationEvent!!.contentType == DeepLinkItem.BROADCAST) {

                BaseActivity.manager?.removeFragment()
            }

        } catch (e: Exception) {
            e.printStackTrace()

        }
    }
}
