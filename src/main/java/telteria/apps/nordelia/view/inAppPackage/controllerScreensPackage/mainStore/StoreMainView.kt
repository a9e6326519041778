/*
 * Runs the store home screen: it shows counts of surgeries and channels, a strip of up to four top
 * channels, and an app bar that cross-fades between two toolbar layouts as it collapses.
 * onViewCreated sets the status bar and title, then registers three LiveData observers on
 * StoreMainViewModel. After that it fills the screen from cached lists, starts the count request,
 * wires the clicks and attaches the app bar offset listener. allChannels and allSurgeries are
 * shared state: the cache or the observers fill them, and the click handlers pass them on to the
 * next screens as Serializable extras.
 */
package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainStore

import android.animation.Animator
import android.content.Context
import android.os.Bundle
import android.view.View

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView

import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.wang.avi.AVLoadingIndicatorView

import kotlin.math.abs

import telteria.apps.nordelia.R
import telteria.apps.nordelia.utils.CachingUtils
import telteria.apps.nordelia.utils.CustomTextView
import telteria.apps.nordelia.utils.appStructurePackage.ALayoutableView
import telteria.apps.nordelia.utils.appStructurePackage.BaseView
import telteria.apps.nordelia.utils.appUtils.GeneralUtils
import telteria.apps.nordelia.utils.appUtils.NonScrollableGridLayoutManager
import telteria.apps.nordelia.utils.customViews.LinePagerIndicatorDecoration
import telteria.apps.nordelia.view.BaseActivity
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.channels.ChannelsView
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainStore.viewRecyclerHelper.ChannelsRecyclerAdapter
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.surgeries.SurgeryView
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.surgeriesChapters.ChaptersView

import nordelia.telteria.net.service.store.models.ChannelModel

/**
 * The fragment is its own click and app bar offset listener, so onClick and onOffsetChanged only
 * run after initListeners and handleAnimationProcess have registered it.
 */
@ALayoutableView(layoutId = R.layout.store_main_view_layout)
class StoreMainView : BaseView(), View.OnClickListener, AppBarLayout.OnOffsetChangedListener {

    /**
     * Total scroll range of the app bar, read lazily on the first offset callback. A value of 0
     * means it has not been read yet.
     */
    private var mMaxScrollSize: Int = 0

    /**
     * Both lists start empty, so opening a screen before any data arrives passes an empty list.
     * Cache and observer callbacks replace these references rather than adding to them.
     */
    var allChannels: ArrayList<ChannelModel> = ArrayList()
    var allSurgeries: ArrayList<ChannelModel> = ArrayList()


    /**
     * The getter calls ViewModelProviders on every access, but the provider is scoped to this
     * fragment, so each access gets the same instance.
     */
    private val viewModel: StoreMainViewModel
        get() = ViewModelProviders.of(this).get(StoreMainViewModel::class.java)

    /**
     * Matches by reference against four cells, two per target: both surgeriesCell and
     * surgeriesCell1 open surgeries, and both channel cells open channels. A null view, or any
     * other view, does nothing.
     */
    override fun onClick(view: View?) {
        if (view != null) {
            when (view) {
                requireView().findViewById<View>(R.id.surgeriesCell) -> {
                    openSurgeriesScreen()
                }
                requireView().findViewById<View>(R.id.channelsCell) -> {
                    openChannelsScreen()
                }
                requireView().findViewById<View>(R.id.surgeriesCell1) -> {
                    openSurgeriesScreen()
                }
                requireView().findViewById<View>(R.id.channelsCell1) -> {
                    openChannelsScreen()
                }

            }
        }
    }

    /**
     * Hands the whole current allChannels list to the new screen under the key "CHANNELS_MODELS".
     * The cast requires the fragment to be attached to a BaseActivity.
     */
    private fun openChannelsScreen() {
        val channelsView = ChannelsView()
        val bundle = Bundle()
        bundle.putSerializable("CHANNELS_MODELS", allChannels)
        (this.activity as BaseActivity).addFullScreenFragment((channelsView as BaseView), bundle)
    }

