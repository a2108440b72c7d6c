/* Stand-in for MPAndroidChart's highlight (not served): the touch that picked the entry a marker shows. */
package com.github.mikephil.charting.highlight;

public class Highlight {
}
