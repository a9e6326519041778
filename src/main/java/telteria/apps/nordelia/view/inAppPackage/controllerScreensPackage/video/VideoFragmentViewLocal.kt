/*
 * Plays one video, either a local file path or a streamed URL, in an ExoPlayer wrapped in an
 * AdsMediaSource whose ad breaks come from a TelteriaCustomAdsLoader built from serialized ad
 * models. onCreate reads the ad list and the video URL from the arguments. onViewCreated then runs
 * init, which looks up the views, wires the controls, builds the data source factories and the ads
 * loader, prepares the player and creates the fullscreen dialog, in that order. Fullscreen moves
 * the same PlayerView between the fragment layout and a Dialog, and mExoPlayerFullscreen records
 * where it is. The player is released in onDestroy, and pending fullscreen moves are dropped in
 * onDestroyView.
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
import com.google.android.exoplayer2.ui.PlayerControlView
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory
import com.google.android.exoplayer2.upstream.TransferListener
import com.google.android.exoplayer2.util.Util

import java.io.File
import java.util.Locale

import telteria.apps.nordelia.R
import telteria.apps.nordelia.utils.appStructurePackage.BaseView
import telteria.apps.nordelia.utils.videoUtils.AdModel
import telteria.apps.nordelia.utils.videoUtils.AdsLinkingClick
import telteria.apps.nordelia.utils.videoUtils.TelteriaCustomAdsLoader

class VideoFragmentViewLocal() : BaseView() {
    /**
     * Read once, on first use, from the "duration" argument as a string. init scales it to
     * microseconds, so a value that isn't a whole number makes toLong throw there.
     */
    private val videoDuration by lazy {
        val videoDuration = arguments!!.getString("duration")
        videoDuration
    }
    /**
     * Bundle.getBoolean returns false when the key is absent, so this is true only when the caller
     * passed true. The value is cached on first read, so removing the argument later in
     * initLocalVideoAttribites does not change it for this instance.
     */
    private val isLocalVideo: Boolean? by lazy {
        val isLocalVideo = arguments!!.getBoolean("isLocalVideo")
        isLocalVideo
    }
    private var adParentView: View? = null
    /**
     * Filled in onCreate from the "adsList" argument and handed to the ads loader in
     * initAdsLoader. It stays empty if that argument is missing or cannot be cast.
     */
    private var adsModels: ArrayList<AdModel> = ArrayList()
    /**
     * Set from outside to receive deep-link clicks. The loader callback forwards only ads whose
     * link type is "deepLinking", and nothing is forwarded while this is null.
     */
    var adsLinkingClick: AdsLinkingClick? = null
    private var exoPause: ImageButton? = null
    private var exoPlay: ImageButton? = null
    private var fullScreen: ImageView? = null
    private var icon: ImageView? = null
    private var linkingTextView: TextView? = null
    /**
     * Hosts playerView while fullscreen is on; it is created in initFullscreenDialog near the end
     * of init.
     */
    private var mFullScreenDialog: Dialog? = null
    /**
     * initPlayer builds both factories with the same settings. buildMediaSource uses this one for
     * DASH and SmoothStreaming manifests, and mediaDataSourceFactory for their chunks and for HLS
     * and progressive media.
     */
    private var manifestDataSourceFactory: DataSource.Factory? = null
    private var mediaDataSourceFactory: DataSource.Factory? = null
    private var telteriaAdsLoader: TelteriaCustomAdsLoader? = null
    private var parentView: View? = null
    private var playerView: PlayerView? = null
    private var sourceUriString: String? = null
    private var skipParentView: View? = null
    private var skipTextView: TextView? = null
    private var playButton: ImageView? = null
    private var backgroundImage: ImageView? = null

    private var player: SimpleExoPlayer? = null
    private val fullscreenHandler by lazy { Handler() }
    var TAG: String? = "video"
    /**
     * Builds the media source for each ad URI handed to AdsMediaSource. Every ad is opened as a
     * progressive ExtractorMediaSource through a fresh data source factory, and activity!!
     * requires the fragment to be attached when it runs.
     */
    private val mAdMediaSourceFactory = object : AdsMediaSource.MediaSourceFactory {

        override fun createMediaSource(uri: Uri?): MediaSource {
            return ExtractorMediaSource.Factory(
                createDataSourceFactory(
                    this@VideoFragmentViewLocal.activity!!,
                    Util.getUserAgent(
                        this@VideoFragmentViewLocal.context,
                        this@VideoFragmentViewLocal.getString(R.string.app_name)
                    ),
                    null
                )
            ).createMediaSource(uri)
        }

        // Content types that AdsMediaSource is told this factory supports for ads.
        override fun getSupportedTypes(): IntArray {
            return intArrayOf(C.TYPE_DASH, C.TYPE_HLS, C.TYPE_OTHER, C.TYPE_SS)
        }
    }

    /**
     * True while playerView sits inside mFullScreenDialog. The fullscreen button and the dialog's
     * back handler read it to decide which way to move the view.
     */
    internal var mExoPlayerFullscreen: Boolean? = false

    /**
     * Remote URIs go through an HTTP factory with the default connect and read timeouts, and
     * cross-protocol redirects are allowed, so an http to https redirect is followed.
     * DefaultDataSourceFactory serves file, asset and content URIs itself and passes the rest to
     * that HTTP factory. The listener gets transfer events and is null at every call here.
     */
    fun createDataSourceFactory(
        context: Context,
        userAgent: String,
        listener: TransferListener<Any>?
    ): DefaultDataSourceFactory {
        val defaultHttpDataSourceFactory = DefaultHttpDataSourceFactory(
            userAgent, listener,
            DefaultHttpDataSource.DEFAULT_CONNECT_TIMEOUT_MILLIS,
            DefaultHttpDataSource.DEFAULT_READ_TIMEOUT_MILLIS,
            true
        )
        return DefaultDataSourceFactory(context, listener, defaultHttpDataSourceFactory)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.video_view_screen_local, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        parentView = view
        // init runs here and not in onCreate because findViews only looks up views once the
        // fragment has a view, and every later step reaches those views through !!.
        init()
    }

    private fun init() {
        // initListeners and preparePlayerSources dereference the views found here with !!, so this
        // lookup has to come first.
        findViews()
        initListeners()
        // This must precede preparePlayerSources, because buildMediaSource reads the factories it
        // sets. For a duration argument of "30", the ads loader then gets 30 × 1,000,000 +
        // 1,000,000 = 31,000,000 microseconds, and it gets 0 when the argument is absent.
        initPlayer()
        // Scale the duration argument to microseconds and pad it by one second
        videoDuration?.let { initAdsLoader(it.toLong() * 1000 * 1000 + 1000 * 1000) }
            ?: initAdsLoader(0)

        // initAdsLoader has to run before this, because every AdsMediaSource built here takes
        // telteriaAdsLoader.
        preparePlayerSources()
        initFullscreenDialog()
        initLocalVideoAttribites()
    }

    private fun initLocalVideoAttribites() {
        if (isLocalVideo != null && isLocalVideo!!) {
            try {
                // Removing the flag from the arguments leaves this instance's cached value as it
                // is, since it was read just above. Any exception here is ignored.
                arguments!!.remove("isLocalVideo")
            } catch (e: Exception) {
            }
            // Local videos play without the on-screen controller and with a white shutter and
            // background.
            requireView().findViewById<PlayerView>(R.id.main_player)!!.useController = false
            this.backgroundImage!!.setBackgroundColor(Color.WHITE)
            requireView().findViewById<PlayerView>(R.id.main_player)!!.setShutterBackgroundColor(
                Color.WHITE
            )
        }
    }

    private fun initListeners() {
        // Shows the custom playButton only while the ExoPlayer controller is visible, and sets it
        // to GONE otherwise.
        playerView!!.setControllerVisibilityListener(PlayerControlView.VisibilityListener { visibility ->
            if (playButton != null) {
                when (visibility) {
                    View.VISIBLE -> playButton!!.visibility = View.VISIBLE
                    else -> playButton!!.visibility = View.GONE
                }
            }
        })
        playButton!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                playButton!!.let {
                    // The tag holds the state. "play" clicks the controller's exo_play and
                    // switches to the pause icon. Any other tag, null included, clicks exo_pause
                    // and switches back, so the first state depends on the tag set in the layout.
                    if (it.tag == "play") {
                        exoPlay!!.performClick()
                        it.setImageResource(R.drawable.ic_pause)
                        it.tag = "pause"
                    } else {
                        exoPause!!.performClick()
                        it.setImageResource(R.drawable.ic_play_sh)
                        it.tag = "play"
                    }
                }
            }
        })
        fullScreen!!.setOnClickListener {
            // Opens only when the flag is exactly false; true or null takes the close path.
            if (mExoPlayerFullscreen != null && mExoPlayerFullscreen == false) {
                openFullscreenDialog()
            } else {
                closeFullscreenDialog()
            }
        }
    }

    private fun openFullscreenDialog() {
        // Orientation is left alone only on API 26. Every other version is locked to landscape
        // here and to portrait on close.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            activity!!.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        }
        // The move waits 1500 ms after the orientation request, and onDestroyView cancels it if
        // the view goes away first.
        fullscreenHandler.postDelayed(object : Runnable {
            override fun run() {
                // Refreshes the view references, then detaches playerView from its parent, since a
                // view that still has a parent cannot be added to the dialog.
                findViews()
                (playerView!!.parent as? ViewGroup)?.removeView(playerView)
                mFullScreenDialog?.addContentView(
                    playerView,
                    ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    )
                )
                fullScreen!!.setImageDrawable(
                    activity?.let {
                        ContextCompat.getDrawable(
                            it,
                            R.drawable.ic_fullscreen_exit_black_24dp
                        )
                    })
                // The flag flips only when this delayed block runs, not when the button is tapped.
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
        (requireView().findViewById(R.id.videoParentView) as RelativeLayout).addView(playerView)
        // By this point the view has been appended as the last child of videoParentView; only then
        // is the flag cleared and the dialog dismissed.
        mExoPlayerFullscreen = false
        mFullScreenDialog?.dismiss()
        fullScreen!!.setImageDrawable(
            activity?.let {
                ContextCompat.getDrawable(
                    it,
                    R.drawable.ic_fullscreen_black_24dp
                )
            })
    }

    private fun initFullscreenDialog() {

        // A full-screen, no-action-bar dialog built from the fragment's context; only
        // openFullscreenDialog shows it.
        mFullScreenDialog =
            object : Dialog(context, android.R.style.Theme_DeviceDefault_NoActionBar) {

                override fun onBackPressed() {
                    // Back first moves the player view home and dismisses the dialog through
                    // closeFullscreenDialog; super.onBackPressed then runs the dialog's own back
                    // handling.
                    if (mExoPlayerFullscreen != null && mExoPlayerFullscreen!!)
                        closeFullscreenDialog()
                    super.onBackPressed()
                }
            }
    }

    override fun onDestroy() {
        super.onDestroy()
        try {
            // Released when the fragment is destroyed. A null player or a failing release is
            // caught and printed.
            player!!.release()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onDestroyView() {
        // Drops a pending fullscreen move so it cannot run against a destroyed view.
        fullscreenHandler.removeCallbacksAndMessages(null)
        super.onDestroyView()
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        println("VideoFragmentView.onViewStateRestored")
    }

    private fun findViews() {
        // Every lookup is skipped while the fragment has no view. openFullscreenDialog calls this
        // again from its delayed block.
        if (view != null) {
            skipTextView = requireView().findViewById(R.id.skip_ad_button)
            playButton = requireView().findViewById(R.id.playButton)
            skipParentView = requireView().findViewById(R.id.skipView)
            adParentView = requireView().findViewById(R.id.adParentView)
            linkingTextView = requireView().findViewById(R.id.linkingTextView)
            icon = requireView().findViewById(R.id.icon)

            playerView = requireView().findViewById(R.id.main_player)
            exoPause = requireView().findViewById(R.id.exo_pause)
            exoPlay = requireView().findViewById(R.id.exo_play)
            fullScreen = requireView().findViewById(R.id.full_screen)
            backgroundImage = requireView().findViewById(R.id.backgroundImage)

            (requireView().findViewById<View>(R.id.exo_position) as TextView)
                .setTextLocale(Locale.CANADA)
            (requireView().findViewById<View>(R.id.exo_duration) as TextView)
                .setTextLocale(Locale.CANADA)
        }
    }

    private fun preparePlayerSources() {
        // A fresh bandwidth meter drives adaptive track selection for the new player.
        val bandwidthMeter = DefaultBandwidthMeter()
        val videoTrackSelectionFactory = AdaptiveTrackSelection.Factory(bandwidthMeter)
        val trackSelector = DefaultTrackSelector(videoTrackSelectionFactory)
        // A new player is created on every call and attached to playerView. The previous one is
        // released first, and the last one is released in onDestroy.
        player?.release()
        player = ExoPlayerFactory.newSimpleInstance(context, trackSelector)
        playerView!!.player = player
        createDataSourceFactory(
            activity!!,
            Util.getUserAgent(
                context,
                getString(R.string.app_name)
            ), null
        )
        // With no video URL from onCreate, nothing is prepared and the player stays empty. A local
        // value is treated as a file path and turned into a file Uri; otherwise the string is
        // parsed as a Uri as it is.
        sourceUriString?.let {
            if (isLocalVideo != null && isLocalVideo!!) {
                println("VideoFragmentView.preparePlayerSources: Local")
                val mediaSource: MediaSource = buildMediaSource(Uri.fromFile(File(it)))

                // Both branches wrap the content in an AdsMediaSource with the same ad factory and
                // loader, so ads from adsModels are inserted into local and streamed videos alike.
                val adsMediaSource = AdsMediaSource(
                    mediaSource,
                    mAdMediaSourceFactory,
                    telteriaAdsLoader,
                    null
                    , null, null
                )
                // playWhenReady is cleared before prepare and set after it, so playback starts by
                // itself once the source is ready.
                player!!.playWhenReady = false
                playerView!!.player = player
                player!!.prepare(adsMediaSource)
                player!!.playWhenReady = true
            } else {
                println("VideoFragmentView.preparePlayerSources: video ")
                val mediaSource: MediaSource = buildMediaSource(Uri.parse(it))

                val adsMediaSource = AdsMediaSource(
                    mediaSource,
                    mAdMediaSourceFactory,
                    telteriaAdsLoader,
                    null
                    , null, null
                )
                player!!.playWhenReady = false
                player!!.prepare(adsMediaSource)
                player!!.playWhenReady = true
            }
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If the arguments are null, the ad list stays empty and no URL is stored.
        val bundle = arguments ?: null
        bundle?.let {
            if (it.containsKey("adsList")) {
                try {
                    // This is an unchecked cast. A null or non-ArrayList value throws here, the
                    // exception is printed, and adsModels stays empty.
                    adsModels = it.getSerializable("adsList") as ArrayList<AdModel>
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        if (bundle != null && bundle.containsKey("videoUrl")) {
            try {
                // A null URL throws at !! and is caught. sourceUriString then stays null, so
                // preparePlayerSources prepares nothing.
                sourceUriString = bundle.getString("videoUrl")!!
                println("URL  source video = [$sourceUriString]")
            } catch (e: Exception) {
                e.printStackTrace()
                println("URL  = [Exception]")
            }
        } else {
            println("URL  = [not passed]")
        }

    }

    private fun initAdsLoader(sourceVideoDuration: Long) {
        println("VideoFragmentView.initAdsLoader : duration = $sourceVideoDuration")

        // The loader gets the ad models, the content duration in microseconds from init,
        // skipTextView for the skip control, and the callback below. skipTextView is already set
        // because findViews runs earlier in init.
        telteriaAdsLoader = TelteriaCustomAdsLoader(
            context,
            adsModels,
            (sourceVideoDuration),
            skipTextView, null, null, null,
            object :
                AdsLinkingClick() {
                override fun onDeepLinkingProceeded(adModel: AdModel?) {
                    try {
                        // The toast shows the ad's link URL. A null model or null link details
                        // throw inside the try, and only the toast is skipped.
                        Toast.makeText(
                            context,
                            adModel!!.deepLinkingDetails!!.url,
                            Toast.LENGTH_SHORT
                        )
                            .show()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    adModel?.deepLinkingDetails?.let {
                        println("VideoFragmentView.initAdsLoader")
                        // Only the "deepLinking" type is forwarded to adsLinkingClick; "browse"
                        // and any other type stop after the toast.
                        if (it.type != "browse")
                            if (it.type == "deepLinking")
                                adsLinkingClick?.let {
                                    it.onDeepLinkingProceeded(adModel)
                                }

                    }
                }

                override fun onVideoStop() {
                    println("VideoFragmentView.initAdsLoader check is local video")
                    // When onVideoStop is called, a local video leaves the screen through the
                    // activity's back handling, while a streamed one only logs.
                    isLocalVideo?.let {
                        if (it) {
                            println("VideoFragmentView.initAdsLoader check is local video true")
                            activity!!.onBackPressed()
                        } else {
                            println("VideoFragmentView.initAdsLoader check is local video false")
                        }
                    } ?: kotlin.run {
                        println("VideoFragmentView.initAdsLoader check is local video false")
                    }
                }
            })
    }

    private fun initPlayer() {
        // Both factories use the same user agent, built from the app name; they differ only in how
        // buildMediaSource uses them.
        manifestDataSourceFactory =
            createDataSourceFactory(
                activity!!,
                Util.getUserAgent(
                    context,
                    getString(R.string.app_name)
                ), null
            )
        mediaDataSourceFactory =
            createDataSourceFactory(
                activity!!,
                Util.getUserAgent(
                    context,
                    getString(R.string.app_name)
                ), null
            )
    }

    private fun buildMediaSource(uri: Uri): MediaSource {
        // Util.inferContentType goes by the URI's extension. "a.mpd" gives DASH, "a.m3u8" gives
        // HLS, and "a.ism" gives SmoothStreaming. Anything else, such as a local
        // "/videos/clip.mp4", gives TYPE_OTHER and a progressive ExtractorMediaSource.
        @C.ContentType val type = Util.inferContentType(uri)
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
            C.TYPE_OTHER -> ExtractorMediaSource.Factory(mediaDataSourceFactory)
                .createMediaSource(uri)
            else -> {
                throw IllegalStateException("Unsupported type: $type")
            }
        }
    }

    fun updateImageView(thumbnailUrl: String?) {
        // Loads the thumbnail into the background image. The fragment must be attached and
        // findViews must have run, or a !! throws.
        Glide.with(activity!!).load(thumbnailUrl).into(backgroundImage!!)

    }
}
