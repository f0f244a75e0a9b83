/*
 * Shows one student's annotations for the host's current subject, filtered by one of three types
 * picked with toggle buttons, and lets the user add, edit, share and delete them. Through
 * AlumnoEvaluacionCallback the host activity supplies the student list, the current subject and
 * the database helper. refreshList queries the annotation DAO and feeds the AnotacionAdapter,
 * which reports row actions back through onAnotacionAction. Editing takes two steps:
 * onAnotacionAction stores the annotation in a field and opens a date or text dialog, then
 * onDateSelected or onSelected writes that annotation and clears the field. The student and type
 * survive re-creation through saved state.
 */
package com.brimelio.cuaderno.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.brimelio.cuaderno.fragments.callbacks.AlumnoEvaluacionCallback;
import com.brimelio.cuaderno.fragments.dialogs.DatePickerFragment;
import com.brimelio.cuaderno.fragments.dialogs.OnDatePickedListener;
import com.brimelio.cuaderno.fragments.dialogs.TextDialogFragment;
import com.brimelio.cuaderno.fragments.dialogs.TextDialogListener;
import com.brimelio.cuaderno.lite.R;
import com.brimelio.cuaderno.modelo.alumnos.Alumno;
import com.brimelio.cuaderno.modelo.cursos.Asignatura;
import com.brimelio.cuaderno.modelo.datos.AnotacionAlumno;
import com.brimelio.cuaderno.util.FontUtil;
import com.brimelio.cuaderno.util.LogUtil;
import com.brimelio.cuaderno.util.TextFormats;
import com.brimelio.cuaderno.view.AnotacionAction;
import com.brimelio.cuaderno.view.AnotacionAdapter;
import com.brimelio.cuaderno.view.AnotacionListener;
import com.brimelio.cuaderno.view.CheckedButton;

