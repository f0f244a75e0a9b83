package com.brimelio.cuaderno.fragments.dialogs;

import android.os.Bundle;

import java.util.Date;

/**
 * Receives the date chosen in a DatePickerFragment with the arguments it was opened with.
 */
public interface OnDatePickedListener {

    /**
     * When the call comes from DatePickerFragment, args is never null: an empty Bundle replaces
     * missing arguments.
     */
    void onDateSelected(Date date, Bundle args);

}
