/*
 * Opens a bottom-sheet picker for month, day and year when the view is clicked, and hands the
 * picked date to CheckUserInfoDateListener. Hours, minutes and weekday names are hidden.
 */
package telteria.apps.nordelia.view.inAppPackage.controllerScreensPackage.mainHome

import android.graphics.Color
import android.view.View

import com.github.florent37.singledateandtimepicker.dialog.SingleDateAndTimePickerDialog

import java.util.Calendar

class CheckUserInfoClickListener(val mainView: HomeMainView) : View.OnClickListener {

    override fun onClick(p0: View?) {
        val date =Calendar.getInstance()
        // The year moves back by 17 while month and day stay. If today is in year Y, both the
        // default and the latest date the picker allows are this day in year Y-17.
        date.roll(Calendar.YEAR,-17)
        date[Calendar.MONTH] = date[Calendar.MONTH]
        date[Calendar.DAY_OF_YEAR] = date[Calendar.DAY_OF_YEAR]
        // The same Calendar becomes the picker's upper bound and is also passed to the listener,
        // where it serves as maxDate when the cutoff is rebuilt.
        SingleDateAndTimePickerDialog.Builder(mainView.activity)
            .bottomSheet()
            .curved()
            .mainColor(Color.BLACK) //picker and dialog header
            .titleTextColor(Color.BLACK)
            .maxDateRange(date.time)
            .defaultDate(date.time)
            .displayMinutes(false)
            .displayHours(false)
            .displayDays(false)
            .displayMonth(true)
            .displayYears(true)
            .displayDaysOfMonth(true)
            .displayMonthNumbers(false)
            .listener(CheckUserInfoDateListener(this, date))
            .display()
    }
}
