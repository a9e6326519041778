/*
 * Shows the surgeries as a two-column grid, filled first from the local cache and then from
 * SurgeryViewModel's results. onViewCreated sets an observer on the ViewModel's apiResult, starts
 * a fetch, lets pull-to-refresh fetch again, and then loads the cache. Every list that arrives
 * goes through initSurgeriesRecyclerView, which creates the adapter once and afterwards only swaps
 * its data. Tapping a surgery opens ChaptersView full screen through the host BaseActivity. A back
 * press first closes search if searchShowing is set.
 */
package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.surgeries

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager

import java.util.ArrayList

import kotlinx.android.synthetic.main.surgery_view_layout_2.view.*

import telteria.apps.nordelia.R
import telteria.apps.nordelia.utils.CachingUtils
import telteria.apps.nordelia.utils.appStructurePackage.ALayoutableView
import telteria.apps.nordelia.utils.appStructurePackage.BaseView
import telteria.apps.nordelia.utils.appUtils.GeneralUtils
import telteria.apps.nordelia.view.BaseActivity
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.channels.viewHelpers.ChannelsRecyclerViewAdapter
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.surgeriesChapters.ChaptersView

import nordelia.telteria.net.service.store.models.ApiResult
import nordelia.telteria.net.service.store.models.ChannelModel

@ALayoutableView(layoutId = R.layout.surgery_view_layout_2)
class SurgeryView : BaseView() {
    private var allItems: ArrayList<ChannelModel>? = null
    var adapter: ChannelsRecyclerViewAdapter? = null
    private var searchShowing: Boolean = false
    private var allSurgeries = ArrayList<ChannelModel>()

    /**
     * ViewModelProviders.of(this) returns the same SurgeryViewModel instance for this fragment on
     * each call, so the repeated getViewModel() calls all read one apiResult.
     */
    private fun getViewModel(): SurgeryViewModel {
        return ViewModelProviders.of(this).get(SurgeryViewModel::class.java)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        getViewModel().apiResult.observe(viewLifecycleOwner, Observer<ApiResult<ArrayList<ChannelModel>>> {
            // Success needs both no error and a non-null result. A failure that carries a null
            // message and cached data also lands here, because the ViewModel passes
            // Throwable.message through unchanged, and in that case no alert is shown.
            if (getViewModel().apiResult.value!!.error == null && getViewModel().apiResult.value!!.result != null) {

                requireView().refreshLayout.finishRefresh()
                requireView().loaderView?.visibility = View.GONE
                requireView().surgeries_recycler_view.visibility = View.VISIBLE
                initSurgeriesRecyclerView(getViewModel().apiResult.value!!.result!!)

            } else {
                val error = getViewModel().apiResult.value!!.error ?: ""
                requireView().refreshLayout.finishRefresh()
                requireView().loaderView?.visibility = View.GONE
                // Offline failures are silent. Any other message, including the empty string that
                // replaces a null error, is shown as a red alert.
                if (error != getString(R.string.no_internet_connection)) {
                    GeneralUtils.alert(
                        context as Activity,
                        error,
                        R.color.alertred
                    ).show()
                }
                requireView().surgeries_recycler_view.visibility = View.VISIBLE
                // On failure the result holds the cached list supplied by the ViewModel. An empty
                // cache leaves whatever the grid already shows.
                getViewModel().apiResult.value!!.result?.let {
                    if (it.isNotEmpty()) {
                        allSurgeries = it
                        initSurgeriesRecyclerView(allSurgeries)
                    }
                }

            }
        })
        activity?.let {
            GeneralUtils.changeStatusBarColor(
                it,
                ContextCompat.getColor(
                    activity!!,
                    R.color.background
                )
            )
        }

        view.drawer.setOnClickListener { activity!!.onBackPressed() }
        getViewModel().getSurgeries(activity as Context)
        requireView().refreshLayout.setEnableRefresh(true)
        requireView().refreshLayout.setEnableLoadMore(false)
        requireView().refreshLayout.setOnRefreshListener {
            getViewModel().getSurgeries(activity as Context)
        }
        // This runs after the fetch has been started. A non-empty cache fills the grid and creates
        // the adapter, so a later network result takes the update branch of
        // initSurgeriesRecyclerView.
        loadCache()
    }

    private fun loadCache() {
        allSurgeries = CachingUtils.getSurgeries(activity as Context)
        if (allSurgeries.isNotEmpty()) {
            initSurgeriesRecyclerView(allSurgeries)
            requireView().loaderView.visibility = View.GONE
            requireView().surgeries_recycler_view.visibility = View.VISIBLE
        }
    }

    override fun onBack(): Boolean {
        var isHandled = false
        // Back first closes an open search and consumes the event; only otherwise does BaseView
        // decide.
        if (searchShowing) {
            dismissSearch()
            isHandled = true
        } else {
            isHandled = super.onBack()
        }
        return isHandled

    }

    private fun dismissSearch() {
        if (!searchShowing) return
        searchShowing = false
        GeneralUtils.hideKeyboard(activity as AppCompatActivity)
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
    }


    private fun initSurgeriesRecyclerView(items: ArrayList<ChannelModel>) {
        // A new two-column GridLayoutManager is set on every call, including data refreshes.
        requireView().surgeries_recycler_view.layoutManager = GridLayoutManager(activity as Context?,2)
        // The first list creates the adapter and attaches it. Later lists reuse it: they replace
        // its data, redraw everything with notifyDataSetChanged, and hide the loader in case it is
        // still showing.
        if (adapter == null) {
            adapter = ChannelsRecyclerViewAdapter(activity as Context, items, onItemClicked = object : ChannelsRecyclerViewAdapter.OnItemClicked {
                override fun onFeatureContentClicked(channelModel: ChannelModel, position: Int) {
                    openChaptersView(channelModel)
                }

            },1)
            requireView().surgeries_recycler_view.adapter = adapter
            allItems = items
        } else {
            requireView().loaderView?.visibility = View.GONE
            adapter!!.data = items
            adapter!!.notifyDataSetChanged()
            allItems = items
        }
    }

    private fun setUpSearchRecyclerView(items: ArrayList<ChannelModel>?) {
        // A null list is shown as an empty grid.
        val data = if (items == null) {
            arrayListOf<ChannelModel>()
        } else {
            items
        }
        requireView().surgeries_recycler_view.layoutManager = GridLayoutManager(activity as Context?,2)
        // This local adapter shadows the field, so the adapter field and allItems keep their
        // earlier values.
        val adapter: ChannelsRecyclerViewAdapter = ChannelsRecyclerViewAdapter(activity as Context, data, onItemClicked = object : ChannelsRecyclerViewAdapter.OnItemClicked {
            override fun onFeatureContentClicked(channelModel: ChannelModel, position: Int) {
                openChaptersView(channelModel)
            }
        },1)
        requireView().surgeries_recycler_view.adapter = adapter
    }


    private fun openChaptersView(surgeryModel: ChannelModel) {
        // ChaptersView receives the selected model as a Serializable under channel_item, with
        // isChannelsProcess and isFromHealthCenter both false. The cast below requires the host
        // activity to be a BaseActivity.
        val bundle = Bundle()
        bundle.putSerializable("channel_item", surgeryModel)
        bundle.putBoolean("isChannelsProcess", false)
        bundle.putBoolean("isFromHealthCenter", false)

        val view: ChaptersView = ChaptersView()
        (activity as BaseActivity).addFullScreenFragment(view, bundle)
    }


}
