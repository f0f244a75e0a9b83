/*
 * Shows the grades one student has under one criterion, with a header for the criterion and the
 * student and a footer with group statistics. It also lets the user add, edit, delete or send an
 * alert about a grade. The host activity, reached through the EvaluacionDetalleCallback set in
 * onAttach, supplies the database helper, the student list, the current subject, the evaluation
 * and the equivalence table. onActivityCreated or setAlumnoCriterio fixes alumno, criterio and
 * posicionAlumno, then actualizarVista fills the header and calls cargarNotas, which queries the
 * grades and rebuilds the header text, statistics and adapter. Date and text dialogs report back
 * to onDateSelected and onSelected, with notaEditada carrying the edited note between opening a
 * dialog and getting its result.
 */
package com.brimelio.cuaderno.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.j256.ormlite.dao.Dao;
import com.brimelio.cuaderno.database.DatabaseHelper;
import com.brimelio.cuaderno.database.DbQueries;
import com.brimelio.cuaderno.database.GradeCalculator;
import com.brimelio.cuaderno.database.SubjectSnapshot;
import com.brimelio.cuaderno.fragments.callbacks.EvaluacionDetalleCallback;
import com.brimelio.cuaderno.fragments.dialogs.DatePickerFragment;
import com.brimelio.cuaderno.fragments.dialogs.OnDatePickedListener;
import com.brimelio.cuaderno.fragments.dialogs.TextDialogFragment;
import com.brimelio.cuaderno.fragments.dialogs.TextDialogListener;
import com.brimelio.cuaderno.lite.R;
import com.brimelio.cuaderno.modelo.INota;
import com.brimelio.cuaderno.modelo.alumnos.Alumno;
import com.brimelio.cuaderno.modelo.cursos.Asignatura;
import com.brimelio.cuaderno.modelo.cursos.Criterio;
import com.brimelio.cuaderno.modelo.cursos.Evaluacion;
import com.brimelio.cuaderno.modelo.datos.Nota;
import com.brimelio.cuaderno.modelo.datos.NotaTarea;
import com.brimelio.cuaderno.util.DialogHelper;
import com.brimelio.cuaderno.util.EquivalenciaTable;
import com.brimelio.cuaderno.util.FontUtil;
import com.brimelio.cuaderno.util.LogUtil;
import com.brimelio.cuaderno.util.OpcionesContacto;
import com.brimelio.cuaderno.util.TextFormats;
import com.brimelio.cuaderno.view.NotaAction;
import com.brimelio.cuaderno.view.GraficoBarrasView;
import com.brimelio.cuaderno.view.NotaAdapter;
import com.brimelio.cuaderno.view.NotaListener;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class NotasAlumnoListaFragment extends ListFragment implements View.OnClickListener,
        OnDatePickedListener, TextDialogListener, NotaListener {

    /**
     * Keys shared by the arguments bundle from newInstance and the saved-state bundle, so
     * onActivityCreated can read either one with the same name.
     */
    private static final String ID_ALUMNO = "id_alumno";
    private static final String ID_CRITERIO = "idCriterio";

    /**
     * Student whose grades are shown; null until it is found in the host's list, and
     * actualizarVista, eliminarNotas and both dialog results skip loading while it is null.
     */
    Alumno alumno;
    private Criterio criterio;
    /**
     * Index of alumno in callbacks.getListado(); when the student is not found the search loop
     * counts every item, so it ends equal to the list size and both navigation checks in onClick
     * reject it.
     */
    private int posicionAlumno;

    private TextView nombreAlumno;
    private ImageView fotoAlumno;
    private View botonAnterior, botonSiguiente;
    private View colorIzquierdo, colorDerecho;
    private TextView tituloCriterio, datosCriterio, notaMedia, minMax, aprobados, suspensos, notaCorte;
    private TextView media;
    private GraficoBarrasView graficoBarras;
    private NotaAdapter adaptador;

    /**
     * Set in onAttach and cleared in onDetach; onClick and onDateSelected return early when it is
     * null, while the other methods assume it is set.
     */
    EvaluacionDetalleCallback callbacks;

    // Elimina las notas seleccionadas y recarga la lista
    static void eliminarNotas(NotasAlumnoListaFragment fragment, Set<Integer> ids) {
        Dao dao = fragment.callbacks.getDbHelper().getNotaDao();
        try {
            // Deletion, reload and setModificado share one try, so an SQLException skips the
            // reload and leaves the modified flag unchanged, showing only the error toast.
            dao.deleteIds(ids);
            if (fragment.alumno != null) {
                fragment.cargarNotas();
            }
            fragment.callbacks.setModificado(true);
            Toast.makeText(fragment.getActivity(), R.string.notas_eliminadas_exito, Toast.LENGTH_SHORT)
                    .show();
        } catch (SQLException e) {
            Toast.makeText(fragment.getActivity(), R.string.notas_eliminadas_error, Toast.LENGTH_SHORT)
                    .show();
            LogUtil.error("NotasAlumnoListaFragment", e);
        }
    }

    /**
     * Both ids go into the arguments so onActivityCreated can still resolve them when the system
     * recreates the fragment.
     */
    public static NotasAlumnoListaFragment newInstance(int idAlumno, int idCriterio) {
        Bundle arguments = new Bundle();
        arguments.putInt(ID_ALUMNO, idAlumno);
        arguments.putInt(ID_CRITERIO, idCriterio);
        NotasAlumnoListaFragment fragment = new NotasAlumnoListaFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The fragment cannot work without the host's database helper and lists, so a host that
        // does not implement the callbacks fails at attach time.
        if (activity instanceof EvaluacionDetalleCallback) {
            callbacks = (EvaluacionDetalleCallback) activity;
        } else {
            throw new IllegalStateException("Activity must implement fragment's callbacks.");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so clicks and date results that arrive after detaching return early instead of
        // using the old activity.
        callbacks = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        View view = inflater.inflate(R.layout.fragment_lista_notas, container, false);

        ListView listView = (ListView) view.findViewById(android.R.id.list);
        // Cabecera
        View header = inflater.inflate(R.layout.fragment_lista_notas_header, listView, false);
        tituloCriterio = (TextView) header.findViewById(R.id.titulo);
        datosCriterio = (TextView) header.findViewById(R.id.datos);
        notaMedia = (TextView) header.findViewById(R.id.nota);
        notaCorte = (TextView) header.findViewById(R.id.nota_corte);
        // Name, photo, colour strips and the previous/next buttons are wired only when the host is
        // not in isActivo mode; otherwise these fields stay null, and actualizarVista checks the
        // same condition before touching them.
        if (callbacks != null && !callbacks.isActivo()) {
            nombreAlumno = (TextView) header.findViewById(R.id.alumno_nombre);
            nombreAlumno.setOnClickListener(this);
            fotoAlumno = (ImageView) header.findViewById(R.id.alumno_foto);
            colorIzquierdo = header.findViewById(R.id.alumno_color_izq);
            colorDerecho = header.findViewById(R.id.alumno_color_der);
            botonAnterior = header.findViewById(R.id.alumno_anterior_boton);
            botonAnterior.setOnClickListener(this);
            botonSiguiente = header.findViewById(R.id.alumno_siguiente_boton);
            botonSiguiente.setOnClickListener(this);
        }
        // Header and footer are added here, before cargarNotas sets the list adapter, which older
        // ListView versions require.
        listView.addHeaderView(header);

        // Botones

        view.findViewById(R.id.enviar_alerta).setOnClickListener(this);
        view.findViewById(R.id.nueva_nota).setOnClickListener(this);
        view.findViewById(R.id.eliminar_notas).setOnClickListener(this);

        // Resumen y datos estadísticos
        View footer = inflater.inflate(R.layout.estadisticas, listView, false);
        FontUtil.applyDefaultFont((TextView) footer.findViewById(R.id.titulo_estadistica));
        media = (TextView) footer.findViewById(R.id.media);
        minMax = (TextView) footer.findViewById(R.id.min_max);
        aprobados = (TextView) footer.findViewById(R.id.aprobados);
        suspensos = (TextView) footer.findViewById(R.id.suspensos);
        graficoBarras = (GraficoBarrasView) footer.findViewById(R.id.grafico);
        // The footer is added as not selectable, so taps on the statistics do not act as list item
        // clicks.
        listView.addFooterView(footer, null, false);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        FontUtil.applyDefaultFont(tituloCriterio);
        FontUtil.applyDefaultFont(datosCriterio);
        FontUtil.applyDefaultFont(notaMedia);
        FontUtil.applyDefaultFont(notaCorte);

        // The student id comes first from an alumno already set through setAlumnoCriterio, then
        // from saved state, then from the arguments.
        int idAlumno = alumno != null ? alumno.getId() :
                savedInstanceState != null ? savedInstanceState.getInt(ID_ALUMNO) :
                        getArguments().getInt(ID_ALUMNO);

        // The criterion is read from the database only when setAlumnoCriterio has not supplied
        // one; an SQLException leaves it null, and actualizarVista then skips cargarNotas.
        if (criterio == null) {
            int idCriterio = savedInstanceState != null ? savedInstanceState
                    .getInt(ID_CRITERIO) : getArguments().getInt(ID_CRITERIO);
            try {
                criterio = callbacks.getDbHelper().getCriterioDao().queryForId(idCriterio);
            } catch (SQLException e) {
                LogUtil.error("NotasAlumnoListaFragment", e);
            }
        }

        List<Alumno> alumnos = callbacks.getListado();

        // Linear search by id; with list ids [4, 7, 9] and idAlumno 7 it stops with posicionAlumno
        // 1, and with idAlumno 5 it ends at 3 and alumno keeps its previous value.
        posicionAlumno = 0;
        if (alumnos != null) {
            for (Alumno item : alumnos) {
                if (item.getId() == idAlumno) {
                    alumno = item;
                    break;
                }
                posicionAlumno++;
            }
        }

        actualizarVista();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the current ids, which can differ from the arguments after setAlumnoCriterio, so a
        // recreated fragment reopens on the same student and criterion.
        if (alumno != null) {
            outState.putInt(ID_ALUMNO, alumno.getId());
        }
        if (criterio != null) {
            outState.putInt(ID_CRITERIO, criterio.getId());
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View view) {
        if (callbacks == null) {
            return;
        }

        if (view.getId() == R.id.enviar_alerta) {
            // Botón de envío de alerta
            TreeSet<Integer> ids = adaptador != null ? adaptador.getSeleccionadas() : null;

            // An alert is built for exactly one grade, so an empty selection and a selection of
            // two or more are both rejected with different messages.
            if (ids == null || ids.isEmpty()) {
                Toast.makeText(getActivity(), R.string.empty_selection, Toast.LENGTH_SHORT).show();
                return;
            } else if (ids.size() > 1) {
                Toast.makeText(getActivity(), R.string.asistencia_alerta_muchos, Toast.LENGTH_SHORT)
                        .show();
                return;
            }

            // Buscamos el contacto y enviamos la alerta
            DatabaseHelper dbHelper = callbacks.getDbHelper();
            try {
                int id = ids.first();
                // The selected id is looked up in the table that matches the criterion kind: plain
                // notes, or task notes when the criterion has a task.
                INota nota = criterio.getTarea() == null ? dbHelper.getNotaDao().queryForId(id) :
                        dbHelper.getNotaTareaDao().queryForId(id);
                if (nota == null) {
                    Toast.makeText(getActivity(), R.string.empty_selection, Toast.LENGTH_SHORT)
                            .show();
                } else if (alumno != null) {
                    if (alumno.getContacto() != null) {
                        // Reloads the contact's fields from the database before OpcionesContacto
                        // builds the list of contact options from the student.
                        dbHelper.getContactoDao().refresh(alumno.getContacto());
                    }
                    final OpcionesContacto opcionesContacto = new OpcionesContacto(getActivity(),
                            alumno);
                    AlertDialog.Builder builder = DialogHelper.createBuilder(getActivity());
                    // The chosen option is handled by NotaDialogListener, which receives this
                    // fragment, the contact options and the found note.
                    builder.setItems(opcionesContacto.getOpciones(),
                            new NotaDialogListener(this, opcionesContacto, nota));
                    builder.show();
                }
            } catch (Exception e) {
                // Any exception during the lookup or while building the dialog is logged and
                // reported with the same alert error toast.
                LogUtil.error("NotasAlumnoListaFragment", e);
                Toast.makeText(getActivity(), R.string.asistencia_alerta_error, Toast.LENGTH_SHORT)
                        .show();
            }
        } else if (view.getId() == R.id.nueva_nota) {
            // Nueva nota
            if (criterio != null) {
                // Grades linked to a task are read-only here, so creating one is refused with a
                // message.
                if (criterio.getTarea() != null) {
                    Toast.makeText(getActivity(), R.string.notas_nota_vinculada_matriz,
                            Toast.LENGTH_SHORT).show();
                } else {
                    // Mostramos el diálogo de selección de fecha
                    DatePickerFragment datePickerFragment = new DatePickerFragment();
                    Bundle args = new Bundle();
                    // tipoFecha 1 tells onDateSelected to create a new note with the picked
                    // date instead of editing notaEditada.
                    args.putSerializable("fecha", new Date());
                    args.putInt("titulo", R.string.dialog_date_title);
                    args.putInt("tipoFecha", 1);
                    datePickerFragment.setDateListener(this);
                    datePickerFragment.setArguments(args);
                    datePickerFragment.show(getActivity().getSupportFragmentManager(), "datePicker");
                }
            }
        } else if (view.getId() == R.id.eliminar_notas) {
            // Eliminación de las notas seleccionadas
            if (criterio != null) {
                if (criterio.getTarea() != null) {
                    Toast.makeText(getActivity(), R.string.notas_nota_vinculada_matriz,
                            Toast.LENGTH_SHORT).show();
                } else {
                    Set<Integer> seleccionadas = adaptador != null ? adaptador.getSeleccionadas() : null;
                    // Nothing is deleted directly; the confirmation dialog's OK button hands the
                    // selected ids to NotasDeleteListener.
                    if (seleccionadas == null || seleccionadas.isEmpty()) {
                        Toast.makeText(getActivity(), R.string.empty_selection, Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle(R.string.atencion);
                        // The count is passed twice: once to choose the plural form and once as
                        // the format argument shown in the message.
                        builder.setMessage(getResources().getQuantityString(
                                R.plurals.mensaje_eliminar_notas, seleccionadas.size(),
                                seleccionadas.size()));
                        builder.setPositiveButton(android.R.string.ok,
                                new NotasDeleteListener(this, seleccionadas));
                        builder.setNegativeButton(android.R.string.cancel, null);
                        builder.show();
                    }
                }
            }
        } else if (view.getId() == R.id.alumno_anterior_boton) {
            // Botón alumno anterior
            if (posicionAlumno > 0 && posicionAlumno < callbacks.getListado().size()) {
                posicionAlumno--;
                alumno = callbacks.getListado().get(posicionAlumno);
                callbacks.showNotas(alumno.getId(), criterio.getId());
            }
        } else if (view.getId() == R.id.alumno_siguiente_boton) {
            // Botón alumno siguiente
            if (posicionAlumno < callbacks.getListado().size() - 1 && posicionAlumno >= 0) {
                posicionAlumno++;
                alumno = callbacks.getListado().get(posicionAlumno);
                callbacks.showNotas(alumno.getId(), criterio.getId());
            }
        } else if (view.getId() == R.id.alumno_nombre) {
            // Tapping the student's name asks the host to open that student's record.
            if (alumno != null) {
                callbacks.openAlumno(alumno.getId());
            }
        }
    }

    /**
     * Note being edited between opening a dialog and receiving its result; creating a note and
     * onSelected clear it after use, while a date edit leaves it set.
     */
    private Nota notaEditada;

    @Override
    public final void onNotaAction(INota item, int action) {
        // Task-linked grades cannot be edited here, whichever action was requested.
        if (item instanceof NotaTarea) {
            Toast.makeText(getActivity(), R.string.notas_nota_vinculada_matriz,
                    Toast.LENGTH_LONG).show();
        } else if (item instanceof Nota) {
            if (action == NotaAction.FECHA) {
                notaEditada = (Nota) item;
                // Mostramos el diálogo de selección de fecha
                DatePickerFragment datePickerFragment = new DatePickerFragment();
                Bundle args = new Bundle();
                args.putSerializable("fecha", new Date());
                args.putInt("titulo", R.string.dialog_date_title);
                // tipoFecha 0 tells onDateSelected to change the date of notaEditada; the picker
                // opens on today's date, not on the note's current date.
                args.putInt("tipoFecha", 0);
                datePickerFragment.setDateListener(this);
                datePickerFragment.setArguments(args);
                datePickerFragment.show(getActivity().getSupportFragmentManager(), "datePicker");
            } else if (action == NotaAction.NOTA) {
                notaEditada = (Nota) item;
                Bundle bundle = new Bundle();
                // campo 0 marks a grade edit, and the current grade is shown through
                // Double.toString, so 7.5 appears as "7.5".
                bundle.putInt("campo", 0);
                TextDialogFragment.newCapitalizedTextDialog(getString(R.string.notas_dialogo_nota),
                        Double.toString(item.getNota()), bundle, this, getFragmentManager());
            } else if (action == NotaAction.ANOTACION) {
                notaEditada = (Nota) item;
                Bundle bundle = new Bundle();
                // campo 1 marks an annotation edit, handled by the second branch of onSelected.
                bundle.putInt("campo", 1);
                TextDialogFragment.newTextDialog(getString(R.string.notas_dialogo_nota),
                        item.getAnotacion(), bundle, this, getFragmentManager());
            }
        }
    }

    @Override
    public final void onDateSelected(Date date, Bundle args) {
        if (callbacks == null) {
            return;
        }

        // A bundle without tipoFecha reads as 0 and is treated as a date edit.
        int tipoFecha = args.getInt("tipoFecha", 0);

        if (tipoFecha == 0) {
            // Actualizar fecha de la nota seleccionada
            if (notaEditada != null) {
                notaEditada.setFecha(date);
                // A date change saves without setting the modified flag and only refreshes the
                // rows, since the set of notes is unchanged.
                guardarNota(false);
                adaptador.notifyDataSetChanged();
            }
        } else {
            // Crear una nueva nota
            Evaluacion evaluacion = callbacks.getEvaluacion();
            // A new note is created only for a criterion without a task and with a subject,
            // student and evaluation available; otherwise the picked date is silently ignored.
            if (criterio.getTarea() == null && callbacks.getCurrentAsignatura() != null &&
                    alumno != null && evaluacion != null) {
                // Rellenamos los datos de la nota
                notaEditada = new Nota();
                notaEditada.setFecha(date);
                notaEditada.setAlumno(alumno);
                // The subject is referenced by a new Asignatura built from the snapshot's
                // subjectId alone.
                notaEditada.setAsignatura(new Asignatura(callbacks.getCurrentAsignatura().subjectId));
                notaEditada.setEvaluacion(evaluacion);
                notaEditada.setCriterio(criterio);
                // Guardamos
                guardarNota(true);
                // Recargamos las notas
                cargarNotas();
                // Cleared so a later dialog result cannot reuse the note just created.
                notaEditada = null;
                Toast.makeText(getActivity(), R.string.nota_guardada, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public final void onSelected(String texto, String texto2, Bundle args) {
        // If the student or criterion is gone, any pending edit is dropped without saving.
        if (alumno == null || criterio == null) {
            notaEditada = null;
            return;
        }

        if (args.getInt("campo") == 0) {
            if (notaEditada != null) {
                try {
                    // Parsing follows Double.parseDouble, so "7.5" gives 7.5 while "7,5" throws;
                    // that is logged and the edit is dropped unsaved.
                    notaEditada.setNota(Double.parseDouble(texto));
                } catch (NumberFormatException e) {
                    LogUtil.error("NotasAlumnoListaFragment", e);
                    notaEditada = null;
                    return;
                }
                // A grade change sets the modified flag and reloads, because the average,
                // statistics and pass colouring depend on it.
                guardarNota(true);
                cargarNotas();
            }
        } else if (args.getInt("campo") == 1) {
            if (notaEditada != null) {
                // An empty text clears the annotation to null instead of storing an empty string.
                if (TextUtils.isEmpty(texto)) {
                    notaEditada.setAnotacion(null);
                } else {
                    notaEditada.setAnotacion(texto);
                }
                guardarNota(false);
                adaptador.notifyDataSetChanged();
            }
        }
        notaEditada = null;
    }

    /**
     * Lets the host switch student and criterion; the position is recomputed by id, but the given
     * alumno is kept even when it is not in the list, leaving posicionAlumno equal to the list
     * size. Requires callbacks to be set.
     */
    public final void setAlumnoCriterio(Alumno alumno, Criterio criterio) {
        this.alumno = alumno;
        List<Alumno> alumnos = callbacks.getListado();

        posicionAlumno = 0;
        if (alumnos != null && alumno != null) {
            for (Alumno item : alumnos) {
                if (item.getId() == alumno.getId()) {
                    break;
                }
                posicionAlumno++;
            }
        }

        this.criterio = criterio;
        actualizarVista();
    }

    private void actualizarVista() {
        // Does nothing before the view exists or while no student is known; onActivityCreated
        // calls it again once the view is ready.
        if (getView() == null || alumno == null) {
            return;
        }

        if (!this.callbacks.isActivo()) {
            // Without a list, size is 0 and both buttons are disabled; with 3 students and
            // position 0, previous is disabled and next is enabled.
            final int size = this.callbacks.getListado() == null ? 0 :
                    this.callbacks.getListado().size();
            botonAnterior.setEnabled(posicionAlumno > 0);
            botonSiguiente.setEnabled(posicionAlumno < size - 1);
            TextFormats.setStudentName(nombreAlumno, alumno);
            TextFormats.loadStudentPhoto(getActivity(), fotoAlumno, alumno);

            // Missing student colours fall back to transparent strips through the default given to
            // colorOf.
            int color1 = TextFormats.colorOf(alumno.getColor1(), Color.TRANSPARENT);
            int color2 = TextFormats.colorOf(alumno.getColor2(), Color.TRANSPARENT);

            colorIzquierdo.setBackgroundColor(color1);
            colorDerecho.setBackgroundColor(color2);
        }

        if (criterio != null) {
            cargarNotas();
        }
    }

    /**
     * Rebuilds everything that depends on the current student and criterion; it assumes callbacks,
     * criterio and alumno are all non-null.
     */
    final void cargarNotas() {
        DatabaseHelper dbHelper = callbacks.getDbHelper();
        List<INota> datos = null;
        Double nota = null;
        // Without a current subject, base stays 0 and the data and average stay null, so the
        // header shows "-" and the adapter gets null.
        int base = 0;

        SubjectSnapshot asignatura = callbacks.getCurrentAsignatura();
        if (asignatura != null) {
            try {
                // Plain criteria average the student's own notes, while task criteria average the
                // task notes for this subject, task and student.
                if (criterio.getTarea() == null) {
                    datos = DbQueries.findNotasByCriterioAlumno(dbHelper.getNotaDao(), criterio.getId(),
                            alumno.getId(), true);
                    nota = GradeCalculator.averageCriterion(asignatura.base, criterio, (List) datos);
                } else {
                    datos = DbQueries.findNotasByAsignaturaTarea(dbHelper.getNotaTareaDao(),
                            asignatura.subjectId, criterio.getTarea().getId(), alumno.getId());
                    nota = GradeCalculator.averageTaskCriterion(asignatura.base, criterio, (List) datos);
                }
            } catch (SQLException e) {
                // On a query error both results are reset, so the header shows "-" and the adapter
                // gets null data.
                LogUtil.error("NotasAlumnoListaFragment", e);
                nota = null;
                datos = null;
            }

            base = asignatura.base;
        }

        tituloCriterio.setText(criterio.getNombre());
        // The equivalence table is applied only when the criterion's base equals the subject's
        // base; criterion base 10 with subject base 10 uses it, and criterion base 100 with
        // subject base 10 passes null.
        if (criterio.getBase() == base) {
            // No es necesario convertir de base cuando es la misma
            TextFormats.setCriterionDetail(datosCriterio, criterio, nota, callbacks.getTablaEquivalencias());
        } else {
            TextFormats.setCriterionDetail(datosCriterio, criterio, nota, null);
        }
        // The average is shown only when at least one note was found; otherwise "-" appears.
        if (datos != null && !datos.isEmpty()) {
            notaMedia.setText(TextFormats.formatNumber(nota));
        } else {
            notaMedia.setText("-");
        }

        SpannableStringBuilder notaCorteTexto = new SpannableStringBuilder(getString(R.string.editar_criterio_nota_corte));
        notaCorteTexto.append(": ");
        // Marks where the value starts, so the colour and bold spans cover only the value and not
        // the label with its ": ".
        final int posision = notaCorteTexto.length();
        if (criterio.getNotaCorte() == null) {
            notaCorteTexto.append(" - ");
        } else {
            notaCorteTexto.append(TextFormats.formatNumber(criterio.getNotaCorte()));
        }
        notaCorteTexto.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.nota_corte)), posision,
                notaCorteTexto.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        notaCorteTexto.setSpan(new StyleSpan(Typeface.BOLD), posision, notaCorteTexto.length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        notaCorte.setText(notaCorteTexto);

        // Group statistics come from the host's full note lists, not just this student's, and use
        // the same base rule for the equivalence table.
        EquivalenciaTable equivalencia = criterio.getBase() == base ? callbacks.getTablaEquivalencias() : null;
        if (criterio.getTarea() == null) {
            TextFormats.showNotaStats(callbacks.getNotas(), equivalencia, criterio, media, minMax,
                    aprobados, suspensos, graficoBarras);
        } else {
            TextFormats.showTareaStats(callbacks.getNotasTarea(), equivalencia, criterio, media,
                    minMax, aprobados, suspensos, graficoBarras);
        }

        // The adapter is created once and then only fed new data, and it is installed as the list
        // adapter only the first time.
        if (adaptador == null) {
            adaptador = new NotaAdapter(getActivity(), this, getString(R.string.formato_fecha),
                    criterio.getAprobado(), datos);
        } else {
            adaptador.setNotas(criterio.getAprobado(), datos);
        }

        if (getListAdapter() == null) {
            setListAdapter(adaptador);
        }
    }

    /**
     * Builds and launches the alert for one note. accion 0 opens an SMS with direccion as the number,
     * and any other value opens an email with direccion as the recipient. A null direccion leaves the
     * destination empty. The method returns without sending when the student title, subject,
     * evaluacion or criterio is missing.
     */
    final void enviarAlerta(String direccion, int accion, INota nota) {
        if (callbacks != null && alumno != null) {
            String alumnoTitulo = TextFormats.studentTitle(getActivity(), alumno);
            SubjectSnapshot asignatura = callbacks.getCurrentAsignatura();
            final Evaluacion evaluacion = callbacks.getEvaluacion();
            // The date and grade are formatted before the null checks, so the note passed in must
            // not be null.
            String fechaTexto = TextFormats.formatDate(nota.getFecha(),
                    getString(R.string.formato_fecha));
            String notaTexto = TextFormats.formatNumber(nota.getNota());
            if (alumnoTitulo == null || asignatura == null || evaluacion == null ||
                    criterio == null) {
                return;
            }
            // The message combines the student title, a subject title built from level, group and
            // subject, then the evaluation, criterion, grade and date, in that order.
            String mensaje = getString(R.string.nota_alerta_mensaje, alumnoTitulo, getString(
                    R.string.titulo_asignatura, asignatura.level, asignatura.group,
                    asignatura.subject), evaluacion.getNombre(), criterio.getNombre(),
                    notaTexto, fechaTexto);

            Intent enviar;

            if (accion == 0) {
                if (direccion == null) {
                    enviar = new Intent(Intent.ACTION_VIEW);
                } else {
                    try {
                        // For SMS the number goes both into a "tel:" URI and the "address" extra;
                        // if parsing fails, a plain view intent is used instead.
                        enviar = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + direccion));
                    } catch (Exception e) {
                        enviar = new Intent(Intent.ACTION_VIEW);
                        LogUtil.error("NotasAlumnoListaFragment", e);
                    }
                    enviar.putExtra("address", direccion);
                }
                enviar.setType("vnd.android-dir/mms-sms");
                enviar.putExtra("sms_body", mensaje);
            } else {
                enviar = new Intent(Intent.ACTION_SEND);
                // The email intent carries the recipient only when one is given, along with a
                // fixed subject and the same message text.
                enviar.setType("message/rfc822");
                if (direccion != null) {
                    enviar.putExtra(Intent.EXTRA_EMAIL, new String[]{direccion});
                }
                enviar.putExtra(Intent.EXTRA_SUBJECT, getString(
                        R.string.asistencia_alerta_asunto));
                enviar.putExtra(Intent.EXTRA_TEXT, mensaje);
            }

            try {
                // When no app can handle the intent, the exception is logged and the alert error
                // toast is shown.
                startActivity(enviar);
            } catch (Exception e) {
                LogUtil.error("NotasAlumnoListaFragment", e);
                Toast.makeText(getActivity(), R.string.asistencia_alerta_error, Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }

    /**
     * createOrUpdate inserts or updates notaEditada; recargar only decides whether the host is
     * marked modified, and an SQLException is only logged, so callers still reload or refresh
     * afterwards.
     */
    private void guardarNota(boolean recargar) {
        try {
            callbacks.getDbHelper().getNotaDao().createOrUpdate(notaEditada);
            if (recargar) {
                callbacks.setModificado(true);
            }
        } catch (SQLException e) {
            LogUtil.error("NotasAlumnoListaFragment", e);
        }
    }

}