    /**
     * Same flow as openChannelsScreen, but it passes allSurgeries under the key
     * "SURGERIES_MODELS".
     */
    private fun openSurgeriesScreen() {
        val surgeryView = SurgeryView()
        val bundle = Bundle()
        bundle.putSerializable("SURGERIES_MODELS", allSurgeries)
        (this.activity as BaseActivity).addFullScreenFragment((surgeryView as BaseView), bundle)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    /**
     * Order matters: the observers are registered first, then init shows cached data, then
     * setUpData starts the request, and the listeners come last, after the views they use are
     * filled.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        this.activity?.let {
            GeneralUtils.changeStatusBarColor(it, ContextCompat.getColor(this.activity!!, R.color.background))
        }
        requireView().findViewById<CustomTextView?>(R.id.title_bar)?.text = getString(R.string.store)
        // In the apiResult pair, first is the channel count and second is the surgery count. On
        // success both loaders are hidden, and only counts that are zero or more replace the text.
        // A negative count keeps whatever text was already there, such as the cached size.
        viewModel.apiResult.observe(viewLifecycleOwner, Observer {
            val result = viewModel.apiResult.value!!
            if (result.result != null) {
                requireView().findViewById<AVLoadingIndicatorView>(R.id.surgeryLoader).visibility = View.GONE
                requireView().findViewById<AVLoadingIndicatorView>(R.id.channelLoader).visibility = View.GONE
                if (viewModel.apiResult.value!!.result!!.second >= 0)
                    requireView().findViewById<CustomTextView>(R.id.surgeriesCount)?.text =
                        viewModel.apiResult.value!!.result!!.second.toString()
                if (viewModel.apiResult.value!!.result!!.first >= 0)
                    requireView().findViewById<CustomTextView>(R.id.channelsCount)?.text =
                        viewModel.apiResult.value!!.result!!.first.toString()
            } else {
                requireView().findViewById<AVLoadingIndicatorView>(R.id.surgeryLoader).visibility = View.GONE
                requireView().findViewById<AVLoadingIndicatorView>(R.id.channelLoader).visibility = View.GONE
                val channelCount = viewModel.apiResult.value?.result!!.first
                val surgeryCount = viewModel.apiResult.value?.result!!.second
                // A no-internet error only shows an alert when at least one count is known,
                // meaning not -1. Any other error message always shows the alert.
                if (viewModel.apiResult.value!!.error!! == getString(R.string.no_internet_connection)) {
                    if (channelCount != -1 || surgeryCount != -1)
                        GeneralUtils.alert(this.activity!!, viewModel.apiResult.value!!.error!!, R.color.alertred)
                            .show()
                } else
                    GeneralUtils.alert(this.activity!!, viewModel.apiResult.value!!.error!!, R.color.alertred).show()
                // The count -1 marks an unknown value: the loader stays visible and the number is
                // hidden. Any other value hides the loader and shows the number.
                if (surgeryCount == -1) {
                    requireView().findViewById<AVLoadingIndicatorView>(R.id.surgeryLoader).visibility = View.VISIBLE
                    requireView().findViewById<CustomTextView>(R.id.surgeriesCount).visibility = View.GONE

                } else {
                    requireView().findViewById<AVLoadingIndicatorView>(R.id.surgeryLoader).visibility = View.GONE
                    requireView().findViewById<CustomTextView>(R.id.surgeriesCount).visibility = View.VISIBLE
                    requireView().findViewById<CustomTextView?>(R.id.surgeriesCount)?.text = surgeryCount.toString()
                }

                if (channelCount == -1) {
                    requireView().findViewById<AVLoadingIndicatorView>(R.id.channelLoader).visibility =
                        View.VISIBLE
                    requireView().findViewById<CustomTextView>(R.id.channelsCount).visibility = View.GONE

                } else {
                    requireView().findViewById<AVLoadingIndicatorView>(R.id.channelLoader).visibility = View.GONE
                    requireView().findViewById<CustomTextView>(R.id.channelsCount).visibility = View.VISIBLE
                    requireView().findViewById<CustomTextView?>(R.id.channelsCount)?.text = channelCount.toString()


                }


            }

        })


        // A channel list from the view model replaces allChannels, updates the count and rebuilds
        // the top channel strip. The isAdded checks skip view work once the fragment is detached.
        viewModel.channelsResult.observe(viewLifecycleOwner, Observer {
            val result = viewModel.channelsResult.value!!.result
            if (result != null) {
                if (isAdded) {
                    allChannels = result
                    requireView().findViewById<AVLoadingIndicatorView>(R.id.channelLoader).visibility = View.GONE
                    requireView().findViewById<CustomTextView?>(R.id.channelsCount)?.text = allChannels.size.toString()
                }
                //top channels

                if (isAdded) {
                    requireView().findViewById<AVLoadingIndicatorView>(R.id.topChannelsLoader)!!.visibility =
                        View.GONE
                    initTopChannelsRecyclerView(result)
                }
            }
        })


        // Surgeries only update the count and allSurgeries; no recycler depends on them.
        viewModel.surgeriesResult.observe(viewLifecycleOwner, Observer {
            val result = viewModel.surgeriesResult.value!!.result
            if (result != null) {
                if (isAdded) {
                    requireView().findViewById<AVLoadingIndicatorView>(R.id.surgeryLoader).visibility = View.GONE
                    requireView().findViewById<CustomTextView?>(R.id.surgeriesCount)?.text = result.size.toString()
                    allSurgeries = result
                }
            }
        })


        // Cached data is shown before setUpData starts the request, so counts appear at once while
        // the loaders cover only what the cache lacks.
        init()
        setUpData()
        initListeners()

        handleAnimationProcess()

    }

    /**
     * For each cached list, a non-empty one hides its loader, sets the count and becomes the
     * shared list. A null or empty one shows the loader until the observers deliver data. Only the
     * channel cache also builds the top strip. The host activity must be present.
     */
    fun init() {
        val surgeries = CachingUtils.getSurgeries((this.activity as Context?)!!)
        val channels = CachingUtils.getChannels((this.activity as Context?)!!)
        if (surgeries != null && surgeries.isNotEmpty()) {
            requireView().findViewById<AVLoadingIndicatorView>(R.id.surgeryLoader).visibility = View.GONE
            requireView().findViewById<CustomTextView?>(R.id.surgeriesCount)?.text = "${surgeries.size}"
            allSurgeries = surgeries
        } else
            requireView().findViewById<AVLoadingIndicatorView>(R.id.surgeryLoader).visibility = View.VISIBLE
        if (channels != null && channels.isNotEmpty()) {
            requireView().findViewById<AVLoadingIndicatorView>(R.id.channelLoader).visibility = View.GONE
            requireView().findViewById<CustomTextView?>(R.id.channelsCount)?.text = "${channels.size}"
            allChannels = channels
            requireView().findViewById<CustomTextView?>(R.id.channelsCount)?.text = allChannels.size.toString()
            requireView().findViewById<AVLoadingIndicatorView>(R.id.topChannelsLoader)!!.visibility = View.GONE
            initTopChannelsRecyclerView(channels)
        } else
            requireView().findViewById<AVLoadingIndicatorView>(R.id.channelLoader).visibility = View.VISIBLE

    }

    //region animation
    private fun handleAnimationProcess() {
        // Registers this fragment so onOffsetChanged runs on every offset change of the app bar.
        requireView().findViewById<AppBarLayout>(R.id.appBarLayout2)!!.addOnOffsetChangedListener(this)
    }

    /**
     * The percentage is integer math: an offset of -150 with a range of 300 gives 150*100/300 =
     * 50. That falls in the 48 to 52 band, which changes nothing, so the toolbars do not flicker
     * around the midpoint. An offset of -200 gives 66 and shows the second layout, while -60 gives
     * 20 and hides it.
     */
    override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
        if (mMaxScrollSize == 0) {
            mMaxScrollSize = requireView().findViewById<AppBarLayout>(R.id.appBarLayout2).totalScrollRange
        }

        var percentage = abs(verticalOffset) * 100 / mMaxScrollSize
        println("scrolling: $percentage")


        if (percentage < 48) {
            changeShortCutVisibility(false)
        } else if (percentage > 52) {
            changeShortCutVisibility(true)
        }
    }

