/*
 * Plays one video through ExoPlayer, from a local file or a network address given in the fragment
 * arguments, and inserts ads from a custom ads loader. onCreate reads the ad list and the URL
 * string into fields. onViewCreated then runs init, which looks up the views, wires the custom
 * play button, builds the data source factories and the ads loader, and creates and prepares the
 * player. The player, views and factories live in nullable fields shared by these steps, and the
 * player is released in onDestroy. A host can set adsLinkingClick to receive deep-link ad taps,
 * and can call updateImageView to show a thumbnail behind the player.
 */
package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.video

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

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

class VideoFragmentView2 : BaseView() {

    /**
     * Builds the media for each ad URI. Every ad URI goes through the extractor-based source,
     * whichever of the listed types it has. requireActivity is called when an ad is loaded, so the
     * fragment must still be attached at that point.
     */
    private val mAdMediaSourceFactory: AdsMediaSource.MediaSourceFactory = object : AdsMediaSource.MediaSourceFactory {
        override fun createMediaSource(uri: Uri): MediaSource {
            val factory = createDataSourceFactory(requireActivity(), Util.getUserAgent(context, getString(R.string.app_name)), null)
            return ExtractorMediaSource.Factory(factory).createMediaSource(uri)
        }

        override fun getSupportedTypes(): IntArray {
            return intArrayOf(C.TYPE_DASH, C.TYPE_HLS, C.TYPE_OTHER, C.TYPE_SS)
        }
    }
    /**
     * Starts empty and is replaced in onCreate only when an "adsList" argument casts cleanly.
     * Otherwise the ads loader is built with an empty list.
     */
    private var adsModels = ArrayList<AdModel>()
    private var telteriaAdsLoader: TelteriaCustomAdsLoader? = null
    private var skipTextView: TextView? = null
    private var playButton: ImageView? = null
    private var adParentView: View? = null
    private var skipParentView: View? = null
    private var player: SimpleExoPlayer? = null
    private var parentView: View? = null
    private var mediaDataSourceFactory: DataSource.Factory? = null
    private var sourceUriString: String? = null
    private var manifestDataSourceFactory: DataSource.Factory? = null
    private var linkingTextView: TextView? = null
    private var icon: ImageView? = null
    private var mFullScreenDialog: Dialog? = null
    private var playerView: PlayerView? = null
    private var exoPause: ImageButton? = null
    private var exoPlay: ImageButton? = null
    private var fullScreen: ImageView? = null
    private var backgroundImage: ImageView? = null
    var adsLinkingClick: AdsLinkingClick? = null
    /**
     * Read lazily on first use. It is null when the "duration" key is absent, but it throws if the
     * fragment has no arguments at all.
     */
    private val videoDuration by lazy { arguments!!.getString("duration") }

