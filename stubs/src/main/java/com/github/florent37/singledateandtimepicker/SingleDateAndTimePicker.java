// Stand-in for SingleDateAndTimePicker's SingleDateAndTimePicker: only the members this app calls.
// Three NumberPicker wheels (day of month, month, year) over one date, kept at or before the max
// date; turning a wheel tells the listeners. There are no hour, minute or day-list wheels.
package com.github.florent37.singledateandtimepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SingleDateAndTimePicker extends LinearLayout {

    public interface OnDateChangedListener {
        void onDateChanged(String displayed, Date date);
    }

    private static final int MIN_YEAR = 1900;
    private static final int MAX_YEAR = 2100;

    private final NumberPicker dayPicker;
    private final NumberPicker monthPicker;
    private final NumberPicker yearPicker;
    private final Calendar calendar = Calendar.getInstance();
    private final List<OnDateChangedListener> listeners = new ArrayList<>();
    private Date maxDate;
    private boolean displayMonthNumbers;

    public SingleDateAndTimePicker(Context context) {
        this(context, null);
    }

    public SingleDateAndTimePicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SingleDateAndTimePicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // The day-of-month, month and year wheels are always built and shown here until a
        // setDisplay call hides one, unlike the library, whose picker by default shows its
        // day-list, hour and minute wheels and hides these three.
        dayPicker = addWheel(1);
        monthPicker = addWheel(0);
        yearPicker = addWheel(MIN_YEAR);
        monthPicker.setMaxValue(11);
        refresh();
    }

    private NumberPicker addWheel(int minValue) {
        NumberPicker wheel = new NumberPicker(getContext());
        wheel.setMinValue(minValue);
        wheel.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        wheel.setOnValueChangedListener((picker, oldVal, newVal) -> onWheelChanged());
        addView(wheel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        return wheel;
    }

    private void onWheelChanged() {
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.YEAR, yearPicker.getValue());
        calendar.set(Calendar.MONTH, monthPicker.getValue());
        calendar.set(Calendar.DAY_OF_MONTH, Math.min(dayPicker.getValue(), calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
        clampAndRefresh();
        Date date = getDate();
        String displayed = DateFormat.getDateInstance(DateFormat.LONG).format(date);
        for (OnDateChangedListener listener : new ArrayList<>(listeners)) {
            listener.onDateChanged(displayed, date);
        }
    }

    private void clampAndRefresh() {
        if (maxDate != null && calendar.getTime().after(maxDate)) {
            calendar.setTime(maxDate);
        }
        refresh();
    }

    private void refresh() {
        dayPicker.setMaxValue(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        dayPicker.setValue(calendar.get(Calendar.DAY_OF_MONTH));
        String[] months = Arrays.copyOf(DateFormatSymbols.getInstance().getMonths(), 12);
        for (int i = 0; displayMonthNumbers && i < 12; i++) {
            months[i] = String.format(Locale.getDefault(), "%02d", i + 1);
        }
        monthPicker.setDisplayedValues(months);
        monthPicker.setValue(calendar.get(Calendar.MONTH));
        Calendar max = Calendar.getInstance();
        if (maxDate != null) {
            max.setTime(maxDate);
        }
        yearPicker.setMaxValue(maxDate != null ? max.get(Calendar.YEAR) : MAX_YEAR);
        yearPicker.setValue(calendar.get(Calendar.YEAR));
    }

    public Date getDate() {
        return calendar.getTime();
    }

    public void setMaxDate(Date maxDate) {
        this.maxDate = maxDate;
        clampAndRefresh();
    }

    public Date getMaxDate() {
        return maxDate;
    }

    public void setDefaultDate(Date date) {
        calendar.setTime(date);
        clampAndRefresh();
    }

    public void selectDate(Calendar date) {
        setDefaultDate(date.getTime());
    }

    public void addOnDateChangedListener(OnDateChangedListener listener) {
        listeners.add(listener);
    }

    public void setDisplayDaysOfMonth(boolean display) {
        dayPicker.setVisibility(display ? VISIBLE : GONE);
    }

    public void setDisplayMonths(boolean display) {
        monthPicker.setVisibility(display ? VISIBLE : GONE);
    }

    public void setDisplayYears(boolean display) {
        yearPicker.setVisibility(display ? VISIBLE : GONE);
    }

    public void setDisplayMonthNumbers(boolean displayMonthNumbers) {
        this.displayMonthNumbers = displayMonthNumbers;
        refresh();
    }

    /** No hour wheel in this stand-in. */
    public void setDisplayHours(boolean display) {
    }

    /** No minute wheel in this stand-in. */
    public void setDisplayMinutes(boolean display) {
    }

    /** No day-list wheel in this stand-in. */
    public void setDisplayDays(boolean display) {
    }
}
