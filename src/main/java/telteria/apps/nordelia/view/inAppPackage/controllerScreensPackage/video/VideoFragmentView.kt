/*
 * Plays one video inside a fragment, either a local file path or a remote URL, with ads taken from
 * the arguments bundle inserted around it. onCreate copies the ads list and URL out of the
 * arguments. onViewCreated then runs init, which looks up the views, wires the custom play and
 * fullscreen buttons, builds the data source factories and the ads loader, and creates the
 * ExoPlayer with an AdsMediaSource wrapped around the content. Fullscreen works by moving the
 * single PlayerView between the fragment layout and a full-screen Dialog, and mExoPlayerFullscreen
 * records where it currently sits. The ads loader calls back to forward deep links through
 * adsLinkingClick and, for local videos, to press back on the activity when playback stops.
 */
package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.video

import android.app.Dialog
import android.content.Context
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ExtractorMediaSource
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ads.AdsMediaSource
import com.google.android.exoplayer2.source.dash.DashMediaSource
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory
import com.google.android.exoplayer2.upstream.TransferListener
import com.google.android.exoplayer2.util.Util

import java.io.File
import java.util.ArrayList
import java.util.Locale

import telteria.apps.nordelia.R
import telteria.apps.nordelia.utils.appStructurePackage.BaseView
import telteria.apps.nordelia.utils.statisticsUtils.StatisticsManager
import telteria.apps.nordelia.utils.videoUtils.AdModel
import telteria.apps.nordelia.utils.videoUtils.AdsLinkingClick
import telteria.apps.nordelia.utils.videoUtils.TelteriaCustomAdsLoader

/**
 * The arguments bundle must be set before this fragment is shown: the lazy properties below read
 * it with !!, so a fragment without arguments throws on first access to any of them.
 */
class VideoFragmentView : BaseView() {
    // region vars Declaration
    private var backgroundImage: ImageView? = null
    private var skipTextView: TextView? = null
    private var skipParentView: View? = null
    private var adParentView: View? = null
    private var linkingTextView: TextView? = null
    private var icon: ImageView? = null
    private var exoPause: ImageButton? = null
    private var exoPlay: ImageButton? = null
    private var fullScreen: ImageView? = null
    private var playerView: PlayerView? = null
    var TAG: String? = "video"
    private var playButton: ImageView? = null
    private var parentView: View? = null
    /**
     * Filled from the "adsList" argument in onCreate; stays empty when that key is absent, and is
     * handed to the ads loader during init.
     */
    private var adsModels: ArrayList<AdModel> = arrayListOf()
    /**
     * Read once on first access and then cached; null when the "duration" key is absent, which
     * makes init give the ads loader a duration of 0.
     */
    private val videoDuration: String? by lazy {
        arguments!!.getString("duration")
    }
    /**
     * getBoolean yields false for a missing key, so this is never actually null; because the value
     * is cached on first read, removing the key later in initLocalVideoAttribites does not change
     * it for this instance.
     */
    private val isLocalVideo: Boolean? by lazy {
        arguments!!.getBoolean("isLocalVideo")
    }

    /**
     * Set by the host; it only receives ad deep links whose type is "deepLinking", forwarded from
     * the ads loader callback.
     */
    var adsLinkingClick: AdsLinkingClick? = null

    /**
     * Stays null when "videoUrl" is missing or holds null, and then preparePlayerSources attaches
     * the player but prepares no media.
     */
    private var sourceUriString: String? = null
    // endregion

    // region Ad Variables
    private val videoId: String? by lazy {
        arguments!!.getString("videoId")
    }

    private val videoName: String? by lazy {
        arguments!!.getString("videoName")
    }

    /**
     * Both factories are assigned in initPlayer and read by buildMediaSource, so calling
     * buildMediaSource earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var mediaDataSourceFactory: DataSource.Factory
    private lateinit var manifestDataSourceFactory: DataSource.Factory
    /**
     * Created in initAdsLoader and passed into each AdsMediaSource; null until init has run.
     */
    private var telteriaAdsLoader: TelteriaCustomAdsLoader? = null
    // endregion

