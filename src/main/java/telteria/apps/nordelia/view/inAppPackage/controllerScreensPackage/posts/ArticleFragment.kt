/*
 * Shows one feed post passed in the arguments under "post": its title, image, description, dates,
 * view count, likes, bookmark, share button and an optional doctor header. onViewCreated first
 * subscribes to feedViewModel.actionsResult and then calls init(), which fills the views from the
 * post and wires the like, bookmark, share and close taps. Like taps update the screen and the
 * post at once and send the action. The observer undoes that change if the result carries an
 * error. Bookmark taps only send the action, and the icon flips when a successful result comes
 * back. The post object is changed in place, so its isLikedByMe, likesCount and isFavoredByMe stay
 * in step with the screen. Deep-link events are received only between onStart and onStop.
 */
package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.posts

import android.annotation.SuppressLint
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProviders

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.internal.CheckableImageButton

import kotlinx.android.synthetic.main.fragment_article.view.*

import telteria.apps.nordelia.R
import telteria.apps.nordelia.utils.CustomTextView
import telteria.apps.nordelia.utils.appStructurePackage.BaseView
import telteria.apps.nordelia.utils.appUtils.CustomTimeUtils
import telteria.apps.nordelia.utils.appUtils.GeneralUtils
import telteria.apps.nordelia.utils.events.DeepLinkingPayloadEvent
import telteria.apps.nordelia.view.BaseActivity
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.home.DeepLinkingNavigationHelper
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHealthCenter.healthCenterDetails.AlsoFromDoctorBadge
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHealthCenter.healthCenterDetails.ArticleDoctorBadge
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHealthCenter.healthCenterDetails.DescribeForYouDoctorBadge
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHome.FeedViewModel
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHome.Interface.FeedCallBack

