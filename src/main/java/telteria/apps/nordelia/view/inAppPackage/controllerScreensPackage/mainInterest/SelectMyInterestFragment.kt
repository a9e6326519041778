/*
 * Shows a two-column grid of interests and diagnoses that the user can toggle, built from lists
 * passed in the fragment arguments. A tap marks the item as loading, posts an
 * isInterestNeedRefresh event, and asks one of two view models to save or remove it by id, sending
 * its list position with the request. Four LiveData observers read a position back from the
 * result, find the item in data at that index, set its final checked state and clear loading.
 * Removal unchecks the item at once, and the observer checks it again if the result is offline.
 */
package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainInterest

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager

import kotlinx.android.synthetic.main.fragment_my_select_interest.*

import telteria.apps.nordelia.R
import telteria.apps.nordelia.utils.appStructurePackage.BaseView
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainInterest.adapter.InterestDiagonsesAdapter
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainInterest.viewModel.MyProfileInterestsViewModel
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainProfile.diagnosis.MyProfileDiagnosisViewModel

import nordelia.telteria.net.service.store.models.ApiResult
import nordelia.telteria.net.service.store.models.Category

import org.greenrobot.eventbus.EventBus

class SelectMyInterestFragment
    : BaseView(), InterestDiagonsesAdapter.OnItemClicked {

    // Each access goes through ViewModelProviders, which returns the same instance for this
    // fragment, so the click handlers and the observers share one view model.
    private val viewModel: MyProfileInterestsViewModel
        get() {
            return ViewModelProviders.of(this).get(MyProfileInterestsViewModel::class.java)
        }

    private val diagnosisViewModel: MyProfileDiagnosisViewModel
        get() {
            return ViewModelProviders.of(this).get(MyProfileDiagnosisViewModel::class.java)
        }
    // Counts interests confirmed as saved while this screen is open; init resets it and only
    // saveInterestObserver increases it.
    var selectedCount = 0
    private lateinit var adapter: InterestDiagonsesAdapter
    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.fragment_my_select_interest, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // All three argument keys must hold an ArrayList<Category>; a missing key or missing
        // arguments makes the non-null cast throw.
        selectedData = arguments?.getSerializable("selectedData") as ArrayList<Category>
        diagnosesData = arguments?.getSerializable("diagnosesData") as ArrayList<Category>
        interestData = arguments?.getSerializable("interestData") as ArrayList<Category>
        // Observers are registered before init builds the adapter; if the fragment is not visible
        // at this point, neither step runs.
        if (isVisible) {
            addObservers()
            init()
        }
    }

    private fun init() {
        selectedCount = 0
        list?.layoutManager = GridLayoutManager(activity!!, 2)

        // Interests come first, then diagnoses; clearing first keeps a repeated init from doubling
        // the rows.
        data.clear()
        data.addAll(interestData)
        data.addAll(diagnosesData)
        data.let {
            if (it.size > 1) {
                // Sorting a Boolean in descending order puts checked items first, and the stable
                // sort keeps the earlier order inside each group: [A off, B on, C off] becomes [B,
                // A, C].
                it.sortByDescending { it.isChecked }
            }
        }
        Log.d("dataSize", "${data.size} aaa")
        pb_progress.visibility = View.GONE
        list.visibility = View.VISIBLE
        // The observers use result positions as indexes into data, so the adapter's positions and
        // this sorted list must stay in the same order.
        adapter = InterestDiagonsesAdapter(activity as Context, data, this)
        list?.adapter = adapter

        requireView().findViewById<ImageView>(R.id.close).setOnClickListener {
            activity?.onBackPressed()
        }
    }

    override fun onInterestClicked(interest: Category, position: Int) {
        // Saving leaves isChecked false until an observer confirms; only the loading flag shows at
        // once.
        if (!interest.isChecked) { // Not Save before
            interest.isLoading = true
            adapter.notifyItemChanged(position)
            notifyAddOrRemove(interest, position, true, true)
            viewModel.saveNewInterest(activity as Context, interest.id!!, position)
        }
        // Remove interest
        else {
            // Unchecked before the server replies; removeInterestObserver sets it back to true if
            // the result comes back offline.
            interest.isChecked = false
            interest.isLoading = true
            adapter.notifyItemChanged(position)
            notifyAddOrRemove(interest, position, false, true)
            viewModel.removeInterest(activity as Context, interest.id!!, position)
        }

    }

    // Posts to the default EventBus for any subscriber to isInterestNeedRefresh; isInterest tells
    // whether the item is an interest or a diagnosis.
    fun notifyAddOrRemove(category: Category?, position: Int, isAdd: Boolean, isInterest: Boolean) {
        EventBus.getDefault().post(isInterestNeedRefresh().apply {
            isFromSearchInterest = true
            element = category
            id = category?.id
            this.position = position
            this.isAdd = isAdd
            this.isInteret = isInterest

        })
    }



    // Same flow as onInterestClicked, but it goes through diagnosisViewModel and marks the event
    // as not an interest.
    override fun onDiagnosisClicked(diagnoses: Category, position: Int) {
        if (!diagnoses.isChecked) { // Not Save before
            diagnoses.isLoading = true
            adapter.notifyItemChanged(position)
            notifyAddOrRemove(diagnoses, position, true, false)
            diagnosisViewModel.saveNewDiagnosis(activity as Context, diagnoses.id!!, position)
        } else {
            diagnoses.isChecked = false
            diagnoses.isLoading = true
            adapter.notifyItemChanged(position)
            notifyAddOrRemove(diagnoses, position, false, false)
            diagnosisViewModel.removeDiagnosis(activity as Context, diagnoses.id!!, position)
        }
    }

    // Each observer is bound to viewLifecycleOwner, so it stops when the view is destroyed, and a
    // later onViewCreated registers new ones.
    private fun addObservers() {
        saveInterestObserver()
        removeInterestObserver()
        saveDiagnosisObserver()
        removeDiagnosisObserver()
    }

    fun saveInterestObserver() {
        // Listens to saveDiagnosisResult on the interests view model; the result is the list
        // index, so a result of 3 updates data[3].
        viewModel.saveDiagnosisResult.observe(viewLifecycleOwner, androidx.lifecycle.Observer<ApiResult<Int>> {
            val pos = viewModel.saveDiagnosisResult.value!!.result!!.toInt()
            val interest = data[pos]
            if (viewModel.saveDiagnosisResult.value != null && !viewModel.saveDiagnosisResult.value!!.isOffline) {
                interest.isChecked = true
                interest.isLoading = false
                adapter.notifyItemChanged(pos)
                // Only an online success counts here; an offline result just clears loading and
                // leaves the item unchecked.
                selectedCount += 1
            } else {
                interest.isLoading = false
                adapter.notifyItemChanged(pos)
            }
        })
    }

    fun removeInterestObserver() {
        viewModel.removeDiagnosisResult.observe(viewLifecycleOwner, androidx.lifecycle.Observer<ApiResult<Int>> {
            val pos = viewModel.removeDiagnosisResult.value!!.result!!.toInt()
            val interest = data[pos]
            if (viewModel.removeDiagnosisResult.value != null && !viewModel.removeDiagnosisResult.value!!.isOffline) {
                interest.isLoading = false
                adapter.notifyItemChanged(pos)
            } else {
                // An offline removal is undone by checking the item again, reversing the uncheck
                // done in onInterestClicked.
                interest.isChecked = true
                interest.isLoading = false
                adapter.notifyItemChanged(pos)
            }
        })
    }

    fun saveDiagnosisObserver() {
        // Works like saveInterestObserver but for diagnoses, and it leaves selectedCount
        // unchanged.
        diagnosisViewModel.saveDiagnosisResult.observe(viewLifecycleOwner, androidx.lifecycle.Observer<ApiResult<Int>> {
            val pos = diagnosisViewModel.saveDiagnosisResult.value!!.result!!.toInt()
            val interest = data[pos]
            if (diagnosisViewModel.saveDiagnosisResult.value != null && !diagnosisViewModel.saveDiagnosisResult.value!!.isOffline) {
                interest.isChecked = true
                interest.isLoading = false
                adapter.notifyItemChanged(pos)
            } else {
                interest.isLoading = false
                adapter.notifyItemChanged(pos)
            }
        })
    }

    fun removeDiagnosisObserver() {
        // Works like removeInterestObserver, checking the diagnosis again when the result is
        // offline.
        diagnosisViewModel.removeDiagnosisResult.observe(viewLifecycleOwner, androidx.lifecycle.Observer<ApiResult<Int>> {
            val pos = diagnosisViewModel.removeDiagnosisResult.value!!.result!!.toInt()
            val interest = data[pos]
            if (diagnosisViewModel.removeDiagnosisResult.value != null && !diagnosisViewModel.removeDiagnosisResult.value!!.isOffline) {
                interest.isLoading = false
                adapter.notifyItemChanged(pos)
            } else {
                interest.isChecked = true
                interest.isLoading = false
                adapter.notifyItemChanged(pos)
            }
        })
    }

    // data is the combined, sorted list the grid shows; the three lists below are filled from the
    // arguments in onViewCreated.
    var data = ArrayList<Category>()
    var interestData = ArrayList<Category>()
    var diagnosesData = ArrayList<Category>()
    var selectedData = ArrayList<Category>()
}
