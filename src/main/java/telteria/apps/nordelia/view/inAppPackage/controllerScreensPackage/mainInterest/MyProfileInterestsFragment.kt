/*
 * Shows interest categories in a two-column grid that the user toggles on or off, keeps a count of
 * the checked ones, and broadcasts that count over EventBus. On view creation it observes three
 * LiveData results from the view model, then, if visible, init renders the cached categories at
 * once and asks the view model for a fresh list. A click marks the item as loading and calls save
 * or remove in the view model with the item's position. The matching observer uses that position
 * to update the shared data list, refresh one adapter row and adjust selectedCount. Count updates
 * are posted as SelectedCountNumberInterest with type 0 after a 200 ms delay.
 */
package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainInterest

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager

import kotlinx.android.synthetic.main.fragment_my_profile_interests.*

import telteria.apps.nordelia.R
import telteria.apps.nordelia.utils.CachingUtils
import telteria.apps.nordelia.utils.appStructurePackage.BaseView
import telteria.apps.nordelia.utils.appUtils.GeneralUtils
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.home.onTabReselected
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainInterest.viewModel.MyProfileInterestsViewModel
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainProfile.SelectedCountNumberInterest
import telteria.apps.nordelia.view.onBoardingPackage.adapters.InterestsAdapter

