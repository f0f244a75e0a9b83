/*
 * Shows a date dialog seeded from the "fecha" argument, or from the current date, and reports the
 * picked day at midnight to the listener set by setDateListener, passing the arguments back so the
 * caller can tell requests apart. finDelDia gives the matching end of a day, so a range runs from
 * the midnight of its first day to the last millisecond of its last.
 */
package com.brimelio.cuaderno.fragments.dialogs;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Date;

/**
 * Selector de fecha. Argumentos: "fecha" (Date inicial, hoy si falta) y "titulo" (recurso de texto);
 * la fecha elegida es el comienzo de ese día.
 */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    private OnDatePickedListener listener;

    public void setDateListener(final OnDatePickedListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final Calendar calendar = seed();
        final DatePickerDialog dialog = new DatePickerDialog(getActivity(), this, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        if (getArguments() != null && getArguments().getInt("titulo") != 0) {
            dialog.setTitle(getArguments().getInt("titulo"));
        }
        return dialog;
    }

    @Override
    public void onDateSet(final DatePicker view, final int year, final int month, final int day) {
        final Calendar calendar = Calendar.getInstance();
        // Clearing drops the current time of day, so the picked date is midnight local time with
        // zero milliseconds.
        calendar.clear();
        calendar.set(year, month, day);
        if (listener != null) {
            // With no arguments an empty Bundle is passed, so the listener never receives null.
            listener.onDateSelected(calendar.getTime(), getArguments() == null ? new Bundle() : getArguments());
        }
    }

    /** El último instante del día de la fecha (null si no hay fecha): el final de un intervalo de días. */
    public static Date finDelDia(final Date fecha) {
        if (fecha == null) {
            return null;
        }
        final Calendar dia = Calendar.getInstance();
        dia.setTime(fecha);
        final Calendar fin = Calendar.getInstance();
        fin.clear();
        // Adding one to the day is normalised by the lenient Calendar, so the last day of a month
        // rolls over to day 1 of the next month at 00:00; one millisecond back gives 23:59:59.999
        // of the given day.
        fin.set(dia.get(Calendar.YEAR), dia.get(Calendar.MONTH), dia.get(Calendar.DAY_OF_MONTH) + 1);
        fin.add(Calendar.MILLISECOND, -1);
        return fin.getTime();
    }

    private Calendar seed() {
        final Calendar calendar = Calendar.getInstance();
        final Date fecha = getArguments() == null ? null : (Date) getArguments().getSerializable("fecha");
        if (fecha != null) {
            calendar.setTime(fecha);
        }
        return calendar;
    }
}
