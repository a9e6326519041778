/*
 * Hosts the profile creation pages in a child container and counts how many steps have been taken.
 * The companion holds a shared AppFragmentManager, which child pages use to push the next page.
 * Each transaction callback lowers step on REMOVE and raises it otherwise, then updates the
 * stepper and the activity toolbar. onViewCreated resets step to 0 before creating the manager and
 * adding GenderFragment, so that first add brings step to 1.
 */
package telteria.apps.nordelia.view.onBoardingPackage.ProfileCreation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import telteria.apps.nordelia.R
import telteria.apps.nordelia.utils.appStructurePackage.BaseView
import telteria.apps.nordelia.utils.customViews.NewStepper
import telteria.apps.nordelia.utils.fragmentManager.AppFragmentManager
import telteria.apps.nordelia.view.BaseActivity

class ProfileCreationFragment:BaseView() {

    companion object{
        var manager: AppFragmentManager?=null
        private var step=0

        /**
         * Maps step to the page after it. For example, step 1 (only Gender shown) gives
         * BirthDateFragment and step 2 gives PhysicalParametersFragment; 0 or any value outside 1
         * to 6 falls back to GenderFragment.
         */
        fun getNextFragment():BaseView{
            when{
                step==1-> return BirthDateFragment()
                step==2-> return PhysicalParametersFragment()
                step==3-> return MartialStatusFragment()
                step==4-> return DiagnosisFragment()
                step==5-> return InterestsFragment()
                step==6-> return UploadPhotoFragment()
            }
            return GenderFragment()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_profile_creation,container,false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // step lives in the companion and outlives this view, so it is reset here or a recreated
        // view would count on from the old value.
        step=0
        initAppFragmentManager()

        addFirstPage()
    }

    private fun initAppFragmentManager(){
        // activity!! throws if the fragment is not attached; pages are placed in
        // R.id.profile_container through childFragmentManager.
        manager= AppFragmentManager(activity!!,childFragmentManager,R.id.profile_container)

        manager!!.setFragmentManagerActions(object : AppFragmentManager.FragmentManagerActions {
            override fun onTransactionOccur(TransactionType: Int) {
                if (TransactionType== AppFragmentManager.REMOVE){
                    step -= 1
                }else{
                    step += 1
                }

                requireView().findViewById<NewStepper>(R.id.stepper).steps(step)

                (activity as BaseActivity).handleToolbar()

            }

        })

    }

    private fun addFirstPage(){
        manager!!.addFragment(GenderFragment()::class.java,Bundle())
    }

    /**
     * Returns the inverse of removeFragment's result, so each back press removes one page through
     * the manager.
     */
    override fun onBack(): Boolean {
        return !(manager!!.removeFragment())
    }
}