    /**
     * The visibility checks make repeated calls a no-op, since the offset callback fires on every
     * scroll step. Showing fades secondCollapsingLayout in and firstCollapsingLayout out over 100
     * ms each, and hiding does the reverse.
     */
    private fun changeShortCutVisibility(showIt: Boolean) {
        if (showIt) {
            if (requireView().findViewById<CollapsingToolbarLayout>(R.id.secondCollapsingLayout).visibility != View.VISIBLE) {
                YoYo.with(Techniques.FadeIn).withListener(object : Animator.AnimatorListener {
                    override fun onAnimationEnd(animation: Animator?) {
                    }

                    override fun onAnimationRepeat(animation: Animator?) {
                    }

                    override fun onAnimationCancel(animation: Animator?) {

                    }

                    // The view is made visible when the fade starts, because a GONE view would not
                    // show the fade-in at all.
                    override fun onAnimationStart(animation: Animator?) {
                        requireView().findViewById<CollapsingToolbarLayout>(R.id.secondCollapsingLayout).visibility =
                            View.VISIBLE
                    }
                })
                    .duration(100).playOn(
                        requireView().findViewById<CollapsingToolbarLayout>(
                            R.id.secondCollapsingLayout
                        )
                    )
                YoYo.with(Techniques.FadeOut).withListener(object : Animator.AnimatorListener {
                    override fun onAnimationEnd(animation: Animator?) {
                        // INVISIBLE, unlike GONE, keeps the first layout's space in the layout
                        // after it fades out.
                        requireView().findViewById<CollapsingToolbarLayout>(R.id.firstCollapsingLayout).visibility =
                            View.INVISIBLE
                    }

                    override fun onAnimationRepeat(animation: Animator?) {
                    }

                    override fun onAnimationCancel(animation: Animator?) {
                    }

                    override fun onAnimationStart(animation: Animator?) {
                    }
                })
                    .duration(100).playOn(
                        requireView().findViewById<CollapsingToolbarLayout>(
                            R.id.firstCollapsingLayout
                        )
                    )

            }

        } else {
            if (requireView().findViewById<CollapsingToolbarLayout>(R.id.secondCollapsingLayout).visibility == View.VISIBLE) {
                YoYo.with(Techniques.FadeOut).withListener(object : Animator.AnimatorListener {
                    override fun onAnimationEnd(animation: Animator?) {
                        // Setting GONE once the fade ends is what lets the show branch run again,
                        // since it checks for "not VISIBLE".
                        requireView().findViewById<CollapsingToolbarLayout>(R.id.secondCollapsingLayout).visibility =
                            View.GONE
                    }

                    override fun onAnimationRepeat(animation: Animator?) {
                    }

                    override fun onAnimationCancel(animation: Animator?) {
                    }

                    override fun onAnimationStart(animation: Animator?) {
                    }
                })
                    .duration(100).playOn(
                        requireView().findViewById<CollapsingToolbarLayout>(
                            R.id.secondCollapsingLayout
                        )
                    )
                YoYo.with(Techniques.FadeIn).withListener(object : Animator.AnimatorListener {
                    override fun onAnimationEnd(animation: Animator?) {

                    }

                    override fun onAnimationRepeat(animation: Animator?) {
                    }

                    override fun onAnimationCancel(animation: Animator?) {
                    }

                    override fun onAnimationStart(animation: Animator?) {
                        requireView().findViewById<CollapsingToolbarLayout>(R.id.firstCollapsingLayout).visibility =
                            View.VISIBLE
                    }
                })
                    .duration(100).playOn(
                        requireView().findViewById<CollapsingToolbarLayout>(
                            R.id.firstCollapsingLayout
                        )
                    )

            }
        }
    }


