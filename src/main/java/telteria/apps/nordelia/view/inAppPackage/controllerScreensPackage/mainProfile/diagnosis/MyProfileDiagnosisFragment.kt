/*
 * Shows the user's diagnosis categories in a two-column grid, lets each one be toggled, and
 * broadcasts how many are checked over EventBus. init fills the grid from the cache at once while
 * the view model fetches the list, and the apiResult observer then rebuilds the grid and recounts
 * from the fetched list. A click marks the item as loading and asks the view model to save or
 * remove it. The matching result observer clears loading, adjusts the count and posts it. data,
 * adapter and selectedCount are the state these callbacks share.
 */
package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainProfile.diagnosis

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.wang.avi.AVLoadingIndicatorView

import java.util.ArrayList

import telteria.apps.nordelia.R
import telteria.apps.nordelia.utils.CachingUtils
import telteria.apps.nordelia.utils.appStructurePackage.BaseView
import telteria.apps.nordelia.utils.appUtils.GeneralUtils
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.home.onTabReselected
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainProfile.SelectedCountNumber
import telteria.apps.nordelia.view.onBoardingPackage.adapters.DiagnosesAdapter

import nordelia.telteria.net.service.store.models.Category

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MyProfileDiagnosisFragment : BaseView(), DiagnosesAdapter.OnItemClicked{

    /**
     * Replaced each time data is replaced. init assigns it only when the cache is non-empty;
     * otherwise the apiResult observer assigns it, and clicks and results rely on it already being
     * set.
     */
    private lateinit var adapter: DiagnosesAdapter
    /**
     * Recounted from data on init and after a successful load, then moved by one per confirmed
     * save or remove, e.g. 3 checked plus a successful save posts 4.
     */
    var selectedCount = 0
    /**
     * Positions carried by the save and remove results index into this list, so replacing it
     * changes which item a pending result updates.
     */
    var data : ArrayList<Category> = ArrayList()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_my_profile_diagnosis, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observers are bound to viewLifecycleOwner and end with the view; the initial load runs
        // only if the fragment is already visible.
        addObservers()
        if (isVisible)
            init()
    }

    /**
     * Each access asks the provider again, which returns the one instance scoped to this fragment,
     * so observers and calls share it.
     */
    private val viewModel: MyProfileDiagnosisViewModel
        get() = ViewModelProviders.of(this).get(MyProfileDiagnosisViewModel::class.java)

    private fun addObservers()
    {
        viewModel.apiResult.observe(viewLifecycleOwner, Observer {
            requireView().findViewById<AVLoadingIndicatorView>(R.id.pb_progress)?.visibility = View.GONE
            // A missing result or an offline response. For the no-connection error the alert shows
            // only when the returned list is empty, and any other error always alerts; either way
            // the grid is then rebuilt from the returned list.
            if (viewModel.apiResult.value?.result == null || viewModel.apiResult.value?.isOffline == true) {
                requireView().findViewById<AVLoadingIndicatorView>(R.id.pb_progress).visibility = View.GONE
                if (viewModel.apiResult.value?.error == getString(R.string.no_internet_connection)) {
                    if (viewModel.apiResult.value?.result!!.isEmpty())
                        GeneralUtils.alert(activity!!, viewModel.apiResult.value?.error!!, R.color.alertred).show()
                } else {
                    GeneralUtils.alert(activity!!, viewModel.apiResult.value?.error!!, R.color.alertred).show()
                    requireView().findViewById<AVLoadingIndicatorView>(R.id.pb_progress).visibility = View.GONE
                }
                requireView().findViewById<RecyclerView>(R.id.list)?.layoutManager =
                        GridLayoutManager(activity!!, 2)
                data = viewModel.apiResult.value?.result!!
                adapter = DiagnosesAdapter(activity!!, data, this)
                requireView().findViewById<RecyclerView>(R.id.list)?.adapter = adapter
                requireView().findViewById<RecyclerView>(R.id.list).visibility = View.VISIBLE
            } else {
                requireView().findViewById<RecyclerView>(R.id.list)?.visibility = View.VISIBLE
                requireView().findViewById<AVLoadingIndicatorView>(R.id.pb_progress)?.visibility = View.GONE
                requireView().findViewById<RecyclerView>(R.id.list)?.layoutManager =
                        GridLayoutManager(activity!!, 2)
                if (activity != null) {
                    data = viewModel.apiResult.value?.result!!
                    adapter = DiagnosesAdapter(activity!!, data, this)
                    requireView().findViewById<RecyclerView>(R.id.list)?.adapter = adapter
                    // Recounts from the fresh list and posts at once with type 0, while the other
                    // posts use type 1 after a delay.
                    selectedCount = 0
                    for (i in 0 until data.size){
                        if (data[i].isChecked)
                            selectedCount ++
                    }
                    val selectedCountNumber = SelectedCountNumber()
                    selectedCountNumber.selectedCountNumber = selectedCount
                    selectedCountNumber.type = 0
                    EventBus.getDefault().post(selectedCountNumber)
                }
            }
        })

        viewModel.saveDiagnosisResult.observe(viewLifecycleOwner, Observer {
            // The result holds the position that was passed to saveNewDiagnosis, and it is used to
            // find the item.
            val position = viewModel.saveDiagnosisResult.value!!.result!!
            val diagnosis = data[position]
            // Only a non-offline result checks the item and bumps the count; offline just clears
            // loading, leaving the item unchecked.
            if (viewModel.saveDiagnosisResult.value?.isOffline == false) {
                diagnosis.isChecked = true
                diagnosis.loading = false
                adapter.notifyItemChanged(position)
                selectedCount++
                val selectedCountNumber = SelectedCountNumber()
                selectedCountNumber.selectedCountNumber = selectedCount
                selectedCountNumber.type = 1
                // Posts from the main thread after 200 ms; the event carries the count taken at
                // this moment.
                Handler().postDelayed({
                    EventBus.getDefault().post(selectedCountNumber)
                }, 200)
            } else {
                diagnosis.loading = false
                adapter.notifyItemChanged(position)
            }
        })

        viewModel.removeDiagnosisResult.observe(viewLifecycleOwner, Observer {
            val position = viewModel.removeDiagnosisResult.value!!.result!!
            val diagnosis = data[position]
            // The click already cleared isChecked, so success only clears loading and drops the
            // count, e.g. 4 to 3. Offline restores isChecked to true.
            if (viewModel.removeDiagnosisResult.value?.isOffline == false) {
                diagnosis.loading = false
                adapter.notifyItemChanged(position)
                selectedCount--
                val selectedCountNumber = SelectedCountNumber()
                selectedCountNumber.selectedCountNumber = selectedCount
                selectedCountNumber.type = 1
                Handler().postDelayed({
                    EventBus.getDefault().post(selectedCountNumber)
                }, 200)
            } else {
                diagnosis.isChecked = true
                diagnosis.loading = false
                adapter.notifyItemChanged(position)
            }
        })
    }

    /**
     * Starts the fetch, then shows the cached list or, when the cache is empty, the spinner. It
     * counts checked cached items (0 for an empty cache) and posts that count flagged isInit after
     * 200 ms.
     */
    private fun init() {
        viewModel.getDiagnosisList(activity!!)
        data = CachingUtils.getDiagnosis(activity!!)
        if (data.isEmpty()) {
            requireView().findViewById<AVLoadingIndicatorView>(R.id.pb_progress)?.visibility = View.VISIBLE
        } else {
            requireView().findViewById<RecyclerView>(R.id.list)?.layoutManager =
                    GridLayoutManager(activity!!, 2)
            adapter = DiagnosesAdapter(activity!!, data, this)
            requireView().findViewById<RecyclerView>(R.id.list)?.adapter = adapter
        }
        selectedCount = 0
        for (i in 0 until data.size){
            if (data[i].isChecked)
                selectedCount ++
        }
        val selectedCountNumber = SelectedCountNumber()
        selectedCountNumber.selectedCountNumber = selectedCount
        selectedCountNumber.type = 1
        selectedCountNumber.isInit = true
        Handler().postDelayed({
            EventBus.getDefault().post(selectedCountNumber) }, 200)
    }

    /**
     * Checking is applied only after the save result arrives, but unchecking happens here before
     * the remove call, and the remove observer undoes it if offline.
     */
    override fun onDiagnosesClicked(diagnoses: Category, position: Int) {
        if (!diagnoses.isChecked){
            diagnoses.loading = true
            adapter.notifyItemChanged(position)
            viewModel.saveNewDiagnosis(activity!!, diagnoses.id!!, position)
        }else {
            diagnoses.isChecked = false
            diagnoses.loading = true
            adapter.notifyItemChanged(position)
            viewModel.removeDiagnosis(activity!!, diagnoses.id!!, position)
        }
    }

    /**
     * Registration lasts from onStart to onStop, so tab-reselect events reach this fragment only
     * while it is started.
     */
    override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onTabReselected(reselected: onTabReselected) {
        // requireView throws when there is no view, so the exception is caught and printed rather
        // than crashing the event delivery.
        try {
            requireView().findViewById<RecyclerView>(R.id.list).smoothScrollToPosition(0)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