    /**
     * getBoolean returns false for a missing key, so this is false rather than null when the flag
     * was not passed.
     */
    private val isLocalVideo: Boolean? by lazy { arguments!!.getBoolean("isLocalVideo") }
    internal var mExoPlayerFullscreen: Boolean? = false
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.video_view_screen, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        parentView = view
        init()
    }

    /**
     * Order matters. findViews must run before the listeners and the local-video setup, which use
     * the views with !!. initPlayer and initAdsLoader must run before preparePlayerSources, which
     * reads both data source factories and telteriaAdsLoader.
     */
    private fun init() {
        findViews()
        initListeners()
        this.initPlayer()
        if (videoDuration != null) {
            // Multiplies the duration string by 1,000,000 and adds one more 1,000,000. For
            // example, "30" gives 31,000,000. A non-numeric string throws NumberFormatException
            // here and stops init.
            val mills = (videoDuration!!.toLong() * 1000000) + 1000000
            initAdsLoader(mills)
        } else {
            // With no duration argument the ads loader receives 0.
            initAdsLoader(0)
        }
        preparePlayerSources()
        initFullscreenDialog()
        initLocalVideoAttribites()
    }


    private fun initLocalVideoAttribites() {
        // For a local file this hides the player controller and paints both the background image
        // and the player's shutter white.
        isLocalVideo?.let {
            if (it) {
                requireView().findViewById<PlayerView>(R.id.main_player)!!.useController = false
                backgroundImage!!.setBackgroundColor(Color.WHITE)
                requireView().findViewById<PlayerView>(R.id.main_player)!!.setShutterBackgroundColor(Color.WHITE)
            }
        }
    }

    private fun initListeners() {
        // Keeps the custom play button in step with the controller. Visibility 0 is View.VISIBLE,
        // so the button shows only while the controller is showing.
        playerView!!.setControllerVisibilityListener(PlayerControlView.VisibilityListener { visibility ->
            // Handle visibility changes
            if (playButton != null) {

                if (visibility == 0) {
                    playButton!!.visibility = View.VISIBLE
                } else {
                    playButton!!.visibility = View.GONE
                }
            }
        })
        // Toggles playback by clicking the controller's own exo_play and exo_pause buttons, and
        // tracks the state in the button tag. Any tag other than "play", including a tag not yet
        // set, takes the pause branch, and the tag then becomes "play".
        playButton!!.setOnClickListener {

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
        // Chooses the dialog action from mExoPlayerFullscreen. Only an explicit false takes the
        // open branch.
        fullScreen!!.setOnClickListener {

            if (mExoPlayerFullscreen != null && mExoPlayerFullscreen == false) {
                openFullscreenDialog()

            } else {
                closeFullscreenDialog()
            }
        }

    }

    private fun initFullscreenDialog() {

        // Full-screen dialog with no action bar. Its back handler calls closeFullscreenDialog
        // while the flag is true, then runs the normal back behaviour.
        mFullScreenDialog = object : Dialog(context, android.R.style.Theme_DeviceDefault_NoActionBar) {
            override fun onBackPressed() {
                if (mExoPlayerFullscreen != null && mExoPlayerFullscreen == true) {
                    closeFullscreenDialog()
                }
                super.onBackPressed()

            }
        }

    }

    private fun openFullscreenDialog() {

    }

    private fun closeFullscreenDialog() {

    }

    /**
     * Loads the thumbnail with Glide into the background image. It needs findViews to have run and
     * an attached activity, or the !! and requireActivity calls throw.
     */
    fun updateImageView(thumbnailUrl: String?) {
        Glide.with(requireActivity())
                .load(thumbnailUrl).into(backgroundImage!!)
    }


    override fun onDestroy() {
        super.onDestroy()
        try {
            // If the player was never created, the !! throws inside the try, and the exception is
            // printed instead of crashing onDestroy.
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
        // getView is already set when this runs from onViewCreated. If it were null, every view
        // field would stay null, and the later !! uses in initListeners and preparePlayerSources
        // would throw.
        if (view != null) {
            skipTextView = requireView().findViewById(R.id.skipTextView)
            playButton = requireView().findViewById(R.id.play_button)
            skipParentView = requireView().findViewById(R.id.skipView)
            adParentView = requireView().findViewById(R.id.adParentView)
            linkingTextView = requireView().findViewById(R.id.linkingTextView)
            icon = requireView().findViewById(R.id.icon)
            playerView = requireView().findViewById(R.id.main_player)
            exoPause = requireView().findViewById(R.id.exo_pause)
            exoPlay = requireView().findViewById(R.id.exo_play)
            fullScreen = requireView().findViewById(R.id.full_screen)
            backgroundImage = requireView().findViewById(R.id.backgroundImage)
            (requireView().findViewById<View>(R.id.exo_position) as TextView).apply {
                textLocale = Locale.CANADA
            }
            (requireView().findViewById<View>(R.id.exo_duration) as TextView).apply {
                textLocale = Locale.CANADA

            }
        }
    }

    private fun preparePlayerSources() {
        val bandwidthMeter = DefaultBandwidthMeter()
        val videoTrackSelectionFactory = AdaptiveTrackSelection.Factory(bandwidthMeter)
        val trackSelector = DefaultTrackSelector(videoTrackSelectionFactory)
        // Releases any earlier player before the field is overwritten, so that only one instance
        // holds decoders.
        player?.release()
        player = ExoPlayerFactory.newSimpleInstance(context, trackSelector)
        playerView!!.player = player
        val mediaSourceFactory = createDataSourceFactory(requireActivity(), Util.getUserAgent(context, getString(R.string.app_name)), null)
        // When no URL argument was passed, a player is still created and attached, but it is never
        // prepared and nothing plays.
        if (sourceUriString != null) {

            // When the flag is true the string is a file path and is wrapped with Uri.fromFile.
            // Otherwise it is a network address and is parsed as a URI.
            if (isLocalVideo != null&&isLocalVideo==true) {
                val uri = Uri.fromFile(File(sourceUriString))
                val mediaSource = buildMediaSource(uri)
                // Wraps the content source so that telteriaAdsLoader decides ad placement. Ad
                // media come from mAdMediaSourceFactory, and the three trailing nulls leave the ad
                // view group, event handler and listener unset.
                val adsMediaSource = AdsMediaSource(mediaSource, mAdMediaSourceFactory, telteriaAdsLoader, null, null, null)
                player!!.setPlayWhenReady(false)
                player!!.prepare(adsMediaSource)
                // Playback is kept off while the source is prepared and then switched on. The
                // player starts as soon as it is ready.
                player!!.setPlayWhenReady(true)

            } else {
                val uri = Uri.parse(sourceUriString)
                val mediaSource = buildMediaSource(uri)
                val adsMediaSource = AdsMediaSource(mediaSource, mAdMediaSourceFactory, telteriaAdsLoader, null, null, null)
                player!!.setPlayWhenReady(false)
                player!!.prepare(adsMediaSource)
                player!!.setPlayWhenReady(true)
            }
        }


    }

    /**
     * onCreate runs before onViewCreated, so adsModels and sourceUriString are filled in before
     * init reads them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        arguments?.takeIf {
            it.containsKey("adsList")
        }?.apply {
            try {
                // Unchecked cast of the serializable list. A failing cast is printed, and
                // adsModels keeps its empty list.
                adsModels = getSerializable("adsList") as ArrayList<AdModel>
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        arguments?.takeIf {
            it.containsKey("videoUrl")
        }?.apply {
            try {
                // If the key holds null, the !! throws, the exception is caught and
                // sourceUriString stays null.
                sourceUriString = getString("videoUrl")!!
                println("URL  = [$sourceUriString]")
            } catch (e: Exception) {
                e.printStackTrace()
                println("URL  = [Exception]")
            }
        } ?: println("URL  = [not passed]")

    }

    private fun initAdsLoader(sourceVideoDuration: Long) {
        println("VideoFragmentView.initAdsLoader : duration = $sourceVideoDuration")

        // Gives the loader the ad list, the computed duration and the skip label. The callback
        // shows each deep-link URL as a toast and forwards only some taps to the host.
        telteriaAdsLoader = TelteriaCustomAdsLoader(context, adsModels, sourceVideoDuration, skipTextView, null, null, null, object : AdsLinkingClick() {
            override fun onVideoStop() {
            }

            override fun onDeepLinkingProceeded(adModel: AdModel?) {
                try {
                    // A null adModel or null deepLinkingDetails throws here. The throw is caught
                    // and printed, so the forwarding step below still runs.
                    Toast.makeText(context, adModel!!.deepLinkingDetails!!.url, Toast.LENGTH_SHORT).show()

                } catch (e: Exception) {
                    e.printStackTrace()
                }
                adModel?.deepLinkingDetails?.apply {
                    println("VideoFragmentView.initAdsLoader")
                    // A "browse" type, or any type other than "deepLinking", is not forwarded. A
                    // "deepLinking" tap reaches the host only if adsLinkingClick has been set.
                    if (adModel.deepLinkingDetails!!.type != "browse") {
                        if (adModel.deepLinkingDetails!!.type == "deepLinking" && adsLinkingClick != null) {
                            adsLinkingClick!!.onDeepLinkingProceeded(adModel)
                        }
                    }
                }


            }
        })
    }

    /**
     * Both factories share the same settings. The manifest factory fetches DASH and
     * SmoothStreaming manifests, and the media factory fetches segments and progressive files.
     */
    private fun initPlayer() {
        // Init Play the video from server
        manifestDataSourceFactory = createDataSourceFactory(requireActivity(), Util.getUserAgent(context, getString(R.string.app_name)), null)
        mediaDataSourceFactory = createDataSourceFactory(requireActivity(), Util.getUserAgent(context, getString(R.string.app_name)), null)

    }

    private fun buildMediaSource(uri: Uri): MediaSource {
        // The type is inferred from the URI's path extension. For example, a path ending in .m3u8
        // gives HLS and .mpd gives DASH, while an ordinary file path or .mp4 address gives
        // TYPE_OTHER and is read by the extractor source.
        @C.ContentType val type = Util.inferContentType(uri)
        return when (type) {
            C.TYPE_DASH -> DashMediaSource.Factory(
                    DefaultDashChunkSource.Factory(mediaDataSourceFactory),
                    manifestDataSourceFactory).createMediaSource(uri)
            C.TYPE_SS -> SsMediaSource.Factory(
                    DefaultSsChunkSource.Factory(mediaDataSourceFactory),
                    manifestDataSourceFactory).createMediaSource(uri)
            C.TYPE_HLS -> HlsMediaSource.Factory(mediaDataSourceFactory).createMediaSource(uri)
            C.TYPE_OTHER -> ExtractorMediaSource.Factory(mediaDataSourceFactory).createMediaSource(uri)
            else -> throw IllegalStateException("Unsupported type: $type")
        }
    }

    /**
     * The HTTP factory uses 8000 ms connect and read timeouts and allows redirects between http
     * and https. DefaultDataSourceFactory serves file, asset and content URIs itself and hands
     * network URIs to that HTTP factory. Every call in this class passes a null listener.
     */
    fun createDataSourceFactory(context: Context, userAgent: String, listener: TransferListener<Any>?): DefaultDataSourceFactory {
        val dataSourceFactory: DataSource.Factory
        dataSourceFactory = DefaultHttpDataSourceFactory(userAgent, listener, 8000, 8000, true)
        return DefaultDataSourceFactory(context, listener, dataSourceFactory)
    }


}
