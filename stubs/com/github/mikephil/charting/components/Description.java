/* Stand-in for MPAndroidChart's chart description (not served); this chart draws none. */
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
