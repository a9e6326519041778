/*
 * Collects the user's birth date during profile creation with a wheel picker that shows day of
 * month, month name and year. Each picked date is echoed into a text field and kept in birthDate.
 * Pressing continue compares it with a limit 17 years before today: a date after the limit raises
 * an alert, otherwise the date is written into the stored user and the flow moves on to
 * PhysicalParametersFragment.
 */
package telteria.apps.nordelia.view.onBoardingPackage.ProfileCreation

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.github.florent37.singledateandtimepicker.SingleDateAndTimePicker

import java.util.Calendar
import java.util.Date

import telteria.apps.nordelia.R
import telteria.apps.nordelia.utils.Constants
import telteria.apps.nordelia.utils.CustomEditText
import telteria.apps.nordelia.utils.CustomTextView
import telteria.apps.nordelia.utils.SharedPreferencesUtils
import telteria.apps.nordelia.utils.appStructurePackage.BaseView
import telteria.apps.nordelia.utils.appUtils.GeneralUtils

class BirthDateFragment : BaseView() {
    /**
     * Starts as the current moment; init turns it into the latest birth date allowed, and
     * goToNextFragment compares against it.
     */
    private val currentDate = Calendar.getInstance()
    /**
     * Assigned only by the picker's change listener, which also enables the continue button whose
     * click reads it.
     */
    private lateinit var birthDate: Date

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_birth_date, container, false)
    }

    override fun onViewCreated(v: View, savedInstanceState: Bundle?) {
        super.onViewCreated(v, savedInstanceState)
        init()
    }

    private fun init() {
        requireView().findViewById<CustomEditText>(R.id.birth_date).requestFocus()

        // The field keeps focus but opens no keyboard, since its text comes only from the picker.
        requireView().findViewById<CustomEditText>(R.id.birth_date).showSoftInputOnFocus = false

        GeneralUtils.setContextWrapper(context!!, "ar")


        val cal = Calendar.getInstance()
        // Latest accepted birth date: 17 years before today
        currentDate.roll(Calendar.YEAR, -17)

        // Copies today's month and day of month back onto the rolled date, clamped to the last
        // day of that month in the rolled year.
        currentDate.set(Calendar.MONTH, cal.get(Calendar.MONTH))
        currentDate.set(Calendar.DAY_OF_MONTH, minOf(cal.get(Calendar.DAY_OF_MONTH), currentDate.getActualMaximum(Calendar.DAY_OF_MONTH)))

        // The wheels only stop at today; the 17-year rule is enforced later in goToNextFragment,
        // not by the picker.
        requireView().findViewById<SingleDateAndTimePicker>(R.id.date_picker).maxDate = cal.time

        requireView().findViewById<SingleDateAndTimePicker>(R.id.date_picker).setDisplayHours(false)

        requireView().findViewById<SingleDateAndTimePicker>(R.id.date_picker).setDisplayMinutes(false)

        requireView().findViewById<SingleDateAndTimePicker>(R.id.date_picker).setDisplayDays(false)

        requireView().findViewById<SingleDateAndTimePicker>(R.id.date_picker).setDisplayMonths(true)

        requireView().findViewById<SingleDateAndTimePicker>(R.id.date_picker).setDisplayDaysOfMonth(true)

        requireView().findViewById<SingleDateAndTimePicker>(R.id.date_picker).setDisplayYears(true)

        requireView().findViewById<SingleDateAndTimePicker>(R.id.date_picker).setDisplayMonthNumbers(false)


        requireView().findViewById<SingleDateAndTimePicker>(R.id.date_picker).addOnDateChangedListener(object :
            SingleDateAndTimePicker.OnDateChangedListener {
            override fun onDateChanged(displayed: String?, date: Date) {
                requireView().findViewById<CustomTextView>(R.id.continue_btn).isEnabled = true

                birthDate = date

                // The field shows the date in Constants.SDF, while the value saved for the server
                // uses Constants.SERVER_SDF_EN.
                requireView().findViewById<CustomEditText>(R.id.birth_date).setText(Constants.SDF.format(date))

            }

        })
        // Opens the wheels on the 17-year limit, so the first date shown is the youngest one
        // accepted.
        requireView().findViewById<SingleDateAndTimePicker>(R.id.date_picker).setDefaultDate(currentDate.time)

        requireView().findViewById<CustomTextView>(R.id.continue_btn).setOnClickListener { goToNextFragment(birthDate) }
    }

    private fun goToNextFragment(total: Date) {

        // after is strict: if today is the 10th, a date on the 11th of this month 17 years back is
        // rejected, while the 9th passes.
        if (total.after(currentDate.time)) {
            GeneralUtils.alert(context as Activity, getString(R.string.age_17), R.color.alertred).show()
        } else {
            // Reads the stored user, replaces only its birth date and writes it back before
            // navigating.
            val activity = activity ?: throw TypeCastException("null cannot be cast to non-null type android.content.Context")
            val user = SharedPreferencesUtils.getUser(activity)
            user.birthDate = Constants.SERVER_SDF_EN.format(total)
            SharedPreferencesUtils.saveUser(activity, user)

            // Navigation goes through the shared manager on ProfileCreationFragment; a missing
            // manager throws here instead of skipping the step.
            ProfileCreationFragment.manager ?: throw NullPointerException()
            ProfileCreationFragment.manager!!.addFragment(PhysicalParametersFragment().javaClass, Bundle())
        }

    }
}
