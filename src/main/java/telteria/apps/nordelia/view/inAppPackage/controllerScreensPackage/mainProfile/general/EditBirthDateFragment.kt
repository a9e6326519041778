/*
 * Screen for picking and locally saving the user's birth date. It reads the current value from the
 * "birthDate" argument, sets up a day, month and year picker capped at today, and works out a
 * reference date 17 years back. On confirm, a date after that reference shows an age alert;
 * otherwise the date is stored through EditBirthDateViewModel, a SaveBirthDateEvent is posted and
 * the screen closes.
 */
package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainProfile.general

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.github.florent37.singledateandtimepicker.SingleDateAndTimePicker

import java.util.Calendar
import java.util.Date

import kotlinx.android.synthetic.main.fragment_edit_birth_date.view.*

import telteria.apps.nordelia.R
import telteria.apps.nordelia.utils.Constants
import telteria.apps.nordelia.utils.appStructurePackage.BaseView
import telteria.apps.nordelia.utils.appUtils.GeneralUtils
import telteria.apps.nordelia.utils.events.SaveBirthDateEvent

import org.greenrobot.eventbus.EventBus

class EditBirthDateFragment : BaseView() {
    private var birthDate: Date? = null
    /**
     * Built lazily, so the stored user is read from preferences only when a save first happens.
     */
    private val viewModel by lazy {
        EditBirthDateViewModel(activity as Context)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(telteria.apps.nordelia.R.layout.fragment_edit_birth_date, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        try {
            // A missing argument (the !! throws) or an unparseable string is caught below and
            // leaves birthDate null, so the picker starts at the 17-year reference date instead.
            val birthDateText = arguments!!.getString("birthDate")
            birthDate = Constants.SERVER_SDF_EN.parse(birthDateText)
        } catch (e: Exception){
            Log.e("exception", e.toString())
        }

        init()
    }
    /**
     * Set to now when the fragment is built, then moved back 17 years by init and used as the
     * latest birth date allowed.
     */
    private val currentDate = Calendar.getInstance()
    private fun init(){
        requireView().tv_continue.setOnClickListener {
            activity!!.onBackPressed()
        }
        val current = Calendar.getInstance()
        // Reference date for the minimum age check: 17 years back from today
        currentDate.roll(Calendar.YEAR, -17)
        currentDate[Calendar.MONTH] = current.get(Calendar.MONTH)
        // Clamps the day to the month's length in the rolled year, so a current day of 29 in a
        // 28-day February becomes 28.
        currentDate[Calendar.DAY_OF_MONTH] = minOf(current.get(Calendar.DAY_OF_MONTH), currentDate.getActualMaximum(Calendar.DAY_OF_MONTH))

        requireView().date_picker.run {
            // The picker's upper limit is today, not the 17-year reference, so under-age dates can
            // still be picked and are caught on confirm.
            setMaxDate(current.time)
        }
        requireView().date_picker.setDisplayHours(false)
        requireView().date_picker.setDisplayMinutes(false)
        requireView().date_picker.setDisplayDays(false)
        requireView().date_picker.setDisplayMonths(true)
        requireView().date_picker.setDisplayDaysOfMonth(true)
        requireView().date_picker.setDisplayYears(true)
        requireView().date_picker.setDisplayMonthNumbers(false)

        requireView().continue_btn.visibility = View.GONE
        requireView().date_picker.addOnDateChangedListener(object : SingleDateAndTimePicker.OnDateChangedListener {
            // Each picker change replaces birthDate and the text field, so confirm always uses the
            // last date shown.
            override fun onDateChanged(displayed: String?, date: Date?) {
                requireView().continue_btn?.run {
                    isEnabled = true
                }
                birthDate = date
                requireView().birth_date.setText(Constants.SDF.format(date))
            }
        })

        if (birthDate != null){
            requireView().birth_date.setText(Constants.SDF.format(birthDate))

            val calendar = Calendar.getInstance()
            calendar.time = birthDate
            requireView().date_picker.selectDate(calendar);
        }else{
            requireView().date_picker.setDefaultDate(currentDate.time)
        }

        requireView().continue_btn.setOnClickListener {
            if (birthDate!= null){
                // Example: with today on 10 March 2025 the reference is 10 March 2008, so 11 March
                // 2008 shows the alert and 10 March 2008 is accepted.
                if (birthDate!!.after(currentDate.time)){
                    GeneralUtils.alert(context as Activity,getString(R.string.age_17),R.color.alertred).show()
                } else {
                    // The save comes before the event is posted, so any subscriber that reads the
                    // stored user already gets the new date.
                    viewModel.saveNewBirthDate(Constants.SERVER_SDF_EN.format(birthDate))
                    EventBus.getDefault().post(SaveBirthDateEvent())
                    activity!!.onBackPressed()
                }
            } else {
                activity!!.onBackPressed()
            }
        }
        // A view holds one click listener, so this handler replaces the one set at the start of
        // init; unlike continue_btn, it shows an alert when no date is set.
        requireView().tv_continue.setOnClickListener {
            if (birthDate!= null){
                if (birthDate!!.after(currentDate.time)){
                    GeneralUtils.alert(context as Activity,getString(R.string.age_17),R.color.alertred).show()
                } else {
                    viewModel.saveNewBirthDate(Constants.SERVER_SDF_EN.format(birthDate))
                    EventBus.getDefault().post(SaveBirthDateEvent())
                    activity!!.onBackPressed()
                }
            }else {
                GeneralUtils.alert(context as Activity,getString(R.string.empty_fialed_msg),R.color.alertred).show()
            }
        }
    }
}
