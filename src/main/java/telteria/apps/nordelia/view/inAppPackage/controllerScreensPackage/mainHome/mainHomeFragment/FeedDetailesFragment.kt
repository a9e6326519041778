/*
 * Shows the detail screen for one feed item passed in the fragment arguments, inside a swipe-back
 * container. onViewCreated sets up swiping and an observer for action results, then calls init,
 * which records the open and sends the item to fillPost for most types or to fillOtherFeed for
 * "tips" and "medium". Both fill methods populate the layout and wire the like, bookmark, share
 * and close controls; fillPost also wires the play button. A like shows on screen at once and the
 * request goes through FeedViewModel.action, while a bookmark changes only when actionsResult
 * reports success; a failed like or unlike is rolled back in the observers. The Feed read from the
 * arguments is changed in place by all of these handlers, and notifyFeed posts a refresh event
 * carrying the list position.
 */
package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHome.mainHomeFragment

import android.annotation.SuppressLint
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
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

import java.io.Serializable
import java.util.Calendar
import java.util.Date

import me.yokeyword.swipebackfragment.SwipeBackLayout

import telteria.apps.nordelia.R
import telteria.apps.nordelia.models.ReleasedSince
import telteria.apps.nordelia.utils.CustomTextView
import telteria.apps.nordelia.utils.appStructurePackage.BaseView
import telteria.apps.nordelia.utils.appUtils.CustomTimeUtils
import telteria.apps.nordelia.utils.appUtils.GeneralUtils
import telteria.apps.nordelia.utils.appUtils.HtmlUtil
import telteria.apps.nordelia.utils.dialogs.ArticlesShareDialog
import telteria.apps.nordelia.utils.statisticsUtils.StatisticsManager
import telteria.apps.nordelia.view.BaseActivity
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHome.FeedViewModel
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHome.Interface.FeedCallBack
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.posts.VideoPlayerFragment

import nordelia.telteria.net.service.store.models.Feed

import org.greenrobot.eventbus.EventBus

/**
 * attachToSwipeBack, swipeBackLayout, getSwipeBackLayout and onBack are inherited, not declared
 * here; this class only configures and calls them.
 */
class FeedDetailesFragment : BaseView() {
    /**
     * Read once on first access: the Serializable stored under "feed", cast to Feed, or null when
     * the arguments or that key are missing. Because the lazy value is cached, the same object is
     * passed to init and changed by every handler, so later reads of feedModel see updated
     * isLikedByMe, isFavoredByMe and likesCount values.
     */
    private val feedModel: Feed? by lazy {
        var feedModel: Feed? = null
        if (arguments?.getSerializable("feed") != null)
            feedModel = arguments?.getSerializable("feed") as Feed
        return@lazy feedModel
    }
    /**
     * Same pattern for the "position" key, cast to Int and null when absent; notifyFeed copies it
     * into each refresh event it posts.
     */
    private val position: Int? by lazy {
        var position: Int? = null
        if (arguments?.getSerializable("position") != null)
            position = arguments?.getSerializable("position") as Int

        return@lazy position
    }