    //endregion


    private fun initListeners() {
        // The two pairs of cells all route to the same onClick, which picks the screen by view
        // identity.
        requireView().findViewById<View>(R.id.surgeriesCell).setOnClickListener(this)
        requireView().findViewById<View>(R.id.channelsCell).setOnClickListener(this)
        requireView().findViewById<View>(R.id.surgeriesCell1).setOnClickListener(this)
        requireView().findViewById<View>(R.id.channelsCell1).setOnClickListener(this)

    }

    //*****  set up data

    private fun setUpData() {
        // Starts the count request, passing the fragment and its activity as context. The screen
        // updates through the LiveData observed in onViewCreated.
        viewModel.getChannelSurgeriesCount(this, this.activity as Context)


    }

    /**
     * Called from both the cache path and the channel observer, so each call rebuilds the layout
     * manager, decorations and adapter from scratch. A null list, or a missing recycler, leaves
     * the strip unchanged.
     */
    private fun initTopChannelsRecyclerView(channelsDetailsList: ArrayList<ChannelModel>?) {
        if (channelsDetailsList != null && requireView().findViewById<RecyclerView>(R.id.topChannelRecyclerView) != null) {
            // Keeps at most the first four channels: 7 channels give 4, and 3 give all 3.
            val staticChannels =
                if (channelsDetailsList.size > 4) channelsDetailsList.take(4) else channelsDetailsList.take(
                    channelsDetailsList.size
                )

            // With 3 or 4 items, a horizontal grid of 2 rows lays them out in two columns, which
            // the snap helper pages through. With 2 or fewer, everything fits in one column on a
            // grid that does not scroll.
            if (staticChannels.size > 2)
                requireView().findViewById<RecyclerView>(R.id.topChannelRecyclerView)?.layoutManager = GridLayoutManager(
                    this.context, 2, GridLayoutManager.HORIZONTAL, false
                )
            else requireView().findViewById<RecyclerView>(R.id.topChannelRecyclerView)?.layoutManager =
                NonScrollableGridLayoutManager(
                    requireContext(), 2, GridLayoutManager.HORIZONTAL, false
                )

            val topRecycler = requireView().findViewById<RecyclerView>(R.id.topChannelRecyclerView)
            // Clears every decoration first, so repeated calls do not stack extra indicators or
            // dividers.
            while (topRecycler.itemDecorationCount > 0) topRecycler.removeItemDecorationAt(0)
            if (staticChannels.size > 2) {
                val snapHelper = PagerSnapHelper()
                // attachToRecyclerView throws IllegalStateException if an OnFlingListener is
                // already set, which happens from a previous call. Clearing it first lets the
                // strip be rebuilt.
                requireView().findViewById<RecyclerView>(R.id.topChannelRecyclerView).onFlingListener = null
                snapHelper.attachToRecyclerView(requireView().findViewById(R.id.topChannelRecyclerView))
                requireView().findViewById<RecyclerView>(R.id.topChannelRecyclerView)!!
                    .addItemDecoration(LinePagerIndicatorDecoration())
            } else {
                // The short list gets a divider drawn with a transparent drawable, which adds
                // spacing between items without a visible line.
                val mDividerItemDecoration = DividerItemDecoration(this.context, DividerItemDecoration.VERTICAL)
                val transparentDivider = ContextCompat.getDrawable(requireContext(), R.drawable.transparent_divider)
                mDividerItemDecoration.setDrawable(transparentDivider!!)
                requireView().findViewById<RecyclerView>(R.id.topChannelRecyclerView)!!
                    .addItemDecoration(mDividerItemDecoration)
            }

            // Tapping a channel opens ChaptersView with that channel under "channel_item" and
            // "isChannelsProcess" set to true.
            val channelsRecyclerAdapter = ChannelsRecyclerAdapter(
                staticChannels, this.context as Context,
                object : ChannelsRecyclerAdapter.OnChannelClicked {
                    override fun onItemClicked(channel: ChannelModel, position: Int) {
                        println("StoreMainView.onItemClicked")
                        println("channel = [$channel], position = [$position]")

                        val chaptersDetailsFragment = ChaptersView()
                        val bundle = Bundle()
                        bundle.putSerializable("channel_item", channel)
                        bundle.putBoolean("isChannelsProcess", true)
                        (this@StoreMainView.activity as BaseActivity)
                            .addFullScreenFragment(chaptersDetailsFragment as BaseView, bundle)
                    }
                })
            requireView().findViewById<RecyclerView>(R.id.topChannelRecyclerView)?.adapter = channelsRecyclerAdapter
            // Scrolls back to the first item, so a rebuilt strip starts at its first page.
            requireView().findViewById<RecyclerView>(R.id.topChannelRecyclerView)?.scrollToPosition(0)
        }
    }


    override fun onDestroy() {
        super.onDestroy()
    }

}
