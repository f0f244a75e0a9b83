/*
 * Asks for a day's number of hours, prefilled with the "limite" argument, and optionally a day to
 * copy from, then reports both to a listener on OK. newInstance packs the day, the per-day hour
 * counts and the prefill into the arguments that onCreateDialog reads. The listener is set
 * separately with setListener and is called only from the positive button.
 */
package com.brimelio.cuaderno.fragments.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.brimelio.cuaderno.HorarioActivity;
import com.brimelio.cuaderno.lite.R;
import com.brimelio.cuaderno.util.DialogHelper;
import com.brimelio.cuaderno.view.SpinnerAdapter;

/**
 * Diálogo para indicar el número de horas de un día y, si se quiere, el día del que copiarlas.
 */
public class EditarHorarioDiaDialogFragment extends DialogFragment {

    private OnHorarioDiaSetListener listener;

    /**
     * horasPorDia is indexed by day 0 to 6, so when given it needs at least seven entries.
     */
    public static EditarHorarioDiaDialogFragment newInstance(final int dia, final int[] horasPorDia, final int limite) {
        final Bundle args = new Bundle();
        args.putInt("dia", dia);
        args.putIntArray("horasPorDia", horasPorDia);
        args.putInt("limite", limite);
        final EditarHorarioDiaDialogFragment dialog = new EditarHorarioDiaDialogFragment();
        dialog.setArguments(args);
        return dialog;
    }

    public void setListener(final OnHorarioDiaSetListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final Bundle args = getArguments();
        final int[] horasPorDia = args.getIntArray("horasPorDia");
        final LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText horas = new EditText(getActivity());
        horas.setInputType(InputType.TYPE_CLASS_NUMBER);
        horas.setHint(R.string.horario_dialogo_numero_horas);
        // The field starts with limite as its text, so pressing OK without editing reports that
        // number.
        horas.setText(Integer.toString(args.getInt("limite")));
        layout.addView(horas);
        // Entry 0 keeps this day's hours; entry d + 1 copies day d (its hour count in brackets).
        final String[] dias = new String[8];
        dias[0] = getString(R.string.horario_dialogo_no_copiar);
        for (int d = 0; d < 7; d++) {
            // Each entry names the day through HorarioActivity.getDayNameResId and shows its
            // current hour count, or 0 when no counts were passed.
            dias[d + 1] = getString(R.string.horario_dialogo_copiar_dia, getString(HorarioActivity.getDayNameResId(d)),
                    horasPorDia == null ? 0 : horasPorDia[d]);
        }
        final Spinner copiar = new Spinner(getActivity());
        final SpinnerAdapter adapter = new SpinnerAdapter(getActivity(), R.layout.spinner_item, dias);
        adapter.setDropDownResource(R.layout.spinner_dropdown_item);
        copiar.setAdapter(adapter);
        layout.addView(copiar);
        final AlertDialog.Builder builder = DialogHelper.createBuilder(getActivity());
        // The title names the day being edited, taken from the "dia" argument.
        builder.setTitle(HorarioActivity.getDayNameResId(args.getInt("dia")));
        builder.setView(layout);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                // An empty number of hours changes nothing.
                if (listener != null && horas.getText().length() > 0) {
                    // Subtracting one turns the spinner position into a day index: position 0
                    // gives -1, meaning no copy, and position 3 gives day 2.
                    listener.onHorasChanged(Integer.parseInt(horas.getText().toString()),
                            copiar.getSelectedItemPosition() - 1);
                }
            }
        });
        // Cancel has no listener, so dismissing the dialog calls nothing.
        builder.setNegativeButton(android.R.string.cancel, null);
        return builder.create();
    }
}
