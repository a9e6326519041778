/*
 * Shows a video full screen by placing a child player fragment, chosen from the Media in this
 * fragment's arguments, into its own container through an AppFragmentManager. onCreateView
 * inflates the layout and wraps it in swipe-back only for local videos. onViewCreated then builds
 * the manager, sets up swiping and adds either VideoFragmentViewLocal or VideoFragmentView. Remote
 * media take their URL from the Media itself or from the first entry of its videos list. When the
 * video code contains "_VideoBody", intro and outro clips are first copied from assets into app
 * storage and handed to the child as an ad list.
 */
package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.posts

import android.content.pm.ActivityInfo
import android.content.res.AssetManager
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat

import java.io.File
import java.io.IOException

import me.yokeyword.swipebackfragment.SwipeBackLayout

import telteria.apps.nordelia.R
import telteria.apps.nordelia.utils.appStructurePackage.BaseView
import telteria.apps.nordelia.utils.fragmentManager.AppFragmentManager
import telteria.apps.nordelia.utils.videoUtils.AdModel
import telteria.apps.nordelia.utils.videoUtils.PlayerUtils
import telteria.apps.nordelia.utils.videoUtils.VideoGeneralUtils
import telteria.apps.nordelia.view.BaseActivity
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.video.VideoFragmentView
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.video.VideoFragmentViewLocal

import nordelia.telteria.net.service.store.models.Media

class VideoPlayerFragment : BaseView() {
    /**
     * Read lazily on first use, which is the isLocalVideo check in onViewCreated; it throws if the
     * arguments or the "videoObject" entry are missing.
     */
    private val videoObject: Media by lazy {
        arguments!!.getSerializable("videoObject") as Media
    }


    /**
     * Decided in onViewCreated from the video code; it controls whether the intro/outro ad list is
     * built and passed on.
     */
    private var shouldLoadIntro = false
    /**
     * Both files stay null unless copyAssets copies their asset; getIntorOutroAdsList uses null to
     * leave a clip out.
     */
    private var intro: File? = null
    private var outro: File? = null
    /**
     * Filled by getIntorOutroAdsList and put into the child's bundle as a Serializable under
     * "adsList".
     */
    private val adsModels = ArrayList<AdModel>()

