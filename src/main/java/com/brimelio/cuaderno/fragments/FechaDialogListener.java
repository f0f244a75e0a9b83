/*
 * Handles a date-option dialog for attendance. Item 0 reports no date with the given arguments,
 * and other items open a date picker seeded with fecha. The picker path writes fecha and a
 * tipoFecha of 0 into the shared args bundle, so those keys stay in it for any later use of the
 * same bundle.
 */
package com.brimelio.cuaderno.fragments;

import android.content.DialogInterface;
import android.os.Bundle;

import com.brimelio.cuaderno.fragments.dialogs.DatePickerFragment;

import java.util.Date;

final class FechaDialogListener implements DialogInterface.OnClickListener {

    final AsistenciaAlumnoFragment fragment;
    final Bundle args;
    final Date fecha;

    FechaDialogListener(AsistenciaAlumnoFragment fragment, Bundle args, Date fecha) {
        this.fragment = fragment;
        this.args = args;
        this.fecha = fecha;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (which == 0) {
            // The null view tells onDateSelected that no date was picked; args reaches it without
            // the fecha and tipoFecha keys unless the picker path ran earlier.
            fragment.onDateSelected(null, args);
        } else {
            DatePickerFragment dateDialog = new DatePickerFragment();
            args.putSerializable("fecha", fecha);
            args.putInt("tipoFecha", 0);
            dateDialog.setDateListener(fragment);
            dateDialog.setArguments(args);
            dateDialog.show(fragment.getActivity().getSupportFragmentManager(), "datePicker");
        }
    }
}
