/*
 * Lets the user tick any number of health categories during profile creation and stores the ticked
 * ids on the saved user. init greets the user by name, shows a spinner and asks DiagnosisViewModel
 * for the category list; its callback either alerts on failure or fills a two-column grid through
 * DiagnosesAdapter. Each tap comes back to onDiagnosesClicked, which keeps diagnosisChoices and
 * each item's isChecked flag in step, and the next button saves the list and opens
 * InterestsFragment.
 */
package telteria.apps.nordelia.view.onBoardingPackage.ProfileCreation

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.wang.avi.AVLoadingIndicatorView

import kotlin.TypeCastException

import telteria.apps.nordelia.R
import telteria.apps.nordelia.utils.CustomTextViewBold
import telteria.apps.nordelia.utils.SharedPreferencesUtils
import telteria.apps.nordelia.utils.appStructurePackage.BaseView
import telteria.apps.nordelia.utils.appUtils.GeneralUtils
import telteria.apps.nordelia.utils.statisticsUtils.StatisticsManager
import telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainProfile.diagnosis.DiagnosisListCallBack
import telteria.apps.nordelia.view.onBoardingPackage.adapters.DiagnosesAdapter

import nordelia.telteria.net.service.store.models.Category

class DiagnosisFragment : BaseView() , DiagnosesAdapter.OnItemClicked{
    /**
     * The old flag is read first so the id is removed or added to match it, then the flag is
     * flipped and only that row is redrawn; a category with a null id throws when being added.
     */
    override fun onDiagnosesClicked(diagnoses: Category,position: Int) {
        val isChecked = diagnoses.isChecked

        if(isChecked)
            diagnosisChoices.remove(diagnoses.id)
        else
            diagnosisChoices.add(diagnoses.id ?: throw NullPointerException())

        diagnoses.isChecked = !isChecked
        adapter.notifyItemChanged(position)
    }

    /**
     * Ids of ticked categories; starts empty for each fragment instance and is filled only by
     * taps.
     */
    private var diagnosisChoices : ArrayList<String> = arrayListOf()
    /**
     * Built on first use in init, so the activity must be attached by then.
     */
    private val viewModel by lazy { DiagnosisViewModel(activity ?: throw TypeCastException("null cannot be cast to non-null type android.content.Context")) }
    private lateinit var adapter: DiagnosesAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_diagnosis, container, false)
    }

    override fun onViewCreated(v: View, savedInstanceState: Bundle?) {
        super.onViewCreated(v, savedInstanceState)
        init()
    }

    private fun init() {

        val user = SharedPreferencesUtils.getUser(activity ?: throw TypeCastException("null cannot be cast to non-null type android.content.Context"))

        requireView().findViewById<CustomTextViewBold>(R.id.lets_know).text = getString(R.string.let_know_your_health_problems , user.fullName)

        // The spinner stays until one of the callbacks below hides it.
        requireView().findViewById<AVLoadingIndicatorView>(R.id.pb_progress)?.visibility = View.VISIBLE

        StatisticsManager.onScreenViewStatistics(StatisticsManager.diagnosisView, activity!!)

        viewModel.getDiagnosisList(object : DiagnosisListCallBack {
            override fun onFailed(message: String) {
                // The result can arrive after the view is gone; both callbacks then do nothing.
                if (view == null) return
                GeneralUtils.alert(context as Activity, message, R.color.alertred).show()
                // The list is made visible even on failure, though no adapter has been set on it.
                requireView().findViewById<RecyclerView>(R.id.list).visibility = View.VISIBLE
                requireView().findViewById<AVLoadingIndicatorView>(R.id.pb_progress).visibility = View.GONE
            }

            override fun onDiagnosisReceived(diagnosis: ArrayList<Category>) {
                if(view?.findViewById<RecyclerView>(R.id.list)!=null) {
                    requireView().findViewById<RecyclerView>(R.id.list).visibility = View.VISIBLE

                    requireView().findViewById<AVLoadingIndicatorView>(R.id.pb_progress).visibility = View.GONE

                    requireView().findViewById<RecyclerView>(R.id.list).layoutManager = GridLayoutManager(activity, 2)
                    // This is the only place adapter is assigned, so item taps reaching
                    // onDiagnosesClicked always find it set.
                    adapter = DiagnosesAdapter(activity ?: throw TypeCastException("null cannot be cast to non-null type android.content.Context"), diagnosis, this@DiagnosisFragment)
                    requireView().findViewById<RecyclerView>(R.id.list).adapter = adapter
                }
            }

        })

        // Slide the next button out while scrolling down, back in while scrolling up
        requireView().findViewById<NestedScrollView>(R.id.nested_scroll).setOnScrollChangeListener { _, _, scrollY: Int, _, oldScrollY: Int ->

            if (scrollY > oldScrollY) {
                // Moves the button 300 pixels down rather than changing its visibility.
                requireView().findViewById<RelativeLayout>(R.id.next).animate().translationY(300f)

            } else {
                requireView().findViewById<RelativeLayout>(R.id.next).animate().translationY(0f)
            }
        }

        requireView().findViewById<RelativeLayout>(R.id.next).setOnClickListener { goToNextFragment() }
    }

    private fun goToNextFragment() {
        val activity = activity ?: throw TypeCastException("null cannot be cast to non-null type android.content.Context")
        val user = SharedPreferencesUtils.getUser(activity)
        // The choices may be empty; nothing stops the user from continuing without ticking
        // anything.
        user.diagnoses = diagnosisChoices
        SharedPreferencesUtils.saveUser(activity, user)
        ProfileCreationFragment.manager ?: throw NullPointerException()
        ProfileCreationFragment.manager!!.addFragment(InterestsFragment().javaClass, Bundle())
    }
}
