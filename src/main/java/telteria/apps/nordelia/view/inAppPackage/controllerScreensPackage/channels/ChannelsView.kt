/*
 * Shows the channel list as a two-column grid, and a tap on a channel opens its chapters full
 * screen. On creation it registers an observer on the view model's apiResult, starts a fetch,
 * makes pull-to-refresh fetch again, and then shows any cached channels. Both the observer and the
 * cache loader pass their lists to initCategoryRecyclerView. That method creates the adapter once
 * and afterwards only swaps its data, so the last list to arrive decides what the grid shows.
 */
package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.channels

import android.app.Activity
import android.os.Bundle
import android.view.View

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.wang.avi.AVLoadingIndicatorView

import telteria.apps.nordelia.R
import telteria.apps.nordelia.utils.CachingUtils
import telteria.apps.nordelia.utils.appStructurePackage.ALayoutableView
import telteria.apps.nordelia.utils.appStructurePackage.BaseView
import telteria.apps.nordelia.utils.appUtils.GeneralUtils
import telteria.apps.nordelia.view.BaseActivity
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.channels.viewHelpers.ChannelsRecyclerViewAdapter
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.surgeriesChapters.ChaptersView

import nordelia.telteria.net.service.store.models.ChannelModel

@ALayoutableView(layoutId = R.layout.surgery_view_layout)
class ChannelsView : BaseView() {

    private lateinit var allItems: ArrayList<ChannelModel>
    /**
     * Null until the first initCategoryRecyclerView call creates it; after that the same adapter
     * is kept and only its data is replaced.
     */
    var adapter: ChannelsRecyclerViewAdapter?=null
    private var searchShowing = false
    /**
     * Holds the list last shown from the cache, or from a failed response that still carried
     * channels.
     */
    private var allSurgeries = ArrayList<ChannelModel>()

    /**
     * Each read asks the provider again and gets back the same instance scoped to this fragment,
     * so the observer and the fetch calls share one apiResult.
     */
    private val viewModel: ChannelsViewModel
        get() = ViewModelProviders.of(this).get(ChannelsViewModel::class.java)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        activity?.let { GeneralUtils.changeStatusBarColor(it, ContextCompat.getColor(it, R.color.background)) }
        requireView().findViewById<RecyclerView>(R.id.surgeries_recycler_view).layoutManager = GridLayoutManager(activity, 2)
        // The observer is tied to this fragment's lifecycle. A non-null result with no error means
        // success: stop the pull-to-refresh spinner, hide the loader and show the grid.
        viewModel.apiResult.observe(viewLifecycleOwner, Observer { result ->
            if (viewModel.apiResult.value!!.error == null && viewModel.apiResult.value!!.result != null) {
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                requireView().findViewById<AVLoadingIndicatorView>(R.id.loaderView)!!.visibility = View.GONE
                requireView().findViewById<RecyclerView>(R.id.surgeries_recycler_view).visibility = View.VISIBLE
                // The success list goes straight to the grid without being stored in allSurgeries.
                initCategoryRecyclerView(viewModel.apiResult.value!!.result!!)
            } else {
                // Reached when error is set or result is null; a missing error reads as empty.
                val error = viewModel.apiResult.value!!.error ?: ""
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                if (error == getString(R.string.no_internet_connection)) {

                }
                // The alert appears on every non-success result, even when the message is empty,
                // and it needs the host context to be an Activity.
                GeneralUtils.alert(context as Activity, error, R.color.alertred).show()
                requireView().findViewById<AVLoadingIndicatorView>(R.id.loaderView)!!.visibility = View.GONE
                requireView().findViewById<RecyclerView>(R.id.surgeries_recycler_view).visibility = View.VISIBLE
                // On failure the view model puts the cached channels in result, so a non-empty
                // cache still refills the grid after the alert; with an empty cache the grid keeps
                // what it already showed.
                if(viewModel.apiResult.value!!.result != null && !viewModel.apiResult.value!!.result!!.isEmpty()){
                    allSurgeries = viewModel.apiResult.value!!.result!!
                    initCategoryRecyclerView(allSurgeries)
                }
            }
        })

        view.findViewById<View>(R.id.back_btn).setOnClickListener {
            activity!!.onBackPressed()
        }

        // The observer is registered above first, so this result is handled; activity!! requires
        // the fragment to be attached.
        viewModel.getChannels(activity!!)
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableRefresh(true)
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(false)
        // Pull-to-refresh reruns the same fetch, and both observer branches call finishRefresh, so
        // the spinner stops whatever the outcome.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener { viewModel.getChannels(activity!!) }

        //add cached data if exist
        loadCache()

    }

    /**
     * Reads the cached channels; when the cache is empty the loader stays visible and the network
     * result is left to fill the grid.
     */
    private fun loadCache() {
        allSurgeries = CachingUtils.getChannels(activity!!)
        if (allSurgeries.isNotEmpty()) {
            initCategoryRecyclerView(allSurgeries)
            requireView().findViewById<AVLoadingIndicatorView>(R.id.loaderView)!!.visibility = View.GONE
            requireView().findViewById<RecyclerView>(R.id.surgeries_recycler_view).visibility = View.VISIBLE
        }
    }

    /**
     * The first call builds the adapter with a listener that opens chapters and sets it on the
     * grid; later calls hide the loader, swap the data and redraw every cell.
     */
    private fun initCategoryRecyclerView(items: ArrayList<ChannelModel>) {
        requireView().findViewById<RecyclerView>(R.id.surgeries_recycler_view).layoutManager = GridLayoutManager(activity, 2)
        if (adapter == null) {

            adapter = ChannelsRecyclerViewAdapter(activity!!, items, object : ChannelsRecyclerViewAdapter.OnItemClicked {
                override fun onFeatureContentClicked(channelModel: ChannelModel, position: Int) {
                    openChaptersView(channelModel)
                }
            },1)

            requireView().findViewById<RecyclerView>(R.id.surgeries_recycler_view).adapter = adapter
        } else {
            requireView().findViewById<AVLoadingIndicatorView>(R.id.loaderView)!!.visibility = View.GONE
            adapter!!.data = items
            adapter!!.notifyDataSetChanged()
        }
    }

    /**
     * Passes the tapped channel under "channel_item" with "isChannelsProcess" set to true; the
     * host must be a BaseActivity, or the cast throws.
     */
    private fun openChaptersView(channelModel: ChannelModel){

        val bundle = Bundle()
        bundle.putSerializable("channel_item", channelModel)
        bundle.putBoolean("isChannelsProcess", true)
        val chaptersView = ChaptersView()
        val activity:BaseActivity = activity as BaseActivity
        activity.addFullScreenFragment(chaptersView , bundle)

    }
}