    // region Full Screen Dialog
    private var mFullScreenDialog: Dialog? = null
    /**
     * false while the PlayerView sits in the fragment layout, true once openFullscreenDialog has
     * moved it into the dialog; the click handler treats null the same as true and closes.
     */
    internal var mExoPlayerFullscreen: Boolean? = false
    /**
     * Built without a looper argument, so it posts to the looper of the thread that constructs the
     * fragment; onDestroyView clears its pending callbacks.
     */
    private val fullscreenHandler = Handler()
    // endregion

    // region Video player
    private var player: SimpleExoPlayer? = null
    // endregion

    // region create and return View Instance
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.video_view_screen, container, false)
    }
    // endregion

    // region Override Life Cycle Functions
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // add data from Bundle
        val args = arguments
        // This is an unchecked cast: if the stored value is not an ArrayList, the exception is
        // printed and adsModels keeps its empty default.
        if (args != null && args.containsKey("adsList")) {
            try {
                adsModels = args.getSerializable("adsList") as ArrayList<AdModel>
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // region Video url
        if (args != null && args.containsKey("videoUrl")) {
            try {
                // The !! throws when the key exists with a null value; the catch then leaves
                // sourceUriString null.
                val url: String = args.getString("videoUrl")!!
                sourceUriString = url
                println("URL  source video = [$url]")
            } catch (e: Exception) {
                e.printStackTrace()
                println("URL  = [Exception]")

            }
        } else {
            println("URL  = [not passed]")
        }
        // endregion

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        parentView = view
        // init runs here rather than in onCreate because every one of its steps needs the inflated
        // view.
        init()
    }
    // endregion

    // region Initialization Functions
    private fun init() {
        // The order matters. findViews fills the fields that initListeners dereferences with !!.
        // initPlayer sets the lateinit factories that buildMediaSource reads. initAdsLoader must
        // run before preparePlayerSources, which passes telteriaAdsLoader into AdsMediaSource.
        findViews()
        initListeners()

        // Init player
        initPlayer()

        // init Ads loader; duration is converted from seconds to microseconds, with one extra second
        if (videoDuration != null) {
            val micros = 1000000L
            // Example: a duration of "30" gives 30 * 1,000,000 + 1,000,000 = 31,000,000
            // microseconds; a value that is not a whole number makes toLong throw and aborts init.
            initAdsLoader(videoDuration!!.toLong() * micros + micros)
        } else {
            initAdsLoader(0)
        }

        // prepare video to play
        preparePlayerSources()

        // init full screen dialog
        initFullscreenDialog()

        initLocalVideoAttribites()

        // This call runs only after playback has been prepared, and activity!! requires the
        // fragment to be attached.
        StatisticsManager.onVideoOpened(videoId, videoName, activity!!)
    }

    private fun initLocalVideoAttribites() {
        // Only local videos get the controller hidden and white backgrounds; the key is then
        // removed from the bundle, so later reads of that bundle key return false.
        if (isLocalVideo != null && isLocalVideo!!) {
            try {
                arguments!!.remove("isLocalVideo")
            } catch (e: Exception) {
            }
            requireView().findViewById<PlayerView>(R.id.main_player)
                .apply {
                    useController = false
                }
            backgroundImage!!.setBackgroundColor(Color.WHITE)

            requireView().findViewById<PlayerView>(R.id.main_player).setShutterBackgroundColor(Color.WHITE)
        }
    }

    private fun initListeners() {
        playerView!!.apply {
            // Keeps the custom play button in step with the player controller: it is shown when
            // the controller appears and set to GONE when the controller hides.
            this.setControllerVisibilityListener {
                if (playButton != null) {
                    if (it == View.VISIBLE) {
                        playButton!!.visibility = View.VISIBLE
                    } else {
                        playButton!!.visibility = View.GONE
                    }
                }
            }
        }

        playButton!!.setOnClickListener {

            // The tag names the state the next tap enters, and any tag other than "play",
            // including none, takes the pause branch. The tap is passed on to the controller's own
            // exo_play and exo_pause buttons, so the player changes state through its built-in
            // controls.
            if (playButton!!.tag == "play") {
                exoPlay!!.performClick()
                playButton!!.setImageResource(R.drawable.ic_pause)
                playButton!!.tag = "pause"
            } else {
                exoPause!!.performClick()
                playButton!!.setImageResource(R.drawable.ic_play_sh)
                playButton!!.tag = "play"
            }

        }

        fullScreen!!.setOnClickListener {
            // Opens only when the flag is explicitly false; true or null closes.
            if (mExoPlayerFullscreen != null && mExoPlayerFullscreen == false) {
                openFullscreenDialog()

            } else {
                closeFullscreenDialog()
            }
        }
    }

    private fun openFullscreenDialog() {
        // The orientation request is skipped only on API 26; the dialog is still used there.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            activity!!.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        }
        // The move into the dialog waits 1500 ms after the orientation request, and
        // mExoPlayerFullscreen stays false until the runnable runs.
        fullscreenHandler.postDelayed(object : Runnable {
            override fun run() {
                // Re-reads the view fields from the current fragment view before moving anything;
                // when there is no view, the old references are kept.
                findViews()
                (playerView!!.parent as? ViewGroup)?.removeView(playerView)

                // A view can have only one parent, so the PlayerView is detached from its current
                // parent before being added as the dialog's full-size content.
                mFullScreenDialog?.addContentView(
                    playerView,
                    ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    )
                )


                fullScreen!!.setImageDrawable(activity?.let {
                    ContextCompat.getDrawable(
                        it,
                        R.drawable.ic_fullscreen_exit_black_24dp
                    )
                })
                // Set just before show, so the dialog's back handler sees true and moves the view
                // back.
                mExoPlayerFullscreen = true
                mFullScreenDialog?.show()
            }
        }, 1500)

    }

    private fun closeFullscreenDialog() {
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            activity!!.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        (playerView?.parent as ViewGroup).removeView(playerView)
        // Re-adds the PlayerView as the last child of videoParentView, reversing
        // openFullscreenDialog; the cast on the line before throws if the PlayerView has no
        // parent.
        requireView().findViewById<RelativeLayout>(R.id.videoParentView)!!.addView(playerView)
        mExoPlayerFullscreen = false
        mFullScreenDialog?.dismiss()
        fullScreen!!.setImageDrawable(activity?.let {
            ContextCompat.getDrawable(
                it,
                R.drawable.ic_fullscreen_black_24dp
            )
        })
    }

    private fun initFullscreenDialog() {
        // The dialog is built once and reused for every fullscreen toggle.
        mFullScreenDialog = object : Dialog(context, android.R.style.Theme_DeviceDefault_NoActionBar) {
            override fun onBackPressed() {
                // A back press while fullscreen first moves the player back into the fragment
                // layout; super then cancels the dialog as any Dialog does.
                if (mExoPlayerFullscreen != null && mExoPlayerFullscreen == true)
                    closeFullscreenDialog()
                super.onBackPressed()
            }
        }
    }

    override fun onDestroyView() {
        // Dropping pending callbacks stops a delayed fullscreen move from touching views after
        // they are destroyed; the player is released and cleared together with the view.
        fullscreenHandler.removeCallbacksAndMessages(null)
        player?.release()
        player = null
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Any exception from the release, including a null player after onDestroyView has cleared
        // it, is only printed.
        mFullScreenDialog?.dismiss()
        try {
            player!!.release()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        println("VideoFragmentView.onViewStateRestored")

    }

    private fun findViews() {
        // When the fragment has no view, every field keeps its previous value.
        if (view != null) {

            skipTextView = requireView().findViewById<TextView>(R.id.skipTextView)
            playButton = requireView().findViewById<ImageView>(R.id.playButton)
            skipParentView = requireView().findViewById<View>(R.id.skipView)
            adParentView = requireView().findViewById<View>(R.id.adParentView)
            linkingTextView = requireView().findViewById<TextView>(R.id.linkingTextView)
            icon = requireView().findViewById<ImageView>(R.id.icon)
            playerView = requireView().findViewById<PlayerView>(R.id.player_view)
            exoPause = requireView().findViewById<ImageButton>(R.id.exo_pause)
            exoPlay = requireView().findViewById<ImageButton>(R.id.exo_play)
            fullScreen = requireView().findViewById<ImageView>(R.id.full_screen)
            backgroundImage = requireView().findViewById<ImageView>(R.id.backgroundImage)
            (requireView().findViewById<View>(R.id.exo_position) as TextView).setTextLocale(Locale.CANADA)
            (requireView().findViewById<View>(R.id.exo_duration) as TextView).setTextLocale(Locale.CANADA)
        }
    }

    private fun preparePlayerSources() {
        // Create a default TrackSelector
        val bandwidthMeter = DefaultBandwidthMeter()
        // Adaptive selection uses the bandwidth meter's estimates to choose among the tracks of
        // adaptive streams.
        val videoTrackSelectionFactory = AdaptiveTrackSelection.Factory(bandwidthMeter)
        val trackSelector = DefaultTrackSelector(videoTrackSelectionFactory)

        // A new player instance is created on each call; only onDestroyView releases it.
        player = ExoPlayerFactory.newSimpleInstance(context, trackSelector)
        playerView!!.player = player

        createDataSourceFactory(activity!!, Util.getUserAgent(context, getString(R.string.app_name)), null)

        // With no source URI the player is attached but never prepared.
        sourceUriString?.let {
            if (isLocalVideo != null && isLocalVideo!!) {
                println("VideoFragmentView.preparePlayerSources: Local")

                val uri = Uri.fromFile(File(sourceUriString!!))
                val mediaSource = buildMediaSource(uri)
                // The AdsMediaSource lets telteriaAdsLoader insert ads around the content, with ad
                // media built by mAdMediaSourceFactory; the null arguments leave out an ad view
                // group, event handler and event listener.
                val adsMediaSource = AdsMediaSource(mediaSource, mAdMediaSourceFactory, telteriaAdsLoader, null, null, null)
                // playWhenReady is turned off for prepare and back on afterwards, so playback
                // starts by itself once the source is ready.
                player!!.playWhenReady = false
                playerView!!.player = player
                player!!.prepare(adsMediaSource)
                player!!.playWhenReady = true

            } else {
                println("VideoFragmentView.preparePlayerSources: video ")

                val uri = Uri.parse(sourceUriString!!)
                val mediaSource = buildMediaSource(uri)
                val adsMediaSource = AdsMediaSource(mediaSource, mAdMediaSourceFactory, telteriaAdsLoader, null, null, null)

                player!!.playWhenReady = false
                player!!.prepare(adsMediaSource)
                player!!.playWhenReady = true
            }
        }


    }

    private fun initAdsLoader(sourceVideoDuration: Long) {
        println("VideoFragmentView.initAdsLoader : duration = $sourceVideoDuration")
        // skipTextView is passed to the loader here, which is why findViews must run before this
        // call.
        telteriaAdsLoader = TelteriaCustomAdsLoader(
            context,
            adsModels,
            sourceVideoDuration,
            skipTextView, null,
            null, null, object : AdsLinkingClick() {
                override fun onDeepLinkingProceeded(adModel: AdModel?) {
                    try {
                        // Shows the ad's link in a toast; a null ad or missing link details throws
                        // inside the try, and the catch only prints the trace.
                        Toast.makeText(context, adModel!!.deepLinkingDetails!!.url, Toast.LENGTH_SHORT).show()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    if (adModel?.deepLinkingDetails != null) {
                        println("VideoFragmentView.initAdsLoader")
                        // Only type "deepLinking" is forwarded, and only when the host has set
                        // adsLinkingClick; "browse" and every other type stop here.
                        if (adModel!!.deepLinkingDetails!!.type != "browse" &&
                            adModel.deepLinkingDetails!!.type == "deepLinking" && adsLinkingClick != null
                        ) {
                            adsLinkingClick!!.onDeepLinkingProceeded(adModel)
                        }
                    }
                }

                override fun onVideoStop() {
                    println("VideoFragmentView.initAdsLoader check is local video")
                    // For a local video, the end of playback presses back on the hosting activity;
                    // remote videos only log.
                    if (isLocalVideo != null && isLocalVideo!!) {
                        println("VideoFragmentView.initAdsLoader check is local video true")
                        activity!!.onBackPressed()
                    } else {
                        println("VideoFragmentView.initAdsLoader check is local video false")
                    }
                }
            })

    }

    /**
     * Builds the media sources for ad URIs; it is created together with the fragment but reads
     * activity only when an ad is loaded.
     */
    private val mAdMediaSourceFactory = object : AdsMediaSource.MediaSourceFactory {
        override fun getSupportedTypes(): IntArray {
            // All four content types are reported as supported; createMediaSource below builds
            // every ad with ExtractorMediaSource, whatever its type.
            return intArrayOf(
                C.TYPE_DASH,
                C.TYPE_HLS,
                C.TYPE_OTHER,
                C.TYPE_SS
            )

        }

        override fun createMediaSource(uri: Uri?): MediaSource {
            // Each ad gets a fresh data source factory with the same user agent and timeouts as
            // the content.
            return ExtractorMediaSource.Factory(
                createDataSourceFactory(
                    activity!!,
                    Util.getUserAgent(context, getString(R.string.app_name)), null
                )
            )
                .createMediaSource(uri)
        }


    }

    private fun initPlayer() {

        // The manifest and media factories are built identically; they are kept in separate fields
        // because the DASH and SmoothStreaming branches of buildMediaSource take one for manifests
        // and one for chunks.
        manifestDataSourceFactory = createDataSourceFactory(
            activity!!,
            Util.getUserAgent(context, getString(R.string.app_name)), null
        )

        mediaDataSourceFactory = createDataSourceFactory(
            activity!!,
            Util.getUserAgent(context, getString(R.string.app_name)), null
        )
    }
    private fun buildMediaSource(uri: Uri): MediaSource {

        // inferContentType looks at the URI's file extension: for example ".../index.m3u8" gives
        // TYPE_HLS, ".../stream.mpd" gives TYPE_DASH, and ".../clip.mp4" falls to TYPE_OTHER,
        // which uses ExtractorMediaSource.
        val type = Util.inferContentType(uri)
        return when (type) {
            C.TYPE_DASH -> DashMediaSource.Factory(
                DefaultDashChunkSource.Factory(mediaDataSourceFactory),
                manifestDataSourceFactory
            ).createMediaSource(uri)
            C.TYPE_SS -> SsMediaSource.Factory(
                DefaultSsChunkSource.Factory(mediaDataSourceFactory),
                manifestDataSourceFactory
            ).createMediaSource(uri)
            C.TYPE_HLS -> HlsMediaSource.Factory(mediaDataSourceFactory).createMediaSource(uri)
            C.TYPE_OTHER -> ExtractorMediaSource.Factory(mediaDataSourceFactory).createMediaSource(uri)
            else -> {
                throw IllegalStateException("Unsupported type: $type")
            }
        }

    }
    // endregion

    // region Our Functions
    fun createDataSourceFactory(
        context: Context,
        userAgent: String,
        listener: TransferListener<Any>?
    ): DefaultDataSourceFactory {
        // HTTP requests get 8000 ms connect and read timeouts and may follow redirects between
        // http and https.
        val httpDataSourceFactory = DefaultHttpDataSourceFactory(
            userAgent,
            listener,
            8000,
            8000,
            true
        )

        // The outer factory serves file, asset and content URIs itself and hands http and https
        // URIs to the HTTP factory, so local and remote videos go through one path.
        return DefaultDataSourceFactory(
            context,
            listener,
            httpDataSourceFactory
        )
    }

    fun updateImageView(thumbnailUrl: String?) {
        // findViews must already have run, because backgroundImage is dereferenced with !!, and
        // the fragment must be attached to an activity; a null URL is passed straight on to Glide.
        Glide.with(activity!!).load(thumbnailUrl)
            .into(backgroundImage!!)
    }
    // endregion
}