import nordelia.telteria.net.service.store.models.ApiResult
import nordelia.telteria.net.service.store.models.Feed

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ArticleFragment : BaseView() {

    /**
     * Shared by every Glide load on this screen, including the doctor photo. init() sets its
     * placeholder and error drawables before any load uses it.
     */
    val requestOptions = RequestOptions()

    /**
     * Throws if the fragment has no arguments or no Feed under "post". Every caller must supply
     * it, because nearly every view here reads it.
     */
    private val post by lazy { arguments!!.getSerializable("post") as Feed }

    private val viewModel by lazy {
        PostViewModel(requireActivity())
    }

    /**
     * Null when no "doctorId" was passed. It is sent as the pocID to updateReadContent and with
     * both bookmark actions.
     */
    private val doctorId by lazy { arguments?.getSerializable("doctorId") as String? }

    /**
     * Bundle.getString gives null for a missing key. The doctor header is shown only when both
     * this and doctorImage are non-null.
     */
    private val doctorName by lazy { arguments!!.getString("doctorName") }

    private val doctorImage by lazy { arguments!!.getString("doctorImage") }

    private val parentTitle by lazy { arguments!!.getString("parentTitle") }

    private val relesNote by lazy { arguments!!.getString("releseNoteDate") }

    /**
     * Null when the opener passed no "CategoryId" (saved lists, library topics); the bookmark is
     * then sent without a category.
     */
    private val categoryId by lazy { arguments?.getSerializable("CategoryId") as String? }

    /**
     * The value "broadcast" hides the like, share and view-count controls in init() and skips all
     * badge events in updateContent.
     */
    private val isEntity by lazy { arguments?.getSerializable("isEntity") as String? }

    /**
     * In updateContent, true picks DescribeForYouDoctorBadge for an unread post, and false or null
     * picks AlsoFromDoctorBadge.
     */
    private val isFromDescribe by lazy { arguments?.getSerializable("isFromDescribe") as Boolean? }

    /**
     * ViewModelProviders keeps one instance per owner and class, so every read returns the same
     * FeedViewModel while this fragment's ViewModelStore lives. The observer and the taps
     * therefore share one actionsResult.
     */
    private val feedViewModel: FeedViewModel
        get() = ViewModelProviders.of(this).get(FeedViewModel::class.java)


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_article, container, false)
    }


    @SuppressLint("RestrictedApi")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        activity?.let {
            GeneralUtils.changeStatusBarColor(
                it,
                ContextCompat.getColor(
                    requireActivity(),
                    R.color.colorPrimary
                )
            )
        }
        // LiveData hands its current value to a new observer as soon as the observer is active, so
        // a result left over from an earlier view (for example before a rotation) would be applied
        // again. That value is captured here so it can be recognised.
        val staleResult = feedViewModel.actionsResult.value
        val feedResultObserver = object :
            androidx.lifecycle.Observer<ApiResult<Pair<Int, Int>>> {
            // Only the first delivery is checked, and it is dropped only if it is the very same
            // object that was captured. A newer result arriving first is still handled.
            private var skipStale = staleResult != null
            override fun onChanged(feed: ApiResult<Pair<Int, Int>>?) {
                // A result already handled before this view was created is not applied again.
                if (skipStale) {
                    skipStale = false
                    if (feed === staleResult) return
                }
                // The result is read back from the LiveData rather than from the argument. result
                // must be non-null even on error, since its second element holds the action code
                // that picks the branch.
                if (feedViewModel.actionsResult.value?.error == null) {
                    when (feedViewModel.actionsResult.value?.result!!.second) {
                        // A successful like or unlike needs no work here because the tap already
                        // updated the screen. Only the bookmark state waits for the server.
                        FeedViewModel.FAVORITE_ACTION -> {
                            requireView().img_bookmark?.setImageResource(R.drawable.ic_bookmarked)
                            post.isFavoredByMe = true
                        }
                        FeedViewModel.UN_FAVORITE_ACTION -> {
                            requireView().img_bookmark?.setImageResource(R.drawable.ic_bookmark)
                            post.isFavoredByMe = false

                        }
                    }
                } else {
                    // the action failed, so the optimistic like/unlike is rolled back
                    when (feedViewModel.actionsResult.value?.result!!.second) {
                        // A failed unlike restores the liked state. For example, if the tap took
                        // the count from 5 to 4, this puts it back to 5 and shows it in red.
                        FeedViewModel.UNLIKE_ACTION -> {
                            requireView().btn_like?.isChecked = true
                            post.isLikedByMe = true
                            post.likesCount = post.likesCount + 1
                            requireView().txt_LikeNo?.setTextColor(
                                ContextCompat.getColor(
                                    requireContext(),
                                    R.color.red
                                )
                            )

                            if (post.likesCount > 0) {
                                requireView().txt_LikeNo?.visibility = View.VISIBLE
                                requireView().txt_LikeNo?.text = post.likesCount.toString()
                            } else {
                                requireView().txt_LikeNo?.visibility = View.GONE
                            }
                        }
                        // Mirror of the branch above. A failed like from 0 to 1 drops the count
                        // back to 0, which hides the label.
                        FeedViewModel.LIKE_ACTION -> {
                            requireView().btn_like?.isChecked = false
                            post.isLikedByMe = false
                            requireView().txt_LikeNo?.setTextColor(
                                ContextCompat.getColor(
                                    requireContext(),
                                    R.color.text_light
                                )
                            )
                            post.likesCount = post.likesCount - 1
                            if (post.likesCount > 0) {
                                requireView().txt_LikeNo?.visibility = View.VISIBLE
                                requireView().txt_LikeNo?.text = post.likesCount.toString()
                            } else {
                                requireView().txt_LikeNo?.visibility = View.GONE
                            }

                        }
                    }

                }
            }
        }
        // It is bound to viewLifecycleOwner so the observer goes away with the view, and it is
        // registered before init() wires the taps that trigger actions.
        feedViewModel.actionsResult.observe(viewLifecycleOwner, feedResultObserver)
        init()
    }

    @SuppressLint("RestrictedApi")
    private fun init() {
        // Broadcast posts hide the interaction controls and show the date. Other posts show the
        // controls and hide the date, though later steps can set the date text again.
        // actions_parent_layout is changed only in the broadcast branch.
        if (isEntity != null && (isEntity == "broadcast")) {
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

        requireView().txt_ViewNo?.setText(post.viewsCount.toString())

        // If formatting the release time throws, the date is blanked rather than crashing the
        // screen. txt_date is written again further down, and the last write is the one shown.
        try {

            println("VideoArticleFragment.fillTopic: ${post.releasedSince}")

            requireView().txt_date.setText(
                CustomTimeUtils.setArticleReleasedSince(
                    post.releasedSince,
                    requireActivity()
                )
            )
        } catch (e: Exception) {
            e.printStackTrace()
            requireView().txt_date.setText("")
        }


        // Articles show tip_image and hide article_image. Other types show article_image and load
        // the first media image, falling back to media.url when there are no images.
        requestOptions.placeholder(R.drawable.image_place_holder_rectangle)
        requestOptions.error(R.drawable.image_place_holder_rectangle)
        if (post.typeInt == Feed.TYPE_ARTICLE) {

            requireView().article_image.visibility = View.GONE
            requireView().tip_image.visibility = View.VISIBLE
            if (post.media != null) {
                if (post.media?.images != null && !post.media?.images!!.isEmpty()) {
                    Glide.with(requireActivity()).load(post.media!!.images!![0].url)
                        .apply(requestOptions)
                        .into(requireView().article_image)
                }
            }

        } else {
            requireView().article_image.visibility = View.VISIBLE
            requestOptions.placeholder(R.drawable.image_place_holder_rectangle)
            requestOptions.error(R.drawable.image_place_holder_rectangle)

            if (post.media != null) {
                if (post.media?.images != null && !post.media?.images!!.isEmpty()) {
                    Glide.with(requireActivity()).load(post.media!!.images!![0].url)
                        .apply(requestOptions)
                        .into(requireView().article_image)

                } else {
                    if (post.media != null && post.media?.url != null) {
                        Glide.with(requireActivity()).load(post.media!!.url)
                            .apply(requestOptions)
                            .into(requireView().article_image)

                    }
                }
            }
            requireView().tip_image.visibility = View.GONE

        }
        // The icon reflects isFavoredByMe at the moment of opening. Afterwards only the
        // actionsResult observer changes it.
        requireView().img_bookmark.visibility = View.VISIBLE
        requireView().img_bookmark.setImageResource(
            if (post.isFavoredByMe) R.drawable.ic_bookmarked else R.drawable.ic_bookmark
        )
        // This replaces the text set from releasedSince above. createdAt must be non-null or this
        // throws.
        requireView().txt_date.setText(
            GeneralUtils.convertServerDateToAppDate(
                post.createdAt!!
            )
        )
        // Produces text such as "12 views" using the views string. A count of 0 hides the label
        // even for non-broadcast posts.
        if (post.viewsCount > 0) {
            requireView().viewNumber.text = post.viewsCount.toString() + " " + resources.getString(
                R.string.views
            )
        } else {
            requireView().viewNumber.visibility = View.GONE
        }

        // HTML is rendered only for String data on "tips" or "medium" posts, using the flags
        // overload of Html.fromHtml on Android N and above. Other String data falls back to the
        // description only when that is non-null. Non-String data always uses the description.
        if (post.data is String) {
            val htmlData = post.data as String
            if ((post.type == "tips") || post.type == "medium") {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    requireView().article_description?.text = Html.fromHtml(
                        htmlData,
                        Html.FROM_HTML_MODE_LEGACY
                    )
                } else {
                    requireView().article_description?.text = Html.fromHtml(htmlData)
                }
            } else if (post.description != null) {
                requireView().article_description.text = post.description

            }

        } else {
            requireView().article_description.text = post.description
        }
        // Runs every time the view is built, passing the read flag as it was when the screen
        // opened.
        updateContent(post, doctorId, isFromDescribe, post.isRead)

        if (post.title == null) {
            requireView().article_title.visibility = View.GONE
        } else {


            requireView().article_title.visibility = View.VISIBLE
            requireView().article_title.text = post.title
        }

        // A non-null parent category name is shown with a leading "#", for example "#Nutrition".
        if (post.categoryParentName == null) {
            requireView().tags.visibility = View.GONE
        } else {
            requireView().tags.visibility = View.VISIBLE
            requireView().tags.text = "#" + post.categoryParentName
        }
        requireView().close_view.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                requireActivity().onBackPressed()
            }
        })

        // The bottom date uses the feed-style formatter. It is blank when releasedSince is null or
        // formatting throws.
        try {
            if (post?.releasedSince != null) {
                requireView().txt_date_bottom?.text =
                    CustomTimeUtils.setFeedReleasedSince(post?.releasedSince, requireContext())
                        .toString().trim()
            } else {
                requireView().txt_date_bottom?.text = ""
            }
        } catch (e: Exception) {
            e.printStackTrace()
            requireView().txt_date_bottom?.text = ""
        }

        // Sets the starting like count and colour from the post. The not-liked branch leaves the
        // text colour at its layout default.
        if (post.likesCount > 0) {
            requireView().txt_LikeNo.visibility = View.VISIBLE
            requireView().txt_LikeNo?.text = post.likesCount.toString()
        } else {
            requireView().txt_LikeNo?.visibility = View.GONE
        }

        if (post.isLikedByMe) {
            requireView().btn_like?.isChecked = true
            requireView().txt_LikeNo?.setTextColor(
                ContextCompat.getColor(
                    requireActivity(),
                    R.color.red
                )
            )
        } else {
            requireView().btn_like?.setChecked(false)
        }

        // Only a CheckableImageButton is toggled. The new checked state decides whether this is a
        // like or an unlike, and the count and post change before the request goes out, so the
        // observer can roll them back on error. For example, unliking at 1 gives 0 and hides the
        // label.
        requireView().btn_like.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                requireView().btn_like.startAnimation(
                    GeneralUtils.scaleAnimation(
                        requireContext()
                    )
                )
                if (requireView().btn_like is CheckableImageButton) {
                    requireView().btn_like.setChecked(!requireView().btn_like.isChecked())


                    if (requireView().btn_like.isChecked()) {
                        // like
                        requireView().btn_like.isChecked = true

                        post.isLikedByMe = true
                        post.likesCount = post.likesCount + 1
                        requireView().txt_LikeNo?.setTextColor(
                            ContextCompat.getColor(
                                requireContext(),
                                R.color.red
                            )
                        )

                        if (post.likesCount > 0) {
                            requireView().txt_LikeNo?.visibility = View.VISIBLE
                            requireView().txt_LikeNo?.text = post.likesCount.toString()
                        } else {
                            requireView().txt_LikeNo?.visibility = View.GONE
                        }

                        feedViewModel.action(
                            requireContext(), post.id.toString(), FeedViewModel.LIKE_ACTION, 0, ""
                        )
                    } else {
                        // unlike
                        requireView().btn_like.isChecked = false
                        post.isLikedByMe = false
                        requireView().txt_LikeNo?.setTextColor(
                            ContextCompat.getColor(
                                requireContext(),
                                R.color.text_light
                            )
                        )
                        post.likesCount = post.likesCount - 1
                        if (post.likesCount > 0) {
                            requireView().txt_LikeNo?.visibility = View.VISIBLE
                            requireView().txt_LikeNo?.text = post.likesCount.toString()
                        } else {
                            requireView().txt_LikeNo?.visibility = View.GONE
                        }

                        feedViewModel.action(
                            requireContext(),
                            post.id.toString(),
                            FeedViewModel.UNLIKE_ACTION,
                            0,
                            ""
                        )
                    }
                }
            }
        })

        // The doctor header needs both name and image. When it is shown, txt_date is overwritten a
        // third time with the feed-style release text.
        if (doctorName != null && doctorImage != null) {
            requireView().doctor_info.visibility = View.VISIBLE
            requireView().txt_doctorName.setText(doctorName)
            Glide.with(requireActivity()).load(doctorImage).apply(requestOptions)
                .into(requireView().doctor_photo)

            try {


                if (post?.releasedSince != null) {
                    requireView().txt_date?.text =
                        CustomTimeUtils.setFeedReleasedSince(post?.releasedSince, requireContext())
                            .toString().trim()
                } else {
                    requireView().txt_date?.text = ""
                }
            } catch (e: Exception) {
                e.printStackTrace()
                requireView().txt_date?.text = ""
            }
        } else {
            requireView().doctor_info.visibility = View.GONE
        }

        // The action is chosen from isFavoredByMe. Neither the icon nor the post changes here,
        // because both wait for the observer to see a successful result.
        requireView().img_bookmark.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                requireView().img_bookmark.startAnimation(
                    GeneralUtils.scaleAnimation(
                        requireContext()
                    )
                )

                if (post.isFavoredByMe) {
                    feedViewModel.action(
                        requireContext(), post.id.toString(), FeedViewModel.UN_FAVORITE_ACTION, 0, "pre-content", doctorId, categoryId
                    )
                } else {
                    feedViewModel.action(
                        requireContext(), post.id.toString(), FeedViewModel.FAVORITE_ACTION, 0, "pre-content", doctorId, categoryId
                    )

                }
            }
        })
        requireView().img_share.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                requireView().img_share?.startAnimation(
                    GeneralUtils.scaleAnimation(
                        requireContext()
                    )
                )

                // Hands the whole post to the shared share helper.
                GeneralUtils.shareContent(requireContext(), post)
            }
        })


    }

    /**
     * Reports the post as read through feedViewModel. feed must be non-null or id!! throws before
     * any request is made. The isFromDescribe parameter shadows the property of the same name.
     */
    private fun updateContent(
        feed: Feed?, pocID: String?, isFromDescribe: Boolean?, isRead: Boolean
    ) {
        feedViewModel.updateReadContent(
            requireContext(), feed?.id!!, pocID, object : FeedCallBack {
                // Broadcast posts only trigger the data refresh. Other posts also post an
                // ArticleDoctorBadge carrying the read flag from opening time. Only if the post
                // was unread, they post one follow-up badge marked read, chosen by isFromDescribe.
                override fun onSuccess() {
                    if (isEntity != null && (isEntity == "broadcast")) {
                        BaseActivity.onNotfiyDataIfRequired()

                    } else {
                        BaseActivity.onNotfiyDataIfRequired()
                        val articleDoctor = ArticleDoctorBadge()
                        articleDoctor.isFromDescribe = isFromDescribe != null
                        articleDoctor.isRead = isRead
                        EventBus.getDefault().post(articleDoctor)
                        if (!isRead) {
                            if (isFromDescribe != null && isFromDescribe!!) {
                                val describeForYouDoctorBadge = DescribeForYouDoctorBadge()
                                describeForYouDoctorBadge.isRead = true
                                EventBus.getDefault().post(describeForYouDoctorBadge)
                            } else {
                                val alsoFromDoctor = AlsoFromDoctorBadge()
                                alsoFromDoctor.isRead = true
                                EventBus.getDefault().post(alsoFromDoctor)
                            }
                        }
                    }
                }


                // Even on failure the refresh hook is still called, but no badge events are sent.
                override fun onFailed(message: String) {
                    BaseActivity.onNotfiyDataIfRequired()
                }
            })
    }

    /**
     * Subscribes to EventBus while the fragment is started, so onDeepLinkingEvent runs only in
     * that window. Any exception from registering is printed instead of crashing.
     */
    override fun onStart() {
        super.onStart()
        try {
            EventBus.getDefault().register(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Paired with the registration in onStart. Any exception from unregistering is printed.
     */
    override fun onStop() {
        super.onStop()
        try {
            EventBus.getDefault().unregister(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * MAIN_ORDERED queues delivery on the main thread. When the event's contentId matches this
     * post, the title and description are replaced in place. Otherwise this screen is popped and
     * navigation moves to the event's target. A null notificationEvent throws at the !! and is
     * caught below.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    fun onDeepLinkingEvent(deepLinkingPayloadEvent: DeepLinkingPayloadEvent) {
        try {
            if (deepLinkingPayloadEvent?.notificationEvent?.contentId == post?.id) {
                requireView().findViewById<CustomTextView>(R.id.article_title).text =
                    deepLinkingPayloadEvent?.notificationEvent?.title
                requireView().findViewById<CustomTextView>(R.id.article_description).text =
                    deepLinkingPayloadEvent?.notificationEvent?.description ?: null
            } else {
                requireActivity().onBackPressed()
                DeepLinkingNavigationHelper.openTapFromDeepLinking(deepLinkingPayloadEvent?.notificationEvent!!)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


}