    /**
     * Undoes what onResume set, so that leaving this screen returns the window to normal layout
     * and, except on Android O (API 26), locks it back to portrait.
     */
    override fun onPause() {
        super.onPause()
        activity!!.window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        activity?.let {
            if (android.os.Build.VERSION.SDK_INT != android.os.Build.VERSION_CODES.O)
                it.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }

    override fun onResume() {
        super.onResume()
        // Lets the layout extend under the system bars while this screen is in front.
        activity!!.window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        activity?.let {
            if (android.os.Build.VERSION.SDK_INT != android.os.Build.VERSION_CODES.O)
                // Lets the sensor rotate the screen in any direction while the video plays; not
                // requested on Android O, as in onPause.
                it.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR
        }
    }

    /**
     * Set in initAppFragmentManager from onViewCreated; the add calls and onBack use it with !!,
     * so they throw if it has not been set yet.
     */
    var manager: AppFragmentManager? = null
    private fun initAppFragmentManager() {
        // Children go into R.id.container_player through childFragmentManager, so they are nested
        // inside this fragment.
        manager = AppFragmentManager(activity!!, childFragmentManager, R.id.container_player)
        manager!!.setFragmentManagerActions(object : AppFragmentManager.FragmentManagerActions {
            override fun onTransactionOccur(loadedMode: Int) {

            }
        })
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // This local shadows the lazy property and is read again from the arguments, so the check
        // here never throws when arguments are absent.
        var videoObject: Media? = null
        if (arguments != null) {
            if (arguments!!.getSerializable("videoObject") != null) {
                videoObject = arguments!!.getSerializable("videoObject") as Media
                // Only local videos get the transparent background and the swipe-back wrapper;
                // every other case returns the plain layout.
                if (videoObject.isLocalVideo) {
                    val rootView = inflater.inflate(R.layout.fragment_video_player, container, false)
                    rootView.background = ContextCompat.getDrawable(context!!, R.color.transparent)
                    return attachToSwipeBack(rootView)
                }
            }
        }
        return inflater.inflate(R.layout.fragment_video_player, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (activity as BaseActivity).setLandingVideoVisibility(View.GONE)
        initAppFragmentManager()
        initSwipeConfiguration()


        // Three paths: a local video goes to VideoFragmentViewLocal, a remote video without a
        // videos list uses the Media's own fields, and one with a list uses its first entry.
        if (videoObject.isLocalVideo) {
            // The close and volume buttons are hidden for local playback.
            requireView().findViewById<CardView>(R.id.close_video_button).visibility = View.GONE;
            requireView().findViewById<CardView>(R.id.volumeCardView).visibility = View.GONE;

            // -1 as an ARGB int is 0xFFFFFFFF, opaque white.
            requireView().findViewById<RelativeLayout>(R.id.parentView).setBackgroundColor(-1)
            val expertFragmentView = VideoFragmentViewLocal()
            val bundle = Bundle()
            // Local playback reads url, while the remote paths read video_url.
            bundle.putString("videoUrl", videoObject.url)
            bundle.putBoolean("isLocalVideo", true)


            if (videoObject.title != null) {
                bundle.putString("videoName", videoObject.title)
            }

            if (videoObject.id != null) {
                bundle.putString("videoId", videoObject.id)
            }


            expertFragmentView.arguments = bundle
            manager!!.addFragment(expertFragmentView.javaClass, bundle)

        } else {

            // With no videos list, URL, duration and code come from the Media itself.
            if (videoObject.videos == null) {
                // For example, a code of "A_VideoBody_2" gives true, while a null code gives false
                // without calling contains.
                shouldLoadIntro = videoObject.videoCode != null && videoObject.videoCode!!.contains("_VideoBody");

                if (shouldLoadIntro) {
                    // The copy must run before the ad list is built: a failed copy leaves intro or
                    // outro null, and that clip is then left out of the list.
                    copyAssets()
                    getIntorOutroAdsList()

                    val expertFragmentView = VideoFragmentView()
                    val bundle = Bundle()
                    bundle.putString("videoUrl", videoObject.video_url)
                    // Only the intro path passes "adsList" and "duration"; the plain path sends
                    // just the URL, name and id.
                    bundle.putSerializable("adsList", adsModels)
                    bundle.putString("duration", videoObject.videoDuration)


                    if (videoObject.title != null) {
                        bundle.putString("videoName", videoObject.title)
                    }

                    if (videoObject.id != null) {
                        bundle.putString("videoId", videoObject.id)
                    }


                    expertFragmentView.arguments = bundle
                    manager!!.addFragment(expertFragmentView.javaClass, bundle)
                } else {
                    val expertFragmentView = VideoFragmentView()
                    val bundle = Bundle()
                    bundle.putString("videoUrl", videoObject.video_url)

                    if (videoObject.title != null) {
                        bundle.putString("videoName", videoObject.title)
                    }

                    if (videoObject.id != null) {
                        bundle.putString("videoId", videoObject.id)
                    }


                    expertFragmentView.arguments = bundle
                    manager!!.addFragment(expertFragmentView.javaClass, bundle)
                }

            } else {


                // Throws if videos is an empty list, since index 0 is read without a size check.
                shouldLoadIntro = videoObject.videos!![0].videoCode != null && videoObject.videos!![0].videoCode!!.contains("_VideoBody");

                if (shouldLoadIntro) {
                    copyAssets()
                    getIntorOutroAdsList()

                    val expertFragmentView = VideoFragmentView()
                    val bundle = Bundle()
                    bundle.putString("videoUrl", videoObject.videos!![0].video_url)
                    bundle.putSerializable("adsList", adsModels)
                    bundle.putString("duration", videoObject.videos!![0].videoDuration)
                    try {

                        // The checks test the outer Media's title and id, but the values stored
                        // come from the first entry; any exception is dropped, so the bundle may
                        // then lack name or id.
                        if (videoObject.title != null) {
                            bundle.putString("videoName", videoObject.videos!![0].title)
                        }

                        if (videoObject.id != null) {
                            bundle.putString("videoId", videoObject.videos!![0].id)
                        }

                    } catch (e: Exception) {
                    }


                    expertFragmentView.arguments = bundle
                    manager!!.addFragment(expertFragmentView.javaClass, bundle)
                } else {
                    val expertFragmentView = VideoFragmentView()
                    val bundle = Bundle()
                    bundle.putString("videoUrl", videoObject.videos!![0].video_url)

                    try {

                        if (videoObject.title != null) {
                            bundle.putString("videoName", videoObject.videos!![0].title)
                        }

                        if (videoObject.id != null) {
                            bundle.putString("videoId", videoObject.videos!![0].id)
                        }
                    } catch (e: Exception) {
                    }


                    expertFragmentView.arguments = bundle
                    manager!!.addFragment(expertFragmentView.javaClass, bundle)
                }
            }
        }


        // Runs after whichever child was added, so the sound icon and close button are wired on
        // every path.
        initVolumeController()
        requireView().findViewById<CardView>(R.id.close_video_button).setOnClickListener {
            activity!!.onBackPressed()
        }


    }

    private fun initSwipeConfiguration() {
        // Everything the listener does is logging drag states and edge touches; it does not change
        // swipe behaviour.
        swipeBackLayout.setEdgeOrientation(3)
        swipeBackLayout.setBackground(ContextCompat.getDrawable(context!!, R.color.transparent))
        swipeBackLayout.addSwipeListener(object : SwipeBackLayout.OnSwipeListener {
            override fun onDragStateChange(state: Int) {
                Log.d("trackTouchonDragChange", state.toString())
            }

            override fun onDragScrolled(scrollPercent: Float) {
            }

            override fun onEdgeTouch(oritentationEdgeFlag: Int) {
                Log.d("trackTouch", oritentationEdgeFlag.toString())
            }

        })
    }

    private fun initVolumeController() {
        // Hooks the mute toggle to the soundIcon view, passing the activity along.
        PlayerUtils.initMuteController(requireView().findViewById<ImageView>(R.id.soundIcon),activity)
    }


    override fun onBack(): Boolean {
        // Returns true only when removeFragment returns false, and false when it returns true.
        return !manager!!.removeFragment()
    }

    /**
     * Each clip is copied in its own try block, so a failure with the outro still lets the intro
     * be copied. A failure is only logged, and the field keeps whatever value it had.
     */
    private fun copyAssets() {
        val assetManager: AssetManager = activity!!.assets
        try {
            val outFile = File(activity!!.filesDir, "content_outro.mp4")
            VideoGeneralUtils.copyFile(assetManager.open("content_outro.mp4"), outFile)
            outro = outFile
        } catch (e: IOException) {
            Log.e("tag", "Failed to copy asset file: 4", e)
        }


        try {
            val outFile = File(activity!!.filesDir, "content_intro.mp4")
            VideoGeneralUtils.copyFile(assetManager.open("content_intro.mp4"), outFile)
            intro = outFile
        } catch (e: IOException) {
            Log.e("tag", "Failed to copy asset file: 5", e)
        }
    }

    /**
     * Builds an unskippable intro at 0.0 and an outro at 100.0 on a percentage scale of the source
     * video, each with duration 3. It clears adsModels first, so each call leaves at most one pair;
     * a clip whose copy failed is left out.
     */
    private fun getIntorOutroAdsList() {
        adsModels.clear()

        val introAsdModel = AdModel()
        introAsdModel.positionPercentageFromTheSourceVideo = 0.0
        introAsdModel.canBeSkippedAfter = 7
        if (intro != null) introAsdModel.adsUri = Uri.fromFile(intro)
        introAsdModel.isSkippable = false
        introAsdModel.duration = 3L

        // The URI assignment and the add use the same null check, so the list never holds a model
        // whose URI was not set.
        if (intro != null) adsModels.add(introAsdModel)

        //outro model
        val outroAsdModel = AdModel()
        outroAsdModel.canBeSkippedAfter = 5
        if (outro != null) outroAsdModel.adsUri = Uri.fromFile(outro)
        outroAsdModel.isSkippable = false
        outroAsdModel.positionPercentageFromTheSourceVideo = 100.0
        outroAsdModel.duration = 3L

        // With both copies successful the list is intro then outro, matching their 0.0 and 100.0
        // positions.
        if (outro != null) adsModels.add(outroAsdModel)
    }
}
