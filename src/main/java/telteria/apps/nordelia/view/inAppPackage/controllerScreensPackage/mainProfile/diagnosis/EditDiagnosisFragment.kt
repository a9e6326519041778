/*
 * Lets the user toggle diagnoses in a two-column grid and save the selection into the stored user.
 * On view creation, init loads the saved diagnosis ids through EditDiagnosisViewModel. It then
 * builds a DiagnosesAdapter with this fragment as the click listener and wires the scroll, close
 * and save handlers. Each click flips a Category's isChecked flag and adds or removes its id in
 * diagnosisChoices. The save handler writes those ids back, posts SaveDiagnosisEvent on the
 * default EventBus and goes back.
 */
package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainProfile.diagnosis

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.GridLayoutManager

import kotlinx.android.synthetic.main.fragment_edit_diagnosis.view.*

import telteria.apps.nordelia.R
import telteria.apps.nordelia.utils.appStructurePackage.BaseView
import telteria.apps.nordelia.utils.events.SaveDiagnosisEvent
import telteria.apps.nordelia.utils.statisticsUtils.StatisticsManager
import telteria.apps.nordelia.view.onBoardingPackage.adapters.DiagnosesAdapter

import nordelia.telteria.net.service.store.models.Category

import org.greenrobot.eventbus.EventBus

class EditDiagnosisFragment : BaseView(), DiagnosesAdapter.OnItemClicked {

    private lateinit var adapter: DiagnosesAdapter
    private val viewModel = EditDiagnosisViewModel()
    /**
     * Ids of the selected diagnoses, which init replaces with the user's stored list and
     * onDiagnosesClicked edits in place.
     */
    private var diagnosisChoices = ArrayList<String>()


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_edit_diagnosis, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
    }

    private fun init() {
        // requireView() and activity!! are usable here because init is only called from
        // onViewCreated, once the view and host activity exist.
        StatisticsManager.onScreenViewStatistics(StatisticsManager.diagnosisView,activity!!)
        val diagnosis = ArrayList<Category>()
        diagnosisChoices = viewModel.getMyDiagnosis(activity as Context)
        val adapterList = viewModel.getAllDiagnosisWithSelection(diagnosis, diagnosisChoices)
        requireView().list.layoutManager = GridLayoutManager(activity, 2)
        adapter = DiagnosesAdapter(activity as Context, adapterList, this)
        requireView().list.adapter = adapter
        requireView().nested_scroll.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener{
                 _, _, scrollY, _, oldScrollY ->
            // hide the save button while scrolling down, show it again when scrolling up
            if (scrollY > oldScrollY) {
                requireView().save.animate().translationY(300f)
            } else {
                requireView().save.animate().translationY(0f)
            }
        })


                requireView().close_view.setOnClickListener {
                    activity!!.onBackPressed()
                }
                // Stores the choices before posting SaveDiagnosisEvent, so a subscriber that reads
                // the stored user on receipt sees the new selection.
                requireView().save.setOnClickListener {
                    viewModel.saveSelectedDiagnosis(activity as Context, diagnosisChoices)
                    EventBus.getDefault().post(SaveDiagnosisEvent())
                    activity!!.onBackPressed()

                }
            }

            /**
             * Toggle rule: a checked item has its id removed and becomes unchecked, and an
             * unchecked item has its id added (a null id makes !! throw). For example, clicking an
             * unchecked item with id X appends X and checks it, and a second click removes X
             * again. notifyItemChanged redraws only that row.
             */
            override fun onDiagnosesClicked(diagnoses: Category, position: Int) {
                when {
                    diagnoses.isChecked -> {
                        diagnosisChoices.remove(diagnoses.id)
                        diagnoses.isChecked = false
                    }
                    else -> {
                        diagnosisChoices.add(diagnoses.id!!)
                        diagnoses.isChecked = true
                    }
                }
                adapter.notifyItemChanged(position)
            }



    override fun onBack(): Boolean {
        return super.onBack()
    }

}
