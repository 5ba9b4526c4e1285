/*
 * Shows three NumberPickers for day, month and year in an alert dialog and hands the confirmed
 * values to a listener. newInstance stores the start date as fragment arguments, so it survives
 * recreation; the listener is a plain field, so a recreated dialog has none until its owner sets
 * it again. onCreateDialog fills the wheels, moves start values into range and ties the day
 * wheel's maximum to the chosen month and year through updateDays.
 */
package com.elrivia.chatadoc.utils;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.elrivia.chatadoc.R;

import java.text.DateFormatSymbols;
import java.util.Arrays;
import java.util.Calendar;

/**
 * A dialog that picks a date with three wheels: day, month and year. The choice goes to a
 * DatePickerDialog.OnDateSetListener with the month counted from 1 (1 = January) and a null
 * DatePicker. The year wheel covers the current year and the YEARS_BACK years before it.
 */
public class MonthYearPickerDialog extends DialogFragment {

    /**
     * Argument keys shared by newInstance and onCreateDialog.
     */
    private static final String ARG_MONTH = "month";
    private static final String ARG_DAY = "day";
    private static final String ARG_YEAR = "year";

    /** How many years before the current one the year wheel reaches. */
    private static final int YEARS_BACK = 10;

    private DatePickerDialog.OnDateSetListener listener;

    /**
     * A dialog that opens on the given month (1-12), day and year. A value the wheels cannot show,
     * such as a year outside their range, opens on today's value instead.
     */
    public static MonthYearPickerDialog newInstance(int month, int day, int year) {
        MonthYearPickerDialog dialog = new MonthYearPickerDialog();
        Bundle args = new Bundle();
        args.putInt(ARG_MONTH, month);
        args.putInt(ARG_DAY, day);
        args.putInt(ARG_YEAR, year);
        dialog.setArguments(args);
        return dialog;
    }

    /** Called with the picked date when the user confirms. */
    public void setListener(DatePickerDialog.OnDateSetListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar today = Calendar.getInstance();
        int maxYear = today.get(Calendar.YEAR);
        int minYear = maxYear - YEARS_BACK;
        // Without arguments every start value falls back to today.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();

        View view = LayoutInflater.from(requireActivity()).inflate(R.layout.month_year_picker_dialog, null);
        final NumberPicker dayPicker = view.findViewById(R.id.picker_day);
        final NumberPicker monthPicker = view.findViewById(R.id.picker_month);
        final NumberPicker yearPicker = view.findViewById(R.id.picker_year);

        monthPicker.setMinValue(1);
        monthPicker.setMaxValue(12);
        // getShortMonths() has a 13th, empty entry for lunar calendars.
        monthPicker.setDisplayedValues(Arrays.copyOf(new DateFormatSymbols().getShortMonths(), 12));
        yearPicker.setMinValue(minYear);
        yearPicker.setMaxValue(maxYear);
        // Without wrapping, scrolling past the current year stops there instead of jumping back to
        // the oldest year.
        yearPicker.setWrapSelectorWheel(false);
        dayPicker.setMinValue(1);

        int year = args.getInt(ARG_YEAR, maxYear);
        int month = args.getInt(ARG_MONTH, today.get(Calendar.MONTH) + 1);
        // With the current year Y the wheel covers Y-10 to Y; a start year of Y-11 is out of range
        // and opens on Y.
        yearPicker.setValue(year >= minYear && year <= maxYear ? year : maxYear);
        monthPicker.setValue(month >= 1 && month <= 12 ? month : today.get(Calendar.MONTH) + 1);
        // Must run before the day is set, so the start day is checked against the chosen month's
        // length and not the wheel's default.
        updateDays(dayPicker, yearPicker.getValue(), monthPicker.getValue());
        int day = args.getInt(ARG_DAY, today.get(Calendar.DAY_OF_MONTH));
        // A start day of 31 in a 28-day February is out of range, so today's day, capped at 28, is
        // used instead, not 28 itself.
        dayPicker.setValue(day >= 1 && day <= dayPicker.getMaxValue()
                ? day : Math.min(today.get(Calendar.DAY_OF_MONTH), dayPicker.getMaxValue()));

        // The day wheel follows the length of the chosen month.
        NumberPicker.OnValueChangeListener lengthChange = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Reads both wheels rather than newVal, since either may have changed; a shorter
                // month lowers the maximum and NumberPicker pulls a larger day down to it.
                updateDays(dayPicker, yearPicker.getValue(), monthPicker.getValue());
            }
        };
        monthPicker.setOnValueChangedListener(lengthChange);
        yearPicker.setOnValueChangedListener(lengthChange);

        return new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.finance_pick_date)
                .setView(view)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    if (listener != null) {
                        // Unlike DatePickerDialog, which reports months 0 to 11, this passes 1 to
                        // 12, so a listener shared with one must tell them apart, for example by
                        // the null view.
                        listener.onDateSet(null, yearPicker.getValue(), monthPicker.getValue(), dayPicker.getValue());
                    }
                })
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.dismiss())
                .create();
    }

    /** Limits the day wheel to the days of the month (1-12) in the year; the wheel clamps its value. */
    private static void updateDays(NumberPicker dayPicker, int year, int month) {
        Calendar c = Calendar.getInstance();
        // clear() drops the current time and all fields, so only the values set next count.
        c.clear();
        c.set(year, month - 1, 1);
        // Month 2 gives 29 in a leap year and 28 otherwise; month 4 gives 30.
        dayPicker.setMaxValue(c.getActualMaximum(Calendar.DAY_OF_MONTH));
    }
}
