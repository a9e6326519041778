/*
 * Lets the user pick a marital status from four tappable rows. Each tap writes a fixed status
 * string into the stored user and then adds a DiagnosisFragment through
 * ProfileCreationFragment.manager, so there is no separate confirm step.
 */
package telteria.apps.nordelia.view.onBoardingPackage.ProfileCreation

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment

import telteria.apps.nordelia.R
import telteria.apps.nordelia.utils.SharedPreferencesUtils
import telteria.apps.nordelia.utils.appStructurePackage.BaseView

class MartialStatusFragment : BaseView() {
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.fragment_martial_status, container, false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
    }

    private fun init() {
        // Each row passes its own literal; the complicated row stores "Widowed".
        requireView().findViewById<ConstraintLayout>(R.id.married).setOnClickListener {
            goToNextFragment("Married")
        }
        requireView().findViewById<ConstraintLayout>(R.id.single).setOnClickListener {
            goToNextFragment("Single")
        }
        requireView().findViewById<ConstraintLayout>(R.id.divorced).setOnClickListener {
            goToNextFragment("Divorced")
        }
        requireView().findViewById<ConstraintLayout>(R.id.complicated).setOnClickListener {
            goToNextFragment("Widowed")
        }
    }

    private fun goToNextFragment(status: String) {
        // Read-modify-write of the stored user, so the status is saved before the next screen is
        // added.
        val user = SharedPreferencesUtils.getUser(activity as Context)
        user.martialStatus = status
        SharedPreferencesUtils.saveUser(activity as Context, user)

        // Only the class is used; addFragment receives it with an empty Bundle.
        val fragmentClass = (DiagnosisFragment()).javaClass
        // manager is force-unwrapped, so this throws if ProfileCreationFragment has not set it.
        ProfileCreationFragment.manager!!.addFragment(fragmentClass, Bundle())
    }
}
