/*
 * Shows one feed item in a pager and records that it was read. The "feed", "feedlist" and
 * "position" arguments are read in onCreate and used later in init, so the caller must set them
 * before the fragment is created. Once the view exists, init builds the adapter, finds the opened
 * feed by id and makes two view-model updates. Both updates end by asking BaseActivity to refresh.
 * The second also lowers the stored badge count and posts an EventBus event.
 */
package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHome.mainHomeFragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager
import telteria.apps.nordelia.R
import telteria.apps.nordelia.utils.SharedPreferencesUtils
import telteria.apps.nordelia.utils.appStructurePackage.BaseView
import telteria.apps.nordelia.view.BaseActivity
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHome.FeedViewModel
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHome.Interface.FeedCallBack
import nordelia.telteria.net.service.store.models.Feed
import org.greenrobot.eventbus.EventBus

class FeedPagerFragment : BaseView() {
    private lateinit var feedPagerAdapter: FeedPagerAdapter
    private var feedViewPager: ViewPager? = null
    /**
     * Read once, on first access in init; it is 0 if the key is missing and null only when the
     * fragment has no arguments.
     */
    private val position:Int? by lazy { arguments?.getInt("position") }
    private var feedModel: Feed? = null
    private var feedArrayList: ArrayList<Feed>? = ArrayList()

    /**
     * Each access asks ViewModelProviders again, which returns the one instance kept for this
     * fragment, so both update calls share it.
     */
    private val feedViewModel: FeedViewModel
        get() = ViewModelProviders.of(this).get(FeedViewModel::class.java)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        feedModel = arguments?.getSerializable("feed") as Feed
        feedArrayList = arguments?.getSerializable("feedlist") as ArrayList<Feed>
    }

    internal var mainView: View? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_pager_feed, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init(view)
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun init(view: View) {
        Log.d("feedArrayList", "${feedArrayList?.size},,$position,,${feedModel?.id}")

        feedViewPager = view.findViewById(R.id.viewPager)

        // The adapter gets a one-item list holding only the entry at position, not the whole feed
        // list.
        val singleItemList = ArrayList<Feed>()
        singleItemList.add(feedArrayList!![position!!])

        feedPagerAdapter = FeedPagerAdapter(childFragmentManager, feedModel, singleItemList, 0)
        feedViewPager!!.adapter = feedPagerAdapter
        // Keeps one page on each side of the current one alive.
        feedViewPager!!.offscreenPageLimit = 1


        // find the opened feed in the list, select it and mark it as read
        for (index in 0 until feedArrayList!!.size) {
            // Matching is by id, and break means only the first match is selected and updated,
            // even if the list holds duplicates.
            if (feedArrayList!![index].id == feedModel!!.id) {
                feedViewPager?.currentItem = index
                updateContent(feedArrayList!![index])
                updateFeedContent(feedArrayList!![index])
                break
            }
        }
    }


    /**
     * Sends the read update for this feed id; the refresh runs on both success and failure, so the
     * UI is redrawn either way.
     */
    private fun updateContent(feed: Feed?) {
        feedViewModel.updateReadContent(context!!, feed?.id!!, "", object : FeedCallBack {
            override fun onSuccess() {
                //Notify for read alerts.
                BaseActivity.onNotfiyDataIfRequired()
            }

            override fun onFailed(message: String) {
                BaseActivity.onNotfiyDataIfRequired()
            }
        })
    }

    private fun updateFeedContent(feed: Feed?) {
        val id = feed?.mineId as String

        // Feeds already marked read skip the call, so the badge is not lowered twice for one item.
        if (!feed!!.isRead) {
            feedViewModel.updateFeedReadContent(context!!, id, object : FeedCallBack {
                override fun onSuccess() {

                    val alertBadegingCount = SharedPreferencesUtils.getIntegerValue("FeedBadging", 0)
                    var count = alertBadegingCount
                    // The count never goes below zero: a stored 3 becomes 2, and a stored 0 stays
                    // 0.
                    if (alertBadegingCount > 0)
                        count -= 1

                    SharedPreferencesUtils.putIntegerValue("FeedBadging", count)

                    //Notify for read alerts.
                    BaseActivity.onNotfiyDataIfRequired()
                    val readEvent = isReadEvent()
                    readEvent.items = feed
                    // The event, with the read feed attached, is posted 500 ms later through a
                    // Handler bound to the looper of the thread running this callback.
                    Handler().postDelayed({
                        EventBus.getDefault().post(readEvent)
                    }, 500)

                }

                override fun onFailed(message: String) {
                    BaseActivity.onNotfiyDataIfRequired()
                }
            })
        }
    }
}
