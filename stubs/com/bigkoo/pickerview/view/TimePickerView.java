/*
 * Stand-in for Android-PickerView 4.x's TimePickerView (not served): a dialog with one number wheel per
 * field shown; confirming gives the listener the date set on the wheels.
 */
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.builder.TimePickerBuilder;

import java.util.Calendar;

public class TimePickerView {

    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
    private static final int[][] RANGES = {{1900, 2100}, {1, 12}, {1, 31}, {0, 23}, {0, 59}, {0, 59}};

    private final Calendar calendar = Calendar.getInstance();
    private final NumberPicker[] wheels = new NumberPicker[FIELDS.length];
    private final Dialog dialog;

    public TimePickerView(final TimePickerBuilder builder) {
        // This stub always opens a plain Dialog. Android-PickerView itself, unless it is set to
        // show as a dialog, adds its picker to the activity's window at the bottom.
        dialog = new Dialog(builder.context);
        LinearLayout content = new LinearLayout(builder.context);
        content.setOrientation(LinearLayout.VERTICAL);
        LinearLayout buttons = new LinearLayout(builder.context);
        Button cancel = new Button(builder.context);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(v -> dialog.dismiss());
        final Button submit = new Button(builder.context);
        submit.setText(android.R.string.ok);
        submit.setOnClickListener(v -> {
            if (wheels[2] != null) {
                calendar.set(Calendar.DAY_OF_MONTH, 1); // the month is set first, then the day clamped to it
            }
            for (int i = 0; i < FIELDS.length; i++) {
                if (wheels[i] != null) {
                    int value = wheels[i].getValue() - (FIELDS[i] == Calendar.MONTH ? 1 : 0);
                    calendar.set(FIELDS[i], Math.min(value, calendar.getActualMaximum(FIELDS[i])));
                }
            }
            dialog.dismiss();
            // This stub hands the listener its own submit button. Android-PickerView passes the
            // view given to show(View), or null after a plain show().
            builder.listener.onTimeSelect(calendar.getTime(), submit);
        });
        if (builder.submitColor != 0) {
            submit.setTextColor(builder.submitColor);
        }
        if (builder.cancelColor != 0) {
            cancel.setTextColor(builder.cancelColor);
        }
        buttons.addView(cancel);
        buttons.addView(submit);
        content.addView(buttons);
        LinearLayout row = new LinearLayout(builder.context);
        for (int i = 0; i < FIELDS.length; i++) {
            if (builder.type[i]) {
                wheels[i] = new NumberPicker(builder.context);
                wheels[i].setMinValue(RANGES[i][0]);
                wheels[i].setMaxValue(RANGES[i][1]);
                row.addView(wheels[i]);
            }
        }
        content.addView(row);
        dialog.setContentView(content);
    }

    public void setDate(Calendar date) {
        calendar.setTimeInMillis(date.getTimeInMillis());
    }

    public void show() {
        for (int i = 0; i < FIELDS.length; i++) {
            if (wheels[i] != null) {
                wheels[i].setValue(calendar.get(FIELDS[i]) + (FIELDS[i] == Calendar.MONTH ? 1 : 0));
            }
        }
        dialog.show();
    }
}
