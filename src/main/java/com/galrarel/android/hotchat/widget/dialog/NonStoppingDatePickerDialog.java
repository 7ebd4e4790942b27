/*
 * Provides a date picker dialog that behaves like the framework one, except that nothing happens
 * when it stops.
 */
package com.galrarel.android.hotchat.widget.dialog;

import android.app.DatePickerDialog;
import android.content.Context;

public class NonStoppingDatePickerDialog extends DatePickerDialog {
    public NonStoppingDatePickerDialog(Context context, int theme,
                                       OnDateSetListener listener,
                                       int year, int monthOfYear, int dayOfMonth) {
        super(context, theme, listener , year, monthOfYear, dayOfMonth);
    }

    /**
     * Leaves out super.onStop(), so none of the DatePickerDialog or Dialog stop-time handling runs
     * when this dialog stops.
     */
    @Override
    protected void onStop() {
        // intentionally does nothing
    }
}
