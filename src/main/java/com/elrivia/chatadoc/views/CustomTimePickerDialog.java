/*
 * Time picker dialog whose minute spinner moves in fixed steps, such as quarter hours. The picker
 * holds a step index rather than a minute. The constructor and updateTime divide the minute by the
 * interval, onAttachedToWindow relabels the minute spinner so that index i shows i times the
 * interval, and onClick multiplies the chosen index back before calling the listener. On Android
 * 5.0 through 8.1 the constructor also swaps the picker's internal delegate for the spinner one
 * through reflection. mTimePicker is assigned only in onAttachedToWindow, so updateTime and the
 * positive button depend on the dialog having been shown first.
 */
package com.elrivia.chatadoc.views;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class CustomTimePickerDialog extends TimePickerDialog {

    public Context mcontext;
    /**
     * Minutes per spinner step; the constructor argument replaces it, and it is used as a divisor,
     * so it must not be zero.
     */
    private int TIME_PICKER_INTERVAL = 15;
    private final OnTimeSetListener mTimeSetListener;
    private TimePicker mTimePicker;
    private int MiniHour, MiniMin;

    @Override
    public void updateTime(int hourOfDay, int minuteOfHour) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mTimePicker.setHour(hourOfDay);
            mTimePicker.setMinute(minuteOfHour / TIME_PICKER_INTERVAL);
        }
        else {
            mTimePicker.setCurrentHour(hourOfDay);
            mTimePicker.setCurrentMinute(minuteOfHour / TIME_PICKER_INTERVAL);
        }
    }

    public CustomTimePickerDialog(Context context, OnTimeSetListener listener, int hourOfDay, int minute, boolean is24HourView, int TIME_PICKER_INTERVAL) {
        // The base dialog gets a null listener, so only this class's onClick reports the time, and
        // it receives the minute already converted to a step index.
        super(context, AlertDialog.THEME_HOLO_LIGHT, null, hourOfDay, minute / TIME_PICKER_INTERVAL, is24HourView);
        mcontext = context;
        mTimeSetListener = listener;
        this.TIME_PICKER_INTERVAL = TIME_PICKER_INTERVAL;

        fixSpinner(context, hourOfDay, minute / TIME_PICKER_INTERVAL, is24HourView);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_NEGATIVE) {
            cancel();
        } else if (which == DialogInterface.BUTTON_POSITIVE) {
            if (mTimeSetListener != null) {
                try {
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        mTimeSetListener.onTimeSet(mTimePicker, mTimePicker.getHour(), mTimePicker.getMinute() * TIME_PICKER_INTERVAL);
                    }
                    else {
                        mTimeSetListener.onTimeSet(mTimePicker, mTimePicker.getCurrentHour(), mTimePicker.getCurrentMinute() * TIME_PICKER_INTERVAL);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Looks up the framework's own picker and minute spinner by their system ids; if either
        // lookup fails, the exception is printed and the minute spinner keeps its default range
        // and labels.
        try {
            mTimePicker = findViewById(Resources.getSystem().getIdentifier("timePicker", "id", "android"));
            final NumberPicker minutePicker = mTimePicker.findViewById(Resources.getSystem().getIdentifier("minute", "id", "android"));
            minutePicker.setMinValue(0);
            // With interval 15, 60 / 15 - 1 = 3, so indices 0 to 3 carry the labels "00", "15",
            // "30" and "45". The range is narrowed first so that the labels cover every index.
            minutePicker.setMaxValue((60 / TIME_PICKER_INTERVAL) - 1);
            List<String> displayedValues = new ArrayList<>();
            // Adds one zero-padded label per step, from 0 up to the last multiple of the interval
            // below 60.
            for (int i = 0; i < 60; i += TIME_PICKER_INTERVAL) {
                displayedValues.add(String.format("%02d", i));
            }
            minutePicker.setDisplayedValues(displayedValues.toArray(new String[displayedValues.size()]));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Left empty so time changes are not acted on; the value is read only when the positive button
     * is pressed.
     */
    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {

    }

    /**
     * Reads the theme's time picker mode from internal styleable fields, treating 2 as spinner and
     * defaulting to it. If the picker's delegate is not the spinner class, it drops the delegate
     * and its views and builds a new one through the five-argument constructor. It then reapplies
     * the 24-hour flag, the hour, the step index and the listener. Any reflection failure is
     * rethrown as a RuntimeException, so the dialog's constructor throws.
     */
    private void fixSpinner(Context context, int hour, int minute, boolean is24HourView) {
        // Forces the spinner delegate via reflection when the theme asks for spinner mode
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP &&
                android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.O_MR1) {
            try {
                Class<?> idClass = Class.forName("com.android.internal.R$styleable");
                Field timePickerStyleableField = idClass.getDeclaredField("TimePicker");
                timePickerStyleableField.setAccessible(true);
                int[] timePickerStyleable = (int[]) timePickerStyleableField.get(null);

                final TypedArray a = context.obtainStyledAttributes(null, timePickerStyleable, android.R.attr.timePickerStyle, 0);
                Field timePickerModeStyleableField = idClass.getDeclaredField("TimePicker_timePickerMode");
                int timePickerModeStyleable = timePickerModeStyleableField.getInt(null);
                int mode = a.getInt(timePickerModeStyleable, 2);// 2 = spinner, default is spinner
                a.recycle();

                if (mode == 2) {// spinner mode
                    TimePicker timePicker = (TimePicker) findField(TimePickerDialog.class, TimePicker.class, "mTimePicker").get(this);
                    Class<?> delegateClass = Class.forName("android.widget.TimePicker$TimePickerDelegate");
                    Field delegateField = findField(TimePicker.class, delegateClass, "mDelegate");

                    Object delegate = delegateField.get(timePicker);

                    Class<?> spinnerDelegateClass;
                    // On 5.0 alone, the spinner-like delegate is looked up under the clock
                    // delegate's class name.
                    if (android.os.Build.VERSION.SDK_INT != android.os.Build.VERSION_CODES.LOLLIPOP) {
                        spinnerDelegateClass = Class.forName("android.widget.TimePickerSpinnerDelegate");
                    } else {// android 5.0
                        spinnerDelegateClass = Class.forName("android.widget.TimePickerClockDelegate");
                    }
                    if (delegate.getClass() != spinnerDelegateClass) {
                        delegateField.set(timePicker, null); // throw out the current delegate
                        timePicker.removeAllViews(); // remove the current delegate's views

                        // inflate the replacement delegate
                        Constructor spinnerDelegateConstructor = spinnerDelegateClass.getConstructor(TimePicker.class, Context.class, AttributeSet.class, int.class, int.class);
                        spinnerDelegateConstructor.setAccessible(true);
                        Object spinnerDelegate = spinnerDelegateConstructor.newInstance(timePicker, context, null, android.R.attr.timePickerStyle, 0);
                        delegateField.set(timePicker, spinnerDelegate);


                        timePicker.setIs24HourView(is24HourView);

                        // set content
                        timePicker.setCurrentHour(hour);
                        timePicker.setCurrentMinute(minute);

                        // the new delegate needs the listener set again
                        timePicker.setOnTimeChangedListener(this);


                    }
                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Returns the declared field with the expected name, or else the first declared field of the
     * given type, made accessible. It checks only objectClass itself, not its superclasses, and
     * returns null when neither search matches.
     */
    private static Field findField(Class objectClass, Class fieldClass, String expectedName) {
        try {
            Field field = objectClass.getDeclaredField(expectedName);
            field.setAccessible(true);
            return field;
        } catch (NoSuchFieldException e) { // ignore
        }

        // search for it if it wasn't found under the expected ivar name
        for (Field searchField : objectClass.getDeclaredFields()) {
            if (searchField.getType() == fieldClass) {
                searchField.setAccessible(true);
                return searchField;
            }
        }
        return null;
    }

    public void buttonclick() {


    }
}