import nordelia.telteria.net.service.store.models.ApiResult
import nordelia.telteria.net.service.store.models.Category

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MyProfileInterestsFragment : BaseView(), InterestsAdapter.OnItemClicked {

    /**
     * The getter runs on every access, but ViewModelProviders returns the same instance scoped to
     * this fragment, so all calls share one view model and its LiveData.
     */
    private val viewModel: MyProfileInterestsViewModel
        get() = ViewModelProviders.of(this).get(MyProfileInterestsViewModel::class.java)
    /**
     * Assigned by init only when the cache is non-empty, or by the apiResult observer.
     * onInterestClicked and the save/remove observers call notifyItemChanged on it, so one of
     * those two must have run first.
     */
    private lateinit var adapter: InterestsAdapter
    /**
     * Recounted from data whenever a list loads, then moved up or down by one for each successful
     * save or remove.
     */
    var selectedCount: Int = 0
    /**
     * Replaced, not mutated, on each load, and a new adapter is built around each new list.
     * Positions carried in save/remove results index into whichever list is current.
     */
    var data = ArrayList<Category>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.fragment_my_profile_interests,
            container, false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        addObservers()
        // The observers are attached either way, but the fetch and cache render only start when
        // this check passes.
        if (isVisible)
            init()
    }

    private fun addObservers() {
        viewModel.apiResult.observe(viewLifecycleOwner, object : Observer<ApiResult<ArrayList<Category>>> {
            override fun onChanged(result: ApiResult<ArrayList<Category>>?) {
                this@MyProfileInterestsFragment.pb_progress?.visibility =
                    View.GONE

                // Failure path, taken when there is no result or the result is flagged offline. It
                // reads the error text and builds the grid from whatever result came with it.
                if (viewModel.apiResult.value?.result == null || viewModel.apiResult.value!!.isOffline) {
                    this@MyProfileInterestsFragment.pb_progress?.visibility =
                        View.GONE

                    val error = viewModel.apiResult.value?.error
                        ?: throw NullPointerException()
                    // When the error is the no-internet message, the alert is shown only if the
                    // result is empty. Offline data that still has categories is shown without an
                    // alert, while any other error always shows one.
                    if (error == getString(R.string.no_internet_connection)) {
                        val result =
                            viewModel.apiResult.value?.result ?: throw NullPointerException()
                        if (result.isEmpty()) {
                            GeneralUtils.alert(activity!!, error, R.color.alertred).show()
                        }
                    } else {
                        GeneralUtils.alert(activity!!, error, R.color.alertred).show()
                    }
                    // This branch rebuilds the grid but neither recounts selectedCount nor posts a
                    // count event.
                    this@MyProfileInterestsFragment.list?.layoutManager = GridLayoutManager(
                        activity!!,
                        2
                    )
                    data =
                        viewModel.apiResult.value?.result ?: throw NullPointerException()
                    this@MyProfileInterestsFragment.adapter =
                        InterestsAdapter(
                            activity as Context,
                            data,
                            this@MyProfileInterestsFragment
                        )
                    this@MyProfileInterestsFragment.list?.adapter = adapter
                    this@MyProfileInterestsFragment.list.visibility = View.VISIBLE
                    return
                }

                // Success path: the list replaces the spinner and becomes the new data source.
                this@MyProfileInterestsFragment.list?.visibility = View.VISIBLE
                this@MyProfileInterestsFragment.pb_progress?.visibility =
                    View.GONE
                this@MyProfileInterestsFragment.list?.layoutManager = GridLayoutManager(
                    activity!!,
                    2
                )
                if (activity != null) {
                    data = viewModel.apiResult.value?.result ?: throw NullPointerException()
                    adapter =
                        InterestsAdapter(
                            activity as Context,
                            data,
                            this@MyProfileInterestsFragment
                        )
                    list?.adapter = adapter
                    // Reset before counting so a reload does not add to the old total. For
                    // example, checked flags [true, false, true] give 2.
                    selectedCount = 0
                    for (i in 0 until data.size) {
                        if (data[i].isChecked)
                            selectedCount++
                    }

                    // Handler() binds to the current thread's looper, which is the main thread
                    // here because LiveData delivers to observers there. The post runs 200 ms
                    // later.
                    val handler = Handler()
                    val selectedCountNumberInterest =
                        SelectedCountNumberInterest()
                    selectedCountNumberInterest.selectedCountNumberInterest = selectedCount
                    selectedCountNumberInterest.type = 0
                    handler.postDelayed(object : Runnable {
                        override fun run() {
                            EventBus.getDefault()
                                .post(selectedCountNumberInterest)
                        }
                    }, 200)
                }
            }

        })

        viewModel.saveDiagnosisResult.observe(viewLifecycleOwner, object : Observer<ApiResult<Int>> {
            override fun onChanged(t: ApiResult<Int>?) {
                // The result holds the position that onInterestClicked passed to saveNewInterest.
                val position = viewModel.saveDiagnosisResult.value?.result
                    ?: throw NullPointerException()
                val currentObject = data[position]
                // Offline save: the loading state is cleared and the item stays unchecked. The
                // count and event are left unchanged.
                if (viewModel.saveDiagnosisResult.value?.isOffline == true) {
                    currentObject.isLoading = false
                    adapter.notifyItemChanged(position)
                    return
                } else {
                    // Only a confirmed save checks the item and raises the count.
                    currentObject.isChecked = true
                    currentObject.isLoading = false
                    adapter.notifyItemChanged(position)
                    selectedCount++
                    val handler = Handler()
                    val selectedCountNumberInterest =
                        SelectedCountNumberInterest()
                    selectedCountNumberInterest.selectedCountNumberInterest = selectedCount
                    selectedCountNumberInterest.type = 0
                    handler.postDelayed(object : Runnable {
                        override fun run() {
                            EventBus.getDefault()
                                .post(selectedCountNumberInterest)
                        }
                    }, 200)
                }
            }

        })

        viewModel.removeDiagnosisResult.observe(viewLifecycleOwner, object : Observer<ApiResult<Int>> {
            override fun onChanged(t: ApiResult<Int>?) {
                // The result holds the position that onInterestClicked passed to removeInterest.
                val position = viewModel.removeDiagnosisResult.value?.result
                    ?: throw NullPointerException()
                val currentObject = data[position]
                if (viewModel.removeDiagnosisResult.value?.isOffline == true) {
                    // The click already unchecked the item, so an offline remove rolls it back to
                    // checked.
                    currentObject.isChecked = true
                    currentObject.isLoading = false
                    adapter.notifyItemChanged(position)
                    return
                } else {
                    // A confirmed remove leaves the item unchecked and lowers the count. For
                    // example, with a count of 3 the event posts 2.
                    currentObject.isLoading = false
                    adapter.notifyItemChanged(position)
                    selectedCount--
                    val handler = Handler()
                    val selectedCountNumberInterest =
                        SelectedCountNumberInterest()
                    selectedCountNumberInterest.selectedCountNumberInterest = selectedCount
                    selectedCountNumberInterest.type = 0
                    handler.postDelayed(object : Runnable {
                        override fun run() {
                            EventBus.getDefault()
                                .post(selectedCountNumberInterest)
                        }
                    }, 200)
                }
            }
        })
    }

    private fun init() {
        // The network request starts before the cache is read. Its response later arrives in the
        // apiResult observer, which replaces data and the adapter built below.
        viewModel.getInterestsList(activity as Context)

        data = CachingUtils.getInterests(activity as Context)

        // An empty cache shows the spinner and sets no adapter, so the grid stays blank until the
        // apiResult observer fills it.
        if (data.isEmpty()) {
            this@MyProfileInterestsFragment.pb_progress?.visibility =
                View.VISIBLE
        } else {
            list?.layoutManager = GridLayoutManager(
                activity!!,
                2
            )
            adapter =
                InterestsAdapter(
                    activity as Context,
                    data,
                    this@MyProfileInterestsFragment
                )
            list?.adapter = adapter
        }

        // Counted from the cached list and posted even when it is 0, so listeners always get a
        // starting value.
        selectedCount = 0
        for (i in 0 until data.size) {

            if (data[i].isChecked) {
                selectedCount++
            }
        }

        val handler = Handler()
        val selectedCountNumberInterest = SelectedCountNumberInterest()
        selectedCountNumberInterest.selectedCountNumberInterest = selectedCount
        selectedCountNumberInterest.type = 0
        handler.postDelayed(object : Runnable {
            override fun run() {
                EventBus.getDefault().post(selectedCountNumberInterest)
            }
        }, 200)
    }

    override fun onInterestClicked(interest: Category, position: Int) {
        // An unchecked item stays unchecked until the save result confirms it. A checked item is
        // unchecked at once, and an offline remove result restores it.
        if (!interest.isChecked) {
            interest.setLoading(true)
            adapter.notifyItemChanged(position)
            // The position goes through the view model and comes back in the result, where it
            // locates the same entry in data. id must be non-null here.
            viewModel.saveNewInterest(activity as Context, interest.id!!, position)
        } else {
            interest.isChecked = false
            interest.setLoading(true)
            adapter.notifyItemChanged(position)
            viewModel.removeInterest(activity as Context, interest.id!!, position)
        }
    }

    override fun onStart() {
        super.onStart()
        // Registering is required for onTabReselected to receive events. It is paired with the
        // unregister in onStop, so events are delivered only while started.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Delivered on the main thread, as RecyclerView scrolling needs. Any exception thrown while
     * scrolling is printed and not propagated.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onTabReselected(reselected: onTabReselected) {
        try {
            list.smoothScrollToPosition(0)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
