/*
 * Handles a birth date picked in the dialog. A date later than 17 years before today shows an
 * alert and stops there. Otherwise the date is stored on HomeMainView, saved in server format and
 * followed by a user update. The info panel is then hidden and checkUserInfo runs again.
 */
package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHome

import android.app.Activity
import android.view.View
import android.widget.LinearLayout

import com.github.florent37.singledateandtimepicker.dialog.SingleDateAndTimePickerDialog

import java.io.File
import java.util.Calendar
import java.util.Date

import telteria.apps.nordelia.R
import telteria.apps.nordelia.utils.Constants
import telteria.apps.nordelia.utils.appUtils.GeneralUtils

class CheckUserInfoDateListener(
    private val clickListener: CheckUserInfoClickListener,
    private val maxDate: Calendar
) : SingleDateAndTimePickerDialog.Listener {
    override fun onDateSelected(date: Date) {
        println("HomeMainView.checkUserInfo : the selected date")

        // Creating a new Date and copying only the milliseconds gives birthDate its own object,
        // separate from the Date the picker passed in.
        clickListener.mainView.birthDate = Date()
        clickListener.mainView.birthDate!!.time = date.time
        // The cutoff is rebuilt from the current time moved back 17 years, with month and
        // day-of-year taken from maxDate. A birth date after it means the user is under 17.
        val dateRa = Calendar.getInstance()
        dateRa.roll(Calendar.YEAR,-17)
        dateRa[Calendar.MONTH] = maxDate[Calendar.MONTH]
        dateRa[Calendar.DAY_OF_YEAR]= maxDate[Calendar.DAY_OF_YEAR]
            // users younger than 17 are rejected
            if (clickListener.mainView.birthDate!!.after(dateRa.time)) {
                GeneralUtils.alert(
                    clickListener.mainView.context as Activity,
                    clickListener.mainView.getString(R.string.age_17),
                    R.color.alertred
                ).show()
                return
            }

        clickListener.mainView.isNeedRfresh = true
        // birthDate is already non-null here, so formatting it with SERVER_SDF_EN turns the picked
        // moment into the string the view model stores.
        clickListener.mainView.birthDateViewModel.saveNewBirthDate(Constants.SERVER_SDF_EN.format(clickListener.mainView.birthDate))
        // The user's localImage path is wrapped in a File and sent along with the three flags.
        clickListener.mainView.userViewModel.updateUser(
            clickListener.mainView.activity!!,
            File(clickListener.mainView.user?.localImage),
            true,
            true,
            false
        )
        // The panel is hidden and the check rerun in the same way the swipe handlers do, so the
        // next step appears after a date is accepted.
        val swipeViewInfo = clickListener.mainView.requireView().findViewById<LinearLayout>(R.id.swipeViewInfo)
        swipeViewInfo.visibility=View.GONE
        clickListener.mainView.checkUserInfo()

    }

}
