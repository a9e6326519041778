// Stand-in for SingleDateAndTimePicker's SingleDateAndTimePickerDialog: only the members this app
// calls. display() shows the stand-in picker in a plain dialog; OK hands the date to the listener.
package com.github.florent37.singledateandtimepicker.dialog;

import android.app.AlertDialog;
import android.content.Context;

import com.github.florent37.singledateandtimepicker.SingleDateAndTimePicker;

import java.util.Date;

public class SingleDateAndTimePickerDialog {

    public interface Listener {
        void onDateSelected(Date date);
    }

    private SingleDateAndTimePickerDialog() {
    }

    public static class Builder {

        private final Context context;
        private Date maxDate;
        private Date defaultDate;
        /**
         * These three wheels start shown in this stub, unlike the library's Builder, which starts
         * with day-of-month, month and year hidden and day-list, hours and minutes shown.
         */
        private boolean displayDaysOfMonth = true;
        private boolean displayMonth = true;
        private boolean displayYears = true;
        private boolean displayMonthNumbers;
        private Listener listener;

        public Builder(Context context) {
            this.context = context;
        }

        /** Looks only: the stand-in always uses a plain dialog. */
        public Builder bottomSheet() {
            return this;
        }

        /** Looks only. */
        public Builder curved() {
            return this;
        }

        /** Looks only. */
        public Builder mainColor(int color) {
            return this;
        }

        /** Looks only. */
        public Builder titleTextColor(int color) {
            return this;
        }

        public Builder maxDateRange(Date maxDate) {
            this.maxDate = maxDate;
            return this;
        }

        public Builder defaultDate(Date defaultDate) {
            this.defaultDate = defaultDate;
            return this;
        }

        /** The stand-in picker has no minute wheel. */
        public Builder displayMinutes(boolean display) {
            return this;
        }

        /** The stand-in picker has no hour wheel. */
        public Builder displayHours(boolean display) {
            return this;
        }

        /** The stand-in picker has no day-list wheel. */
        public Builder displayDays(boolean display) {
            return this;
        }

        public Builder displayMonth(boolean display) {
            displayMonth = display;
            return this;
        }

        public Builder displayYears(boolean display) {
            displayYears = display;
            return this;
        }

        public Builder displayDaysOfMonth(boolean display) {
            displayDaysOfMonth = display;
            return this;
        }

        public Builder displayMonthNumbers(boolean display) {
            displayMonthNumbers = display;
            return this;
        }

        public Builder listener(Listener listener) {
            this.listener = listener;
            return this;
        }

        public void display() {
            final SingleDateAndTimePicker picker = new SingleDateAndTimePicker(context);
            picker.setDisplayDaysOfMonth(displayDaysOfMonth);
            picker.setDisplayMonths(displayMonth);
            picker.setDisplayYears(displayYears);
            picker.setDisplayMonthNumbers(displayMonthNumbers);
            if (maxDate != null) {
                picker.setMaxDate(maxDate);
            }
            if (defaultDate != null) {
                picker.setDefaultDate(defaultDate);
            }
            new AlertDialog.Builder(context)
                    .setView(picker)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                        if (listener != null) {
                            listener.onDateSelected(picker.getDate());
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
        }
    }
}
