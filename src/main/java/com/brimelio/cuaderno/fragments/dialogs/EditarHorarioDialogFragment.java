/*
 * Edits one timetable hour. onCreateDialog loads the Horario with the "idHorario" argument through
 * the host activity's database helper. It then builds a spinner of the host's subjects with the
 * current one selected, a text field and a colour bar, and gives the OK button an
 * EditarHorarioClickListener holding this fragment. guardar writes the subject, text and colour
 * back with an update and tells the listener. The colour is kept in a field so the palette picker
 * opened from the bar and guardar see the same value. host and the views are set in
 * onCreateDialog, which must run before guardar.
 */
package com.brimelio.cuaderno.fragments.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.brimelio.cuaderno.database.DatabaseHelper;
import com.brimelio.cuaderno.database.SubjectSnapshot;
import com.brimelio.cuaderno.fragments.callbacks.HorarioCallback;
import com.brimelio.cuaderno.lite.R;
import com.brimelio.cuaderno.modelo.cursos.Asignatura;
import com.brimelio.cuaderno.modelo.cursos.Horario;
import com.brimelio.cuaderno.util.DialogHelper;
import com.brimelio.cuaderno.util.LogUtil;
import com.brimelio.cuaderno.view.AdaptadorColores;
import com.brimelio.cuaderno.view.SpinnerAdapter;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Diálogo para asociar una hora del horario a una asignatura, un texto y un color (el color se usa
 * cuando la hora no tiene asignatura).
 */
public class EditarHorarioDialogFragment extends DialogFragment {

    private EditarHorarioDialogListener listener;
    private HorarioCallback host;
    private Horario horario;
    private Spinner asignaturas;
    private EditText texto;
    private View colorView;
    private int color;

    public static EditarHorarioDialogFragment newInstance(final int horarioId) {
        final Bundle args = new Bundle();
        args.putInt("idHorario", horarioId);
        final EditarHorarioDialogFragment dialog = new EditarHorarioDialogFragment();
        dialog.setArguments(args);
        return dialog;
    }

    public void setListener(final EditarHorarioDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        // The activity must implement HorarioCallback, or the cast fails. host is kept for
        // guardar.
        host = (HorarioCallback) getActivity();
        try {
            horario = (Horario) host.getDbHelper().getHorarioDao().queryForId(getArguments().getInt("idHorario"));
        } catch (SQLException e) {
            LogUtil.error("EditarHorarioDialogFragment", e);
        }
        // A missing row or a failed query leaves horario null; a fresh Horario keeps the getters
        // below from being called on null.
        if (horario == null) {
            horario = new Horario();
        }
        // Entry 0 is "no subject" (id 0); the others carry the subject id.
        final List lista = host.getAsignaturas();
        // A null subject list is treated as empty, leaving only the no-subject entry.
        final int total = lista == null ? 0 : lista.size();
        final String[] nombres = new String[total + 1];
        final int[] ids = new int[total + 1];
        nombres[0] = getString(R.string.horario_dialogo_sin_asignatura);
        int seleccion = 0;
        for (int i = 0; i < total; i++) {
            final SubjectSnapshot asignatura = (SubjectSnapshot) lista.get(i);
            nombres[i + 1] = getString(R.string.titulo_asignatura, asignatura.level, asignatura.group, asignatura.subject);
            ids[i + 1] = asignatura.subjectId;
            // Matches the hour's current subject by id. No match or no subject leaves entry 0
            // selected; for example, subject id 7 at list index 2 selects entry 3.
            if (horario.getCurso() != null && horario.getCurso().getId() == asignatura.subjectId) {
                seleccion = i + 1;
            }
        }
        final LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        asignaturas = new Spinner(getActivity());
        final SpinnerAdapter adapter = new SpinnerAdapter(getActivity(), nombres, ids);
        adapter.setDropDownResource(R.layout.spinner_dropdown_item);
        asignaturas.setAdapter(adapter);
        asignaturas.setSelection(seleccion);
        layout.addView(asignaturas);
        texto = new EditText(getActivity());
        texto.setHint(R.string.horario_dialogo_texto);
        texto.setText(horario.getTexto());
        layout.addView(texto);
        // The working colour starts from the stored one and changes only through elegirColor until
        // guardar saves it.
        color = horario.getColor();
        colorView = new View(getActivity());
        colorView.setBackgroundColor(color);
        colorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                elegirColor();
            }
        });
        // A bar of the chosen colour, 48dp high, across the dialog.
        layout.addView(colorView, LinearLayout.LayoutParams.MATCH_PARENT, (int) (48 * getResources().getDisplayMetrics().density));
        final AlertDialog.Builder builder = DialogHelper.createBuilder(getActivity());
        builder.setTitle(R.string.horario_dialogo_editar);
        builder.setView(layout);
        builder.setPositiveButton(android.R.string.ok, new EditarHorarioClickListener(this));
        builder.setNegativeButton(android.R.string.cancel, null);
        return builder.create();
    }

    /** Shows the fixed palette of DatabaseHelper.defaultColors and keeps the chosen one. */
    private void elegirColor() {
        final List<ColorItem> colores = new ArrayList<ColorItem>();
        // Each palette entry wraps one colour, so the clicked index maps straight back to it.
        for (final int c : DatabaseHelper.defaultColors) {
            colores.add(new ColorItem(c));
        }
        final AlertDialog.Builder builder = DialogHelper.createBuilder(getActivity());
        builder.setTitle(R.string.alumno_detalle_color_dialog_title);
        builder.setAdapter(new AdaptadorColores(getActivity(), colores), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                // Updating both the field and the bar keeps the preview in step with what guardar
                // will save.
                color = colores.get(which).getColor();
                colorView.setBackgroundColor(color);
            }
        });
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.show();
    }

    /** Stores the subject, text and colour of the hour and tells the listener. */
    void guardar() {
        // Entry 0 reports id 0, which becomes no subject; any other id is stored as a new
        // Asignatura holding just that id.
        final int asignaturaId = (int) asignaturas.getSelectedItemId();
        horario.setCurso(asignaturaId == 0 ? null : new Asignatura(asignaturaId));
        horario.setTexto(texto.getText().toString());
        horario.setColor(color);
        try {
            // A failed update is only logged; the listener below is told either way.
            host.getDbHelper().getHorarioDao().update(horario);
        } catch (SQLException e) {
            LogUtil.error("EditarHorarioDialogFragment", e);
        }
        if (listener != null) {
            listener.onAccept();
        }
    }
}
