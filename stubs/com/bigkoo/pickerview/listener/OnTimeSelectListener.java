/* Stand-in for Android-PickerView's time listener (not served): the date chosen, and the view that confirmed it. */
package com.bigkoo.pickerview.listener;

import android.view.View;

import java.util.Date;

public interface OnTimeSelectListener {

    void onTimeSelect(Date date, View v);
}
