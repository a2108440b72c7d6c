/* Stand-in for MPAndroidChart 3.1's ValueFormatter (not served): the label of an axis value. */
package com.github.mikephil.charting.formatter;

public abstract class ValueFormatter {

    public abstract String getFormattedValue(float value);
}