    /**
     * Glide options shared by the image loads in fillOtherFeed; the placeholder and error
     * drawables are set on it just before those loads.
     */
    val requestOptions: RequestOptions =
            RequestOptions()
    /**
     * Ensures the swipe listener is added once per fragment instance even when
     * initSwipeConfiguration runs again for a new view; nothing in this class resets it to false.
     */
    private var swipeListenerAdded = false
    /**
     * Looked up on each access, but ViewModelProviders.of(this) returns the instance kept in this
     * fragment's ViewModelStore, so every access yields the same FeedViewModel and the observers
     * and action calls all share one actionsResult.
     */
    private val feedViewModel: FeedViewModel
        get() = ViewModelProviders.of(this).get(FeedViewModel::class.java)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // The false argument keeps the inflater from attaching the layout to container, because
        // the view returned from this method is attached by the framework.
        val rootView = inflater.inflate(R.layout.fragment_video_article, container, false)
        // context!! throws if the fragment is not attached; the root's own background is made
        // transparent, and initSwipeConfiguration does the same for the swipe container.
        rootView.background = ContextCompat.getDrawable(context!!, R.color.transparent)
        // requireView returns whatever this method returns, so every findViewById lookup in this
        // class searches the hierarchy of the view produced by attachToSwipeBack.
        return attachToSwipeBack(rootView)
    }

    @SuppressLint("RestrictedApi")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Runs only while an activity is attached; it sets the status bar to colorPrimary.
        activity?.let { GeneralUtils.changeStatusBarColor(it, ContextCompat.getColor(it, R.color.colorPrimary)) }

        // Must run before the listeners are added, because it configures the inherited swipe
        // container that the root view was attached to.
        initSwipeConfiguration(position)
        // Handles the outcome of each FeedViewModel.action call, using result.second to name the
        // action. On success only the two bookmark actions are handled. On error only the two like
        // actions are handled, undoing the optimistic change that the like click listener already
        // made.
        feedViewModel.actionsResult.observe(viewLifecycleOwner, Observer {
            // result must be non-null in both branches: a value that carries neither an error nor
            // a result throws NullPointerException inside the observer.
            if (feedViewModel.actionsResult.value?.error == null) {
                feedViewModel.actionsResult.value?.result
                        ?: throw NullPointerException()
                when (feedViewModel.actionsResult.value?.result?.second) {
                    FeedViewModel.FAVORITE_ACTION -> {
                        // The icon is changed only if the view exists, but feedModel's flag is set
                        // in either case, so the next bookmark tap sends the opposite action.
                        val bookmark: ImageView? = requireView().findViewById(R.id.img_bookmark)
                        if (bookmark != null) {
                            bookmark.setImageResource(R.drawable.ic_bookmarked)

                        }
                        feedModel?.isFavoredByMe = true
                    }
                    FeedViewModel.UN_FAVORITE_ACTION -> {
                        val bookmark: ImageView? = requireView().findViewById(R.id.img_bookmark)
                        if (bookmark != null) {
                            bookmark.setImageResource(R.drawable.ic_bookmark)
                        }
                        feedModel?.isFavoredByMe = false
                    }
                }
            } else {
                feedViewModel.actionsResult.value?.result ?: throw NullPointerException()
                when (feedViewModel.actionsResult.value?.result?.second) {
                    // A failed like is undone: the button is unchecked, the flag cleared, the
                    // count lowered by one and the grey text color restored. Example: a tap raised
                    // likesCount from 5 to 6; the error brings it back to 5 and shows "5". From 0
                    // the tap gave 1, and the error returns it to 0 and hides the count.
                    FeedViewModel.LIKE_ACTION -> {
                        val btn_like: CheckableImageButton? = requireView().findViewById(R.id.btn_like)
                        btn_like?.isChecked = false
                        feedModel?.isLikedByMe = false
                        if (requireView().findViewById<TextView>(R.id.txt_LikeNo) != null) {
                            requireView().findViewById<TextView>(R.id.txt_LikeNo).setTextColor(ContextCompat.getColor(context!!, R.color.text_light))
                        }
                        // feedModel!! throws if the arguments had no feed; unlike the handlers in
                        // the fill methods, this one has no early return based on isLikedByMe.
                        feedModel!!.likesCount -= 1
                        if (feedModel!!.likesCount > 0) {
                            requireView().findViewById<TextView>(R.id.txt_LikeNo)?.visibility = View.VISIBLE
                            requireView().findViewById<TextView>(R.id.txt_LikeNo)?.text = feedModel?.likesCount.toString()
                        } else {
                            requireView().findViewById<TextView>(R.id.txt_LikeNo)?.visibility = View.GONE
                        }
                    }
                    // A failed unlike restores the liked state: the button is checked, the flag
                    // set, the count raised by one and the text turned red. Example: a tap lowered
                    // likesCount from 3 to 2; the error brings it back to 3.
                    FeedViewModel.UNLIKE_ACTION -> {
                        val btn_like: CheckableImageButton? = requireView().findViewById(R.id.btn_like)

                        btn_like?.isChecked = true
                        feedModel?.isLikedByMe = true
                        feedModel!!.likesCount += 1
                        if (requireView().findViewById<TextView>(R.id.txt_LikeNo) != null) {

                            requireView().findViewById<TextView>(R.id.txt_LikeNo).setTextColor(ContextCompat.getColor(context!!, R.color.red))

                        }


                        if (feedModel!!.likesCount > 0) {

                            requireView().findViewById<TextView>(R.id.txt_LikeNo)?.visibility = View.VISIBLE
                            requireView().findViewById<TextView>(R.id.txt_LikeNo)?.text = feedModel!!.likesCount.toString()
                        } else {
                            requireView().findViewById<TextView>(R.id.txt_LikeNo)?.visibility = View.GONE
                        }
                    }
                }
            }
        })

        // Called after the observer is registered, so the observer is already in place before any
        // listener that init wires can send an action.
        init(feedModel)
    }


    /**
     * Resets the shared parts of the layout, records the open with StatisticsManager, then chooses
     * a fill method by type. The statistics call runs before the null check, so it can receive
     * null; after it, a null feed throws NullPointerException. Example: type "tips" or "medium"
     * goes to fillOtherFeed; any other string, or a null type, goes to fillPost.
     */
    private fun init(feed: Feed?) {
        requireView().findViewById<RecyclerView>(R.id.rv_related_posts).visibility = View.GONE
        requireView().findViewById<CustomTextView>(R.id.next_in_this_series).visibility = View.GONE
        val closeView: FrameLayout = requireView().findViewById<FrameLayout>(R.id.close_view)
        // activity!! throws if the fragment is detached when the close view is tapped.
        closeView.setOnClickListener {
            activity!!.onBackPressed()
        }
        // The listener returns true for every event, so the collapsing toolbar consumes all
        // touches and its own touch handling is not called.
        requireView().findViewById<CollapsingToolbarLayout>(R.id.collapsing).setOnTouchListener { _, _ -> true }

        StatisticsManager.onFeedOpened(feed, activity!!)
        if (feed == null)
            throw NullPointerException()
        if (feed.type != "tips" && feed.type != "medium") {
            fillPost(feed)
        } else {
            fillOtherFeed(feed)
        }
    }

    @SuppressLint("RestrictedApi")
    private fun fillPost(post: Feed) {
        val img_share: ImageView? = requireView().findViewById(R.id.img_share)
        // Hidden here, so although a click listener is set on img_share further down, the view
        // receives no taps while it stays GONE.
        img_share?.visibility = View.GONE
        feedViewModel.actionsResult.observe(viewLifecycleOwner, Observer {
            if (feedViewModel.actionsResult.value?.error == null) {
                feedViewModel.actionsResult.value?.result
                        ?: throw NullPointerException()
                when (feedViewModel.actionsResult.value?.result?.second) {
                    FeedViewModel.FAVORITE_ACTION -> {
                        val bookmark: ImageView? = requireView().findViewById(R.id.img_bookmark)
                        bookmark?.setImageResource(R.drawable.ic_bookmarked)
                        post.isFavoredByMe = true
                    }
                    FeedViewModel.UN_FAVORITE_ACTION -> {
                        val bookmark: ImageView? = requireView().findViewById(R.id.img_bookmark)
                        bookmark?.setImageResource(R.drawable.ic_bookmark)
                        post.isFavoredByMe = false

                    }
                }
            } else {
                feedViewModel.actionsResult.value?.result ?: throw NullPointerException()
                when (feedViewModel.actionsResult.value?.result?.second) {
                    // On a failed like, notifyFeed runs first. The rollback then runs only while
                    // post is still marked as liked; if the flag is already false, for example
                    // because another handler sharing this object reverted it, the count is not
                    // lowered again.
                    FeedViewModel.LIKE_ACTION -> {
                        notifyFeed()
                        if (!post.isLikedByMe) return@Observer
                        val likeButton: CheckableImageButton? = requireView().findViewById(R.id.btn_like)
                        likeButton?.isChecked = false
                        post.isLikedByMe = false
                        if (requireView().findViewById<TextView>(R.id.txt_LikeNo) != null) {
                            requireView().findViewById<TextView>(R.id.txt_LikeNo).setTextColor(ContextCompat.getColor(context!!, R.color.text_light))
                        }
                        post.likesCount -= 1
                        if (post.likesCount > 0) {
                            requireView().findViewById<TextView>(R.id.txt_LikeNo)?.visibility = View.VISIBLE
                            requireView().findViewById<TextView>(R.id.txt_LikeNo)?.text =
                                    post.likesCount.toString()
                        } else {
                            requireView().findViewById<TextView>(R.id.txt_LikeNo)?.visibility = View.GONE
                        }

                    }
                    // Mirror of the like case: after notifyFeed, the rollback is skipped when post
                    // is already marked as liked, so the count is raised at most once by this
                    // handler.
                    FeedViewModel.UNLIKE_ACTION -> {
                        notifyFeed()
                        if (post.isLikedByMe) return@Observer
                        val likeButton: CheckableImageButton? = requireView().findViewById(R.id.btn_like)
                        likeButton?.isChecked = true
                        post.isLikedByMe = true
                        post.likesCount += 1
                        if (requireView().findViewById<TextView>(R.id.txt_LikeNo) != null) {
                            requireView().findViewById<TextView>(R.id.txt_LikeNo).setTextColor(ContextCompat.getColor(context!!, R.color.red))
                        }
                        if (post.likesCount > 0) {
                            requireView().findViewById<TextView>(R.id.txt_LikeNo)?.visibility = View.VISIBLE
                            requireView().findViewById<TextView>(R.id.txt_LikeNo)?.text =
                                    post.likesCount.toString()
                        } else {
                            requireView().findViewById<TextView>(R.id.txt_LikeNo)?.visibility = View.GONE
                        }
                    }
                }
            }
        })
        // Shows the raw view count; viewNumber further down adds the localized "views" text.
        val txtVideoViewNo: CustomTextView = requireView().findViewById(R.id.txt_ViewNo)
        txtVideoViewNo.visibility = View.VISIBLE
        txtVideoViewNo.text = post.viewsCount.toString()
        // Local options used only for the thumbnail loads below, with the same drawable for both
        // placeholder and error.
        val options: RequestOptions =
                RequestOptions()
        options.placeholder(R.drawable.image_place_holder_rectangle)
        options.error(R.drawable.image_place_holder_rectangle)

        val bookmark: ImageView? = requireView().findViewById(R.id.img_bookmark)
        bookmark?.visibility = View.VISIBLE
        // The initial icon comes from isFavoredByMe; after this, only a successful bookmark result
        // changes it.
        bookmark?.setImageResource(if (post.isFavoredByMe) R.drawable.ic_bookmarked else R.drawable.ic_bookmark)
        // Media present with no videos (null or an empty list): the thumbnail and duration come
        // from media itself. Otherwise they come from the first video. The duration uses !! and
        // throws if it is missing, and its text is set only when txt_duration exists in the
        // layout.
        if (post.media != null) {
            if (post.media?.videos.isNullOrEmpty()) {
                Glide.with(activity!!).load(post.media!!.thumbnailUrl).apply(options).into(requireView().findViewById<ImageView>(R.id.image))

                if (requireView().findViewById<CustomTextView>(R.id.txt_duration) != null) {
                    requireView().findViewById<CustomTextView>(R.id.txt_duration).text =
                            GeneralUtils.calculateTime(post.media?.videoDuration!!.toLong())
                }
            } else {
                Glide.with(activity!!).load(post.media!!.videos!![0].thumbnailUrl).apply(options).into(requireView().findViewById<ImageView>(R.id.image))
                if (requireView().findViewById<CustomTextView>(R.id.txt_duration) != null) {
                    requireView().findViewById<CustomTextView>(R.id.txt_duration).text = GeneralUtils
                            .calculateTime(
                                    post.media!!.videos!![0].videoDuration!!.toLong())
                }
            }
        }
        // Bottom date: the releasedSince value from the server is used when present. Otherwise it
        // is computed as ReleasedSince.between(createdAt, now). Any exception, including a null
        // createdAt hitting !! or a failure in the date helpers, is caught and leaves the text
        // empty.
        try {
            if (post.releasedSince != null) {
                requireView().findViewById<CustomTextView>(R.id.txt_date_bottom).text =
                        CustomTimeUtils.setFeedReleasedSince(post.releasedSince!!, activity!!)
            } else {
                // Difference between the creation date and now
                val current: Date = Calendar.getInstance().time
                val lastDate: Date =
                        GeneralUtils.convertServerDateToDate(post.createdAt!!)
                val releasedSince = ReleasedSince.between(lastDate, current)
                requireView().findViewById<CustomTextView>(R.id.txt_date_bottom).text =
                        CustomTimeUtils.setFeedReleasedSince(releasedSince, activity!!)
            }

        } catch (e: Exception) {
            e.printStackTrace()
            val txtSeen: CustomTextView = requireView().findViewById(R.id.txt_date_bottom)
            txtSeen.text = ""
        }
        if (post.type != "medium" && post.type != "tips") {
            requireView().findViewById<CustomTextView>(R.id.article_title).text = post.title
        } else {
            val content = post.data as String
            val span = HtmlUtil.getSpannedFromStringsWithSpans(content, requireView().findViewById<CustomTextView>(R.id.article_title), context!!)
                    .toString()
            // Trim leading and trailing whitespace and control characters
            var startIndex = 0
            var endIndex = span.length - 1
            var isStart = true
            while (startIndex <= endIndex) {
                val index = if (isStart) startIndex else endIndex
                val isSpaceChar = span[index] <= ' '
                if (isStart) {
                    if (!isSpaceChar) {
                        isStart = false
                    } else {
                        startIndex++
                    }
                } else if (!isSpaceChar) {
                    break
                } else {
                    endIndex--
                }
            }
            val trimmedText = span.subSequence(startIndex, endIndex + 1).toString()

            requireView().findViewById<CustomTextView>(R.id.article_title).text = trimmedText
        }

        // The description is assigned as is; a null value goes straight to the text view.
        requireView().findViewById<CustomTextView>(R.id.article_description).text =
                post.description
        // Shows the parent category as a hashtag, for example "sleep" becomes "#sleep"; the tag
        // view is hidden when there is no category name.
        if (post.categoryParentName == null) {
            requireView().findViewById<CustomTextView>(R.id.tags).visibility = View.GONE
        } else {
            requireView().findViewById<CustomTextView>(R.id.tags).text =
                    "#" + post.categoryParentName
        }
        // The count shows only above zero, so 0 hides the view instead of displaying "0"; the like
        // handlers below apply the same rule after every change.
        if (post.likesCount > 0) {
            requireView().findViewById<TextView>(R.id.txt_LikeNo)?.visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.txt_LikeNo)?.text =
                    post.likesCount.toString()
        } else {
            requireView().findViewById<TextView>(R.id.txt_LikeNo)?.visibility = View.GONE
        }
        // Sets the initial like state; the count turns red only when the item is liked, and the
        // not-liked branch leaves the text color as it is.
        if (post.isLikedByMe) {
            val btn_like: CheckableImageButton? = requireView().findViewById(R.id.btn_like)
            btn_like?.isChecked = true
            if (requireView().findViewById<TextView>(R.id.txt_LikeNo) != null) {
                requireView().findViewById<TextView>(R.id.txt_LikeNo).setTextColor(ContextCompat.getColor(activity!!, R.color.red))
            }
        } else {
            val btn_like: CheckableImageButton? = requireView().findViewById(R.id.btn_like)
            btn_like?.isChecked = false
        }
        // Sends the two read updates: updateFeedContent only while feed.isRead is false, and
        // updateContent on each call to a fill method.
        updateFeedContent(post)
        updateContent(post)
        val fab: FloatingActionButton = requireView().findViewById(R.id.fab)
        // Opens VideoPlayerFragment full screen with post.media under "videoObject". The activity
        // must be a BaseActivity or the cast throws ClassCastException, and a null media value is
        // passed on as null.
        fab.setOnClickListener {
            val bundle = Bundle()
            bundle.putSerializable("videoObject", post.media as Serializable?)
            (activity as BaseActivity).addFullScreenFragmentNotBase(VideoPlayerFragment(), bundle)
        }
        // Example: 12 views gives "12 " followed by the localized views string; zero or fewer
        // hides the label.
        if (post.viewsCount > 0) {
            requireView().findViewById<CustomTextView>(R.id.viewNumber).visibility = View.VISIBLE
            requireView().findViewById<CustomTextView>(R.id.viewNumber).text =
                    post.viewsCount.toString() + " " + activity!!.resources.getString(R.string.views)
        } else {
            requireView().findViewById<CustomTextView>(R.id.viewNumber).visibility = View.GONE
        }
        val likeButton: CheckableImageButton? = requireView().findViewById(R.id.btn_like)
        // Optimistic like toggle: notifyFeed posts the refresh event before anything changes. The
        // button is flipped, and its new checked state decides the rest. Example: not liked with 4
        // likes gives checked, 5, red text and LIKE_ACTION; a second tap gives 4, grey text and
        // UNLIKE_ACTION. If the request fails, the observers revert the change.
        likeButton?.setOnClickListener {
            notifyFeed()
            requireView().findViewById<CheckableImageButton>(R.id.btn_like).startAnimation(GeneralUtils.scaleAnimation(requireContext()))
            if (requireView().findViewById<CheckableImageButton>(R.id.btn_like) is CheckableImageButton) {
                requireView().findViewById<CheckableImageButton>(R.id.btn_like).isChecked =
                        !requireView().findViewById<CheckableImageButton>(R.id.btn_like).isChecked
                if (requireView().findViewById<CheckableImageButton>(R.id.btn_like).isChecked) {
                    requireView().findViewById<CheckableImageButton>(R.id.btn_like).isChecked = true
                    post.isLikedByMe = true
                    post.likesCount += 1
                    if (requireView().findViewById<TextView>(R.id.txt_LikeNo) != null) {
                        requireView().findViewById<TextView>(R.id.txt_LikeNo).setTextColor(ContextCompat.getColor(context!!, R.color.red))
                    }
                    if (post.likesCount > 0) {
                        requireView().findViewById<TextView>(R.id.txt_LikeNo)?.visibility = View.VISIBLE
                        requireView().findViewById<TextView>(R.id.txt_LikeNo)?.text =
                                post.likesCount.toString()
                    } else {
                        requireView().findViewById<TextView>(R.id.txt_LikeNo)?.visibility = View.GONE
                    }

                    // The server call comes after the local update, so the screen never waits on
                    // the network; a failure comes back through actionsResult.
                    feedViewModel.action(context!!, post.id.toString(), FeedViewModel.LIKE_ACTION, 0, "")
                } else {
                    requireView().findViewById<CheckableImageButton>(R.id.btn_like).isChecked = false
                    post.isLikedByMe = false

                    if (requireView().findViewById<TextView>(R.id.txt_LikeNo) != null) {
                        requireView().findViewById<TextView>(R.id.txt_LikeNo).setTextColor(ContextCompat.getColor(context!!, R.color.text_light))
                    }
                    post.likesCount -= 1
                    if (post.likesCount > 0) {
                        requireView().findViewById<TextView>(R.id.txt_LikeNo)?.visibility = View.VISIBLE
                        requireView().findViewById<TextView>(R.id.txt_LikeNo)?.text = post.likesCount.toString()
                    } else {
                        requireView().findViewById<TextView>(R.id.txt_LikeNo)?.visibility = View.GONE
                    }
                    feedViewModel.action(context!!, post.id.toString(), FeedViewModel.UNLIKE_ACTION, 0, "")
                }
            }
        }
        // Not optimistic: the tap only sends the request, and the icon and isFavoredByMe change
        // when an observer sees a successful result. Unfavorite passes "feed" as the last
        // argument, while favorite passes an empty string.
        requireView().findViewById<ImageView>(R.id.img_bookmark).setOnClickListener(View.OnClickListener {
            requireView().findViewById<ImageView>(R.id.img_bookmark)?.startAnimation(GeneralUtils.scaleAnimation(requireContext()))
            if (post.isFavoredByMe) {
                feedViewModel.action(context!!, post.id.toString(), FeedViewModel.UN_FAVORITE_ACTION, 0, "feed")
            } else {
                feedViewModel.action(context!!, post.id.toString(), FeedViewModel.FAVORITE_ACTION, 0, "")
            }
        })

        requireView().findViewById<ImageView>(R.id.img_share).setOnClickListener(View.OnClickListener {
            requireView().findViewById<ImageView>(R.id.img_share)?.startAnimation(GeneralUtils.scaleAnimation(requireContext()))
            // The dismiss callback does nothing; createShareDialog builds the dialog and must be
            // called before showDialog.
            val articleShareDialog = ArticlesShareDialog(post, activity, post.id, ArticlesShareDialog.IOnShareDialogDismissed { })
            articleShareDialog.createShareDialog()
            articleShareDialog.showDialog()
        })
        requireView().findViewById<RecyclerView>(R.id.rv_related_posts).visibility = View.GONE
        requireView().findViewById<CustomTextView>(R.id.next_in_this_series).visibility = View.GONE

    }

    @SuppressLint("RestrictedApi")
    private fun fillOtherFeed(post: Feed) {
        // Runs first so the shadow, duration and play button stay hidden for these types.
        hideVideoViews()
        feedViewModel.actionsResult.observe(viewLifecycleOwner, Observer {
            if (feedViewModel.actionsResult.value?.error == null) {
                feedViewModel.actionsResult.value?.result
                        ?: throw NullPointerException()
                when (feedViewModel.actionsResult.value?.result?.second) {
                    FeedViewModel.FAVORITE_ACTION -> {
                        val bookmark: ImageView? = requireView().findViewById(R.id.img_bookmark)
                        bookmark?.setImageResource(R.drawable.ic_bookmarked)
                        post.isFavoredByMe = true
                    }
                    FeedViewModel.UN_FAVORITE_ACTION -> {
                        val bookmark: ImageView? = requireView().findViewById(R.id.img_bookmark)
                        bookmark?.setImageResource(R.drawable.ic_bookmark)
                        post.isFavoredByMe = false

                    }
                }

            } else {
                feedViewModel.actionsResult.value?.result ?: throw NullPointerException()
                when (feedViewModel.actionsResult.value?.result?.second) {
                    FeedViewModel.LIKE_ACTION -> {
                        notifyFeed()
                        // As in fillPost, notifyFeed runs first, and the rollback runs only while
                        // post is still marked as liked, so a state already reverted on this
                        // shared object is not lowered twice.
                        if (!post.isLikedByMe) return@Observer
                        val likeButton: CheckableImageButton? = requireView().findViewById(R.id.btn_like)
                        likeButton?.isChecked = false
                        post.isLikedByMe = false
                        if (requireView().findViewById<TextView>(R.id.txt_LikeNo) != null) {
                            requireView().findViewById<TextView>(R.id.txt_LikeNo).setTextColor(ContextCompat.getColor(context!!, R.color.text_light))
                        }
                        post.likesCount -= 1
                        if (post.likesCount > 0) {
                            requireView().findViewById<TextView>(R.id.txt_LikeNo)?.visibility = View.VISIBLE
                            requireView().findViewById<TextView>(R.id.txt_LikeNo)?.text =
                                    post.likesCount.toString()
                        } else {
                            requireView().findViewById<TextView>(R.id.txt_LikeNo)?.visibility = View.GONE
                        }
                    }
                    FeedViewModel.UNLIKE_ACTION -> {
                        notifyFeed()
                        // Skips the rollback when post is already marked as liked, so this handler
                        // raises the count at most once.
                        if (post.isLikedByMe) return@Observer
                        val likeButton: CheckableImageButton? = requireView().findViewById(R.id.btn_like)
                        likeButton?.isChecked = true
                        post.isLikedByMe = true
                        post.likesCount += 1
                        if (requireView().findViewById<TextView>(R.id.txt_LikeNo) != null) {
                            requireView().findViewById<TextView>(R.id.txt_LikeNo).setTextColor(ContextCompat.getColor(context!!, R.color.red))
                        }
                        if (post.likesCount > 0) {
                            requireView().findViewById<TextView>(R.id.txt_LikeNo)?.visibility = View.VISIBLE
                            requireView().findViewById<TextView>(R.id.txt_LikeNo)?.text =
                                    post.likesCount.toString()
                        } else {
                            requireView().findViewById<TextView>(R.id.txt_LikeNo)?.visibility = View.GONE
                        }
                    }
                }
            }

        })
        // Hides the doctor name and image card, and shows the view count, date and share icon,
        // which fillPost leaves hidden.
        requireView().findViewById<CustomTextView>(R.id.txt_doctorName).visibility = View.GONE
        requireView().findViewById<RelativeLayout>(R.id.imageCard).visibility = View.GONE
        requireView().findViewById<CustomTextView>(R.id.txt_ViewNo).visibility = View.VISIBLE
        requireView().findViewById<CustomTextView>(R.id.txt_date).visibility = View.VISIBLE
        requireView().findViewById<CustomTextView>(R.id.txt_ViewNo).text = post.viewsCount.toString()
        requireView().findViewById<ImageView>(R.id.img_share).visibility = View.VISIBLE

        // txt_date first gets the article released-since text, or an empty string on any
        // exception. It is overwritten further down by convertServerDateToAppDate(createdAt), and
        // that later value is what stays on screen.
        try {
            println("VideoArticleFragment.fillTopic: " + post.releasedSince)
            requireView().findViewById<CustomTextView>(R.id.txt_date).text =
                    CustomTimeUtils.setArticleReleasedSince(post.releasedSince, activity!!)


        } catch (e: Exception) {
            e.printStackTrace()
            requireView().findViewById<CustomTextView>(R.id.txt_date).text = ""
        }
        // Sets the drawables on the shared requestOptions before any load below uses them.
        requestOptions.placeholder(R.drawable.image_place_holder_rectangle)
        requestOptions.error(R.drawable.image_place_holder_rectangle)
        // Article type: the image view is hidden and tip_image shown, and the first image, if any,
        // is still loaded into that image view. Other types show the image view and load the first
        // image, otherwise media.url, otherwise nothing.
        if (post.typeInt == Feed.TYPE_ARTICLE) {
            requireView().findViewById<ImageView>(R.id.image).visibility = View.GONE
            requireView().findViewById<CustomTextView>(R.id.tip_image).visibility = View.VISIBLE
            if (post.media?.images != null && !post.media?.images?.isEmpty()!!) {
                Glide.with(activity!!).load(post.media!!.images!!.get(0).url).apply(requestOptions).into(requireView().findViewById<ImageView>(R.id.image))
            }
        } else {
            requireView().findViewById<ImageView>(R.id.image).visibility = View.VISIBLE
            requestOptions.placeholder(R.drawable.image_place_holder_rectangle)
            requestOptions.error(R.drawable.image_place_holder_rectangle)
            if (post.media?.images != null && !post.media?.images?.isEmpty()!!) {
                Glide.with(activity!!).load(post.media!!.images!!.get(0).url).apply(requestOptions).into(requireView().findViewById<ImageView>(R.id.image))
            } else if (post.media?.url != null) {
                Glide.with(activity!!).load(post.media!!.url).apply(requestOptions).into(requireView().findViewById<ImageView>(R.id.image))
            }
            requireView().findViewById<CustomTextView>(R.id.tip_image).visibility = View.GONE
        }

        requireView().findViewById<ImageView>(R.id.img_bookmark).visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.img_bookmark).setImageResource(
                if (post.isFavoredByMe) R.drawable.ic_bookmarked else R.drawable.ic_bookmark
        )
        // createdAt!! is outside any try here, so a null createdAt throws NullPointerException;
        // the result replaces the text set earlier in the try.
        requireView().findViewById<CustomTextView>(R.id.txt_date).text = GeneralUtils.convertServerDateToAppDate(post.createdAt!!)

        if (post.viewsCount > 0) {

            requireView().findViewById<CustomTextView>(R.id.viewNumber).visibility = View.VISIBLE
            requireView().findViewById<CustomTextView>(R.id.viewNumber).text =
                    post.viewsCount.toString() + " " + activity!!.resources.getString(R.string.views)

        } else {

            requireView().findViewById<CustomTextView>(R.id.viewNumber).visibility = View.GONE

        }
        // Same bottom-date rules as in fillPost: the server value first, otherwise a value
        // computed from createdAt, and an empty text on any exception.
        try {
            if (post.releasedSince != null) {
                requireView().findViewById<CustomTextView>(R.id.txt_date_bottom).text =
                        CustomTimeUtils.setFeedReleasedSince(post.releasedSince!!, activity!!)

            } else {
                // Difference between the creation date and now
                val current: Date = Calendar.getInstance().time
                val lastDate: Date =
                        GeneralUtils.convertServerDateToDate(post.createdAt!!)
                val releasedSince = ReleasedSince.between(lastDate, current)
                requireView().findViewById<CustomTextView>(R.id.txt_date_bottom).text =
                        CustomTimeUtils.setFeedReleasedSince(releasedSince, activity!!)
            }

        } catch (e: Exception) {
            e.printStackTrace()
            requireView().findViewById<CustomTextView>(R.id.txt_date_bottom).text = ""
        }
        // HTML in a String data field is rendered with Html.fromHtml, using the flags overload
        // with 0 (legacy mode) from API 24 and the single-argument form below it. When data is not
        // a String, the plain description is used.
        if (post.data is String) {
            val content = post.data as String

            if (post.type == "tips" || post.type == "medium") {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    requireView().findViewById<CustomTextView>(R.id.article_description)?.text =
                            Html.fromHtml(content, 0)
                } else {
                    requireView().findViewById<CustomTextView>(R.id.article_description)?.text =
                            Html.fromHtml(content)
                }

            } else if (post.description != null) {
                requireView().findViewById<CustomTextView>(R.id.article_description).text = post.description
            }

        } else {
            requireView().findViewById<CustomTextView>(R.id.article_description).text = post.description
        }
        updateFeedContent(post)
        updateContent(post)
        // A null title hides the title view instead of leaving it empty; otherwise the view is
        // made visible again and filled.
        if (post.title == null) {
            requireView().findViewById<CustomTextView>(R.id.article_title).visibility = View.GONE
        } else {
            requireView().findViewById<CustomTextView>(R.id.article_title).visibility = View.VISIBLE
            requireView().findViewById<CustomTextView>(R.id.article_title).text = post.title
        }
        if (post.categoryParentName == null) {
            requireView().findViewById<CustomTextView>(R.id.tags).visibility = View.GONE
        } else {
            requireView().findViewById<CustomTextView>(R.id.tags).text = "#" + post.categoryParentName
        }
        val closeView: FrameLayout = requireView().findViewById<FrameLayout>(R.id.close_view)
        closeView.setOnClickListener {
            activity!!.onBackPressed()
        }
        // Same rule as in fillPost: the count shows only above zero.
        if (post.likesCount > 0) {
            requireView().findViewById<TextView>(R.id.txt_LikeNo).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.txt_LikeNo)?.text = (post.likesCount.toString())
        } else {
            requireView().findViewById<TextView>(R.id.txt_LikeNo)?.visibility = View.GONE
        }
        if (post.isLikedByMe) {
            val btn_like: CheckableImageButton? = requireView().findViewById(R.id.btn_like)
            btn_like?.isChecked = true
            if (requireView().findViewById<TextView>(R.id.txt_LikeNo) != null) {
                requireView().findViewById<TextView>(R.id.txt_LikeNo).setTextColor(ContextCompat.getColor(activity!!, R.color.red))
            }
        } else {
            val btn_like: CheckableImageButton? = requireView().findViewById(R.id.btn_like)
            btn_like?.isChecked = false
        }
        val likeButton: CheckableImageButton? = requireView().findViewById(R.id.btn_like)
        // Same optimistic toggle as in fillPost: notifyFeed first, then the button is flipped, the
        // count changes by one, the color is updated and the request is sent. Example: 0 likes,
        // tapped, gives 1 with the count shown; tapping again gives 0 and hides it.
        likeButton?.setOnClickListener {
            notifyFeed()
            requireView().findViewById<CheckableImageButton>(R.id.btn_like).startAnimation(GeneralUtils.scaleAnimation(requireContext()))
            if (requireView().findViewById<CheckableImageButton>(R.id.btn_like) is CheckableImageButton) {
                requireView().findViewById<CheckableImageButton>(R.id.btn_like).isChecked =
                        !requireView().findViewById<CheckableImageButton>(R.id.btn_like).isChecked
                if (requireView().findViewById<CheckableImageButton>(R.id.btn_like).isChecked) {
                    requireView().findViewById<CheckableImageButton>(R.id.btn_like).isChecked = true
                    post.isLikedByMe = true
                    post.likesCount += 1
                    if (requireView().findViewById<TextView>(R.id.txt_LikeNo) != null) {
                        requireView().findViewById<TextView>(R.id.txt_LikeNo).setTextColor(ContextCompat.getColor(context!!, R.color.red))
                    }
                    if (post.likesCount > 0) {
                        requireView().findViewById<TextView>(R.id.txt_LikeNo)?.visibility = View.VISIBLE
                        requireView().findViewById<TextView>(R.id.txt_LikeNo)?.text =
                                post.likesCount.toString()
                    } else {
                        requireView().findViewById<TextView>(R.id.txt_LikeNo)?.visibility = View.GONE
                    }
                    feedViewModel.action(context!!, post.id.toString(), FeedViewModel.LIKE_ACTION, 0, "")
                } else {
                    requireView().findViewById<CheckableImageButton>(R.id.btn_like).isChecked = false
                    post.isLikedByMe = false
                    if (requireView().findViewById<TextView>(R.id.txt_LikeNo) != null) {
                        requireView().findViewById<TextView>(R.id.txt_LikeNo).setTextColor(ContextCompat.getColor(context!!, R.color.text_light))
                    }
                    post.likesCount -= 1
                    if (post.likesCount > 0) {
                        requireView().findViewById<TextView>(R.id.txt_LikeNo)?.visibility = View.VISIBLE
                        requireView().findViewById<TextView>(R.id.txt_LikeNo)?.text =
                                post.likesCount.toString()
                    } else {
                        requireView().findViewById<TextView>(R.id.txt_LikeNo)?.visibility = View.GONE
                    }
                    feedViewModel.action(context!!, post.id.toString(), FeedViewModel.UNLIKE_ACTION, 0, "")
                }
            }
        }
        val bookmark: ImageView? = requireView().findViewById(R.id.img_bookmark)

        bookmark?.setOnClickListener {
            requireView().findViewById<ImageView>(R.id.img_bookmark).startAnimation(GeneralUtils.scaleAnimation(requireContext()))
            // isFavoredByMe is read at tap time, so it reflects the last successful result the
            // observers applied, not the state when the screen was filled.
            val favoredByMe = post.isFavoredByMe
            if (favoredByMe) {


                // Both bookmark requests pass "feed", null and post.categoryId; only the action
                // constant differs.
                feedViewModel.action(context!!, post.id.toString(), FeedViewModel.UN_FAVORITE_ACTION, 0, "feed", null, post.categoryId)
            } else {
                feedViewModel.action(context!!, post.id.toString(), FeedViewModel.FAVORITE_ACTION, 0, "feed", null, post.categoryId)
            }

        }
        requireView().findViewById<ImageView>(R.id.img_share).setOnClickListener(View.OnClickListener {
            requireView().findViewById<ImageView>(R.id.img_share)?.startAnimation(GeneralUtils.scaleAnimation(requireContext()))
            // Hands the whole Feed to GeneralUtils.shareContent instead of the share dialog used
            // in fillPost.
            GeneralUtils.shareContent(context!!, post)
        })
    }

    /**
     * Hides the shadow over the image, the duration label and the play button. It uses
     * requireView, so calling it while there is no view throws IllegalStateException.
     */
    fun hideVideoViews() {
        requireView().findViewById<ImageView>(R.id.shadowimage).visibility = View.GONE
        requireView().findViewById<CustomTextView>(R.id.txt_duration).visibility = View.GONE
        requireView().findViewById<FloatingActionButton>(R.id.fab).visibility = View.GONE
    }

    /**
     * Sends the read update keyed by the feed id on every call, with an empty string argument and
     * a callback that ignores both outcomes. feed?.id followed by !! throws NullPointerException
     * when either the feed or its id is null.
     */
    private fun updateContent(feed: Feed?) {
        val feedId = feed?.id
        feedViewModel.updateReadContent(context!!, feedId!!, "",
                object : FeedCallBack {
                    override fun onSuccess() {}

                    override fun onFailed(message: String) {}
                })

    }

    private fun updateFeedContent(feed: Feed) {
        // The cast throws when mineId is null or holds something other than a String.
        val mineId = feed.mineId as String
        // The request is only sent while the feed is unread. A success marks it read, so later
        // calls on the same object skip it, and UpdateFeedContentCallback lowers the badge and
        // marks its Home row.
        val readCallback = UpdateFeedContentCallback(feed)
        if (!feed.isRead)
            feedViewModel.updateFeedReadContent(context!!, mineId,
                    object : FeedCallBack by readCallback {
                        override fun onSuccess() {
                            feed.isRead = true
                            readCallback.onSuccess()
                        }
                    }
            )
    }

    /**
     * Applies the swipe settings each time a view is created, but adds the listener only the first
     * time for this fragment instance, as guarded by swipeListenerAdded.
     */
    private fun initSwipeConfiguration(position: Int?) {
        // Edge flags from which the swipe-back gesture may start
        swipeBackLayout.setEdgeOrientation(3)
        // Makes the swipe container transparent, like the inflated root in onCreateView.
        swipeBackLayout.background = ContextCompat.getDrawable(context!!, R.color.transparent)
        if (swipeListenerAdded) return
        swipeListenerAdded = true
        // Each drag state change calls notifyFeed, so every change of state in a swipe posts its
        // own refresh event. Edge touches and scroll progress are ignored.
        this.getSwipeBackLayout().addSwipeListener(object : SwipeBackLayout.OnSwipeListener {
            override fun onDragStateChange(state: Int) {
                notifyFeed()

            }

            override fun onEdgeTouch(oritentationEdgeFlag: Int) {}
            override fun onDragScrolled(scrollPercent: Float) {

            }
        })
    }

    /**
     * Posts a new refreshData event on the default EventBus, carrying this screen's list position,
     * or null when no position argument was given. Callers post it from the like click listeners
     * before the Feed changes, from the like-error handlers in the fill methods, and on swipe drag
     * changes.
     */
    fun notifyFeed() {
        val refreshData = refreshData()
        refreshData.position = position
        EventBus.getDefault().post(refreshData)
    }

    /**
     * Returns whatever the inherited onBack decides; this override adds no behavior.
     */
    override fun onBack(): Boolean {
        return super.onBack()
    }

}
