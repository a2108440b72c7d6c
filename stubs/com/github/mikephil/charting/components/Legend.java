/* Stand-in for MPAndroidChart's legend (not served): the app sets its form to NONE, and none is drawn. */
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {

    public enum LegendForm { NONE }

    /**
     * Null until set in this stub; MPAndroidChart's legend starts as SQUARE.
     */
    private LegendForm form;

    public LegendForm getForm() {
        return form;
    }

    public void setForm(LegendForm form) {
        this.form = form;
    }
}
