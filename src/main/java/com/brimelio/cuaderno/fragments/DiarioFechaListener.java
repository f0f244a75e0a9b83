/*
 * Handles a two-way date choice for the journal list. Item 0 reports no date straight to the
 * fragment, and any other item opens a date picker that calls the fragment back. Both paths carry
 * the same bundle with the starting date, dialog title and type, so the callback can tell which
 * date was being chosen.
 */
package com.brimelio.cuaderno.fragments;

import android.content.DialogInterface;
import android.os.Bundle;

import com.brimelio.cuaderno.fragments.dialogs.DatePickerFragment;
import com.brimelio.cuaderno.lite.R;

import java.util.Date;

final class DiarioFechaListener implements DialogInterface.OnClickListener {

    final DiarioListaFragment fragment;
    final Date fecha;
    final int tipo;

    DiarioFechaListener(DiarioListaFragment fragment, Date fecha, int tipo) {
        this.fragment = fragment;
        this.fecha = fecha;
        this.tipo = tipo;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Bundle argumentos = new Bundle();
        argumentos.putSerializable("fecha", fecha);
        argumentos.putInt("titulo", R.string.dialog_date_title);
        argumentos.putInt("tipo", tipo);
        // A null date view marks the "no date" choice to onDateSelected.
        if (which == 0) {
            fragment.onDateSelected(null, argumentos);
        } else {
            DatePickerFragment dateDialog = new DatePickerFragment();
            dateDialog.setDateListener(fragment);
            dateDialog.setArguments(argumentos);
            dateDialog.show(fragment.getActivity().getSupportFragmentManager(), "datePicker");
        }
    }
}