import java.sql.SQLException;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public class AnotacionesAlumnoListaFragment extends ListFragment implements View.OnClickListener,
        OnDatePickedListener, TextDialogListener, AnotacionListener {

    /**
     * Set in onAttach and cleared in onDetach; onClick, the dialog results and refreshList skip
     * their work while it is null.
     */
    AlumnoEvaluacionCallback listener;
    private AnotacionAdapter adapter;

    /**
     * Index i is the toggle for type i, for types 0 to 2.
     */
    private CheckedButton[] typeButtons;

    /**
     * The type currently shown, 0, 1 or 2, matching the three toggles; new annotations get this
     * type.
     */
    private int tipoAnotacion;
    /**
     * Resolved from the host's list by id. It stays null if the id is not found, and then
     * refreshList and new annotations are skipped.
     */
    private Alumno alumno;
    /**
     * The annotation waiting for a dialog result; null when no edit is in progress.
     */
    private AnotacionAlumno anotacion;

    public AnotacionesAlumnoListaFragment() {
        //empty constructor
    }

    public static AnotacionesAlumnoListaFragment newInstance(int alumnoId) {
        Bundle args = new Bundle();
        args.putInt("id_alumno", alumnoId);
        AnotacionesAlumnoListaFragment f = new AnotacionesAlumnoListaFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // All three toggles and the share, new and delete buttons go to onClick, which tells them
        // apart by view id.
        View view = inflater.inflate(R.layout.fragment_alumno_anotaciones, container, false);

        typeButtons = new CheckedButton[3];
        typeButtons[0] = (CheckedButton) view.findViewById(R.id.alumno_anotacion_a);
        typeButtons[0].setOnClickListener(this);
        typeButtons[1] = (CheckedButton) view.findViewById(R.id.alumno_anotacion_b);
        typeButtons[1].setOnClickListener(this);
        typeButtons[2] = (CheckedButton) view.findViewById(R.id.alumno_anotacion_c);
        typeButtons[2].setOnClickListener(this);

        View btn = view.findViewById(R.id.enviar_anotaciones);
        btn.setOnClickListener(this);

        btn = view.findViewById(R.id.nueva_anotacion);
        btn.setOnClickListener(this);

        btn = view.findViewById(R.id.eliminar_anotaciones);
        btn.setOnClickListener(this);

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof AlumnoEvaluacionCallback) {
            listener = (AlumnoEvaluacionCallback) activity;
        } else {
            throw new IllegalStateException("Activity must implement fragment's callbacks.");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        for (CheckedButton b : typeButtons) {
            FontUtil.applyDefaultFont(b);
        }

        int alumnoId = 0;
        if (savedInstanceState != null) {
            tipoAnotacion = savedInstanceState.getInt("tipo_anotacion");
            alumnoId = savedInstanceState.getInt("id_alumno");

        } else {
            // A fresh fragment starts on type 1, the middle toggle.
            tipoAnotacion = 1;
            if (getArguments() != null) {
                alumnoId = getArguments().getInt("id_alumno");
            }
        }

        // The id is matched against the host's list. With no saved or passed id it is 0, nothing
        // matches, and refreshList then leaves the list untouched.
        List<Alumno> listado = listener.getListado();
        if (listado != null) {
            for (Alumno a : listado) {
                if (a.getId() == alumnoId) {
                    alumno = a;
                    break;
                }
            }
        }

        refreshList();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // With no student the id is left out, so a restore reads 0 and finds no student.
        if (alumno != null) {
            outState.putInt("id_alumno", alumno.getId());
        }
        outState.putInt("tipo_anotacion", tipoAnotacion);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            if (v.getId() == R.id.alumno_anotacion_a) {
                // Each toggle reloads only when it changes the type, so tapping the active one
                // does nothing.
                if (tipoAnotacion != 0) {
                    tipoAnotacion = 0;
                    refreshList();
                }
            } else if (v.getId() == R.id.alumno_anotacion_b) {
                if (tipoAnotacion != 1) {
                    tipoAnotacion = 1;
                    refreshList();
                }
            } else if (v.getId() == R.id.alumno_anotacion_c) {
                if (tipoAnotacion != 2) {
                    tipoAnotacion = 2;
                    refreshList();
                }
            } else if (v.getId() == R.id.enviar_anotaciones) {
                // Sharing needs at least one checked row; otherwise it only shows a toast.
                List<AnotacionAlumno> anotaciones = adapter == null ? null : adapter.getCheckedItems();
                if (anotaciones == null || anotaciones.isEmpty()) {
                    Toast.makeText(getActivity(), R.string.empty_selection, Toast.LENGTH_SHORT).show();
                    return;
                }

                String format = null;
                StringBuilder message = new StringBuilder();

                // format doubles as a first-item flag: it is loaded on the first pass, and later
                // passes, finding it set, prepend a newline. Two checked notes give "date1:
                // text1\ndate2: text2".
                for (AnotacionAlumno a : anotaciones) {
                    if (format == null) {
                        format = getString(R.string.formato_fecha);
                    } else {
                        message.append("\n");
                    }
                    message.append(TextFormats.formatDate(a.getFecha(), format, ""))
                            .append(": ")
                            .append(a.getTexto());
                }

                // A plain-text ACTION_SEND lets the user pick any app that accepts shared text; if
                // starting it throws, for example when no app handles it, a toast reports the
                // failure.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, message.toString());
                sendIntent.setType("text/plain");
                try {
                    startActivity(sendIntent);
                } catch (Exception e) {
                    Toast.makeText(getActivity(), R.string.informes_compartir_error, Toast.LENGTH_SHORT).show();
                }

            } else if (v.getId() == R.id.nueva_anotacion) {
                // A new annotation needs both a subject and a student. It is not saved here. It is
                // only saved in onSelected once text is entered, which gives it an id.
                if (listener.getCurrentAsignatura() != null && alumno != null) {
                    anotacion = new AnotacionAlumno();
                    anotacion.setAsignatura(new Asignatura(listener.getCurrentAsignatura().id));
                    anotacion.setAlumno(alumno);
                    anotacion.setTipo(tipoAnotacion);
                    anotacion.setFecha(new Date());

                    // The new annotation carries the shown type and the current date, and goes
                    // straight to the text dialog.
                    onAnotacionAction(anotacion, AnotacionAction.TEXT_ACTION);
                }

            } else if (v.getId() == R.id.eliminar_anotaciones) {
                // Deleting also needs a checked selection. The ids and this fragment go to the OK
                // button's listener, and cancelling leaves everything as it is.
                Collection<Integer> ids = adapter == null ? null : adapter.getCheckedIds();
                if (ids == null || ids.isEmpty()) {
                    Toast.makeText(getActivity(), R.string.empty_selection, Toast.LENGTH_SHORT).show();
                    return;
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.atencion);
                builder.setMessage(R.string.diario_dialogo_eliminar);
                builder.setPositiveButton(android.R.string.ok, new AnotacionesConfirmListener(this, ids));
                builder.setNegativeButton(android.R.string.cancel, null);
                builder.show();
            }
        }
    }

    @Override
    public final void onAnotacionAction(final AnotacionAlumno anotacion, int action) {
        // DATE_ACTION and TEXT_ACTION only open a dialog, and the write happens in the matching
        // result callback; VISTA_ACTION writes through the host at once. Other action values are
        // ignored.
        if (action == AnotacionAction.DATE_ACTION) {
            // Kept in a field because the dialog result arrives later through onDateSelected or
            // onSelected.
            this.anotacion = anotacion;

            DatePickerFragment f = new DatePickerFragment();
            Bundle args = new Bundle();
            // The picker gets the annotation's current date under "fecha" and reports back to this
            // fragment.
            args.putSerializable("fecha", anotacion.getFecha());
            f.setArguments(args);
            f.setDateListener(AnotacionesAlumnoListaFragment.this);
            f.show(getFragmentManager(), "datePicker");

        } else if (action == AnotacionAction.TEXT_ACTION) {
            this.anotacion = anotacion;

            // Multiline dialog prefilled with the current text; its result comes back to
            // onSelected.
            TextDialogFragment.newMultilineTextDialog(
                    getString(R.string.anotaciones_dialogo_anotacion),
                    anotacion.getTexto(),
                    null,
                    AnotacionesAlumnoListaFragment.this,
                    getFragmentManager());

        } else if (action == AnotacionAction.VISTA_ACTION) {
            if (listener != null) {
                listener.updateAnotacion(anotacion);
            }
        }
    }

    @Override
    public final void onDateSelected(Date date, Bundle bundle) {
        // Ignored if the fragment is detached or no edit is pending. It uses update, so only an
        // already stored row changes; a database error is logged and the list is redrawn anyway.
        if (listener != null && anotacion != null) {
            anotacion.setFecha(date);
            Dao dao = listener.getDbHelper().getAnotacionAlumnoDao();
            try {
                dao.update(anotacion);
            } catch (SQLException e) {
                LogUtil.error("AnotacionesAlumnoListaFragment", e);
            }

            // Clearing the field ends the edit, so a later result with no new pending edit is
            // ignored.
            anotacion = null;
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public final void onSelected(String text, String extra, Bundle bundle) {
        if (listener != null && anotacion != null) {
            // Checked before saving because createOrUpdate gives a new row its id. An id of 0
            // marks a new note, which needs a full reload to appear in the list; an edit only
            // needs a redraw.
            boolean refresh = anotacion.getId() == 0;
            anotacion.setTexto(text);
            Dao dao = listener.getDbHelper().getAnotacionAlumnoDao();
            try {
                dao.createOrUpdate(anotacion);
            } catch (SQLException e) {
                LogUtil.error("AnotacionesAlumnoListaFragment", e);
            }

            anotacion = null;
            if (refresh) {
                refreshList();
            } else {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Lets the host switch student; the reload is skipped if the view, listener or subject is not
     * ready.
     */
    public final void setAlumno(Alumno alumno) {
        this.alumno = alumno;
        refreshList();
    }

    // Deletes the given annotations and reloads the list.
    void deleteAnotaciones(Collection<Integer> ids) {
        Dao dao = listener.getDbHelper().getAnotacionAlumnoDao();
        try {
            // The passed collection is emptied only after a successful delete and is left as it is
            // on failure; the list is reloaded either way.
            dao.deleteIds(ids);
            ids.clear();
            Toast.makeText(getActivity(), R.string.anotaciones_eliminar_exito, Toast.LENGTH_SHORT).show();
        } catch (SQLException e) {
            Toast.makeText(getActivity(), R.string.anotaciones_eliminar_error, Toast.LENGTH_SHORT).show();
            LogUtil.error("AnotacionesAlumnoListaFragment", e);
        }
        refreshList();
    }

    final void refreshList() {
        // Does nothing until the view exists, the fragment is attached, a subject is selected and
        // a student is known.
        if (getView() != null && listener != null
                && listener.getCurrentAsignatura() != null && alumno != null) {
            List<AnotacionAlumno> list = null;

            Dao dao = listener.getDbHelper().getAnotacionAlumnoDao();
            try {
                QueryBuilder builder = dao.queryBuilder();
                // Matches rows of the current subject, this student and the shown type; orderBy
                // with false sorts by date descending, newest first.
                Where where = builder.where();
                where.eq("asignatura_id", listener.getCurrentAsignatura().id);
                where.and();
                where.eq("alumno_id", alumno.getId());
                where.and();
                where.eq("tipo", tipoAnotacion);
                builder.setWhere(where);
                builder.orderBy("fecha", false);
                list = dao.query(builder.prepare());
            } catch (Exception e) {
                LogUtil.error("AnotacionesAlumnoListaFragment", e);
            }

            // Created on the first call that passes the guard, with the date format and this
            // fragment as its action listener; later calls only replace its items.
            if (adapter == null) {
                adapter = new AnotacionAdapter(getActivity(),
                        this,
                        getString(R.string.formato_fecha),
                        list);
                setListAdapter(adapter);
            } else {
                adapter.setItems(list);
            }

            // Toggle i is checked exactly when tipoAnotacion equals i, so one toggle shows as
            // active.
            for (int i = 0; i < typeButtons.length; i++) {
                boolean checked;
                if (i == 0) {
                    checked = tipoAnotacion == 0;
                } else if (i == 1) {
                    checked = tipoAnotacion == 1;
                } else if (i == 2) {
                    checked = tipoAnotacion == 2;
                } else {
                    checked = false;
                }

                typeButtons[i].setChecked(checked);
            }
        }
    }
}
