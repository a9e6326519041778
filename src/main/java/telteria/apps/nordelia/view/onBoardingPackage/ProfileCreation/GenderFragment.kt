/*
 * Offers two tiles, male and female; tapping either stores the choice as the user's gender and
 * moves the profile flow on to BirthDateFragment.
 */
package telteria.apps.nordelia.view.onBoardingPackage.ProfileCreation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import kotlin.TypeCastException

import telteria.apps.nordelia.R
import telteria.apps.nordelia.utils.SharedPreferencesUtils
import telteria.apps.nordelia.utils.appStructurePackage.BaseView

class GenderFragment : BaseView() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_gender , container ,false)
    }

    override fun onViewCreated(v: View, savedInstanceState: Bundle?) {
        super.onViewCreated(v, savedInstanceState)
        init()
    }

    private fun init() {
        // The strings Male and Female are saved verbatim into the user's gender field.
        requireView().findViewById<FrameLayout>(R.id.male).setOnClickListener{goToNextFragment("Male")}

        requireView().findViewById<FrameLayout>(R.id.female).setOnClickListener{goToNextFragment("Female")}

    }


    /**
     * Loads the stored user, sets only gender and saves it back, then asks the shared
     * ProfileCreationFragment manager to add the next step, throwing if no manager is set.
     */
    private fun goToNextFragment(choice : String){
        val activity = activity ?: throw TypeCastException("null cannot be cast to non-null type android.content.Context")
        val user = SharedPreferencesUtils.getUser(activity)
        user.gender = choice
        SharedPreferencesUtils.saveUser(activity, user)
        ProfileCreationFragment.manager ?: throw NullPointerException()
        ProfileCreationFragment.manager!!.addFragment(BirthDateFragment().javaClass, Bundle())
    }
}
