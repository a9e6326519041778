/*
 * Shows the first onboarding screen. Creating the view marks the user as first-time, hides the
 * keyboard, and starts a background copy of a bundled introduction video from the app assets into
 * the app's files directory. When the copy succeeds, the main thread wraps the file in a local
 * Media item and opens a full-screen VideoPlayerFragment with it. Half a second later, it attaches
 * the tab creation adapter to the view pager.
 */
package telteria.apps.nordelia.view.onBoardingPackage.ProfileCreation

import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.ViewPager
import java.io.File
import java.io.IOException
import telteria.apps.nordelia.R
import telteria.apps.nordelia.utils.appStructurePackage.BaseView
import telteria.apps.nordelia.utils.appUtils.GeneralUtils
import telteria.apps.nordelia.utils.fragmentManager.AppFragmentManager
import telteria.apps.nordelia.utils.videoUtils.VideoGeneralUtils
import telteria.apps.nordelia.view.BaseActivity
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.posts.VideoPlayerFragment
import telteria.apps.nordelia.view.onBoardingPackage.ProfileCreation.adapter.TabCreationPagerAdapter
import nordelia.telteria.net.service.store.models.Media
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class StartFragment : BaseView() {

    companion object {
        /**
         * Shared by all instances through the companion object; each init sets it to true, and
         * nothing in this class sets it back to false.
         */
        var isFirstTimeUser = false
    }

    var manager: AppFragmentManager? = null
    var viewPAger: ViewPager? = null
    var tabCreationPagerAdapter: TabCreationPagerAdapter? = null
    /**
     * Set on the background thread once the copy succeeds; stays null if copying throws.
     */
    var videoIntroductionFile: File? = null


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_start, container, false)


    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init(view)
    }


    private fun init(view: View) {
        /*Set app flag for first time user*/

        isFirstTimeUser = true

        // The copy runs asynchronously, and its callback reaches the main thread only after init
        // returns, so viewPAger and tabCreationPagerAdapter below are already assigned when the
        // callback uses them.
        initAndStartVideo()
        GeneralUtils.hideKeyboardFrom(activity!!, view)
        viewPAger = view.findViewById(R.id.viewPager)
        tabCreationPagerAdapter = TabCreationPagerAdapter(childFragmentManager)
    }

    /*
    *  init and start introduction video
    * */
    private fun initAndStartVideo() {
        try {
            getAdvertizmentVideoFile(object : GetFileFromAssetInterface {
                override fun onDone(file: File) {
                    val media = Media()
                    media.id = "0"
                    // The url holds the local file path, and isLocalVideo marks the item as an
                    // on-device file.
                    media.url = "${file.path}"
                    media.videoDuration = "${file.path}"
                    media.thumbnailUrl = "null"
                    media.videoDuration = "0"
                    media.isLocalVideo = true

                    val bundle = Bundle()
                    bundle.putSerializable("videoObject", media)
                    (activity as BaseActivity).addFullScreenFragment(VideoPlayerFragment(), bundle)
                    // The pager receives its adapter 500 ms after the player fragment is added;
                    // the safe call skips this if viewPAger is null.
                    Handler().postDelayed({
                        viewPAger?.adapter = tabCreationPagerAdapter
                    }, 500)


                }

                // Empty, so after a failed copy neither the player nor the pager adapter is set.
                override fun onFail() {
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /*
  * copy the introduction video from the assets folder into the files dir*/
    private fun getAdvertizmentVideoFile(resultDelegate: GetFileFromAssetInterface) {
        val assetManager = activity!!.assets
        // doAsync moves the file copy off the main thread, and each uiThread block hands the
        // outcome back to the main thread.
        doAsync {
            try {
                val istr = assetManager.open("telteria_introducrtion_video.mp4")
                val out = File(activity!!.filesDir, "telteria_introducrtion_video.mp4")
                VideoGeneralUtils.copyFile(istr, out)
                videoIntroductionFile = out
                uiThread {

                    resultDelegate.onDone(videoIntroductionFile!!)
                }


            } catch (e: IOException) {
                Log.e("tag", "Failed to copy asset file: 4", e)
                // Only an IOException is turned into onFail here.
                uiThread { resultDelegate.onFail() }

            }
        }
    }


    /**
     * Receives the result of getAdvertizmentVideoFile on the main thread: onDone gets the copied
     * file, and onFail is called when the copy throws an IOException.
     */
    interface GetFileFromAssetInterface {
        fun onDone(file: File)
        fun onFail()
    }

}
