/*
 * Shows a date picker on click, seeding it with the Date stored in the activity's fechaView tag
 * and sending the chosen date back to the same CalificarActivity.
 */
package com.brimelio.cuaderno;

import android.os.Bundle;
import android.view.View;

import com.brimelio.cuaderno.fragments.dialogs.DatePickerFragment;

import java.util.Date;

final class CalificarDateClickListener implements View.OnClickListener
{
	CalificarDateClickListener(CalificarActivity activity)
	{
		this.activity = activity;
	}
	
	public final void onClick(View v) {
		DatePickerFragment newFragment = new DatePickerFragment();
		Bundle args = new Bundle();
        // The tag is cast to Date, so any other tag type throws ClassCastException, while a null
        // tag is passed on unchanged.
        args.putSerializable("fecha", (Date) activity.fechaView.getTag());
        newFragment.setDateListener(activity);
        newFragment.setArguments(args);
	    newFragment.show(activity.getSupportFragmentManager(), "datePicker");
	}
	
	private final CalificarActivity activity;
}
