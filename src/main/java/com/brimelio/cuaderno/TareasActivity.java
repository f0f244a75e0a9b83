/*
 * Shows and edits the grades of one course through a chain of loads: cargarEvaluaciones fills the
 * evaluation spinner, a selection there reaches cargarTareas, which loads students and tasks and
 * fills the task spinner, and a task selection runs cargarDatosTarea and cargarPaginas. Most steps
 * are linked by spinner selection listeners rather than direct calls; only empty lists make the
 * next step run directly. The loaded state lives in fields: sorted students, columns, notes and
 * cell arrays by student id, and colours by id. The pager's fragments read that state back through
 * the TareasCallbacks getters, and guardarNota writes a student's note and cell, recomputing the
 * note from cell colour values for colour-valued tasks.
 */
package com.brimelio.cuaderno;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.brimelio.cuaderno.database.DbQueries;
import com.brimelio.cuaderno.fragments.TareasAlumnoFragment;
import com.brimelio.cuaderno.fragments.TareasCallbacks;
import com.brimelio.cuaderno.lite.R;
import com.brimelio.cuaderno.modelo.alumnos.Alumno;
import com.brimelio.cuaderno.modelo.cursos.Asignatura;
import com.brimelio.cuaderno.modelo.cursos.ColorTarea;
import com.brimelio.cuaderno.modelo.cursos.ColumnaTarea;
import com.brimelio.cuaderno.modelo.cursos.Evaluacion;
import com.brimelio.cuaderno.modelo.cursos.Tarea;
import com.brimelio.cuaderno.modelo.datos.CeldaTarea;
import com.brimelio.cuaderno.modelo.datos.NotaTarea;
import com.brimelio.cuaderno.util.ContrastTextColor;
import com.brimelio.cuaderno.util.FontUtil;
import com.brimelio.cuaderno.util.LogUtil;
import com.brimelio.cuaderno.util.TextFormats;
import com.brimelio.cuaderno.view.AdaptadorColores;
import com.brimelio.cuaderno.view.EmptyListAdapter;
import com.brimelio.cuaderno.view.SpinnerAdapter;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * This activity displays the students' notes for each "Tarea".
 * It has two spinners at the top, to select the "Evaluacion" and the "Tarea" displayed, which are
 * updated depending on the data saved for the "Asignatura". When there are no "Tareas", an empty
 * view leads the user to the configuration.
 * <p/>
 * This activity contains a {@link android.support.v4.view.ViewPager} that hosts the pages of
 * {@link com.brimelio.cuaderno.fragments.TareasAlumnoFragment} used to edit the notes
 */
public class TareasActivity extends OrdenarAlumnosActivity implements View.OnClickListener, TareasCallbacks {

    /**
     * Hosts one TareasAlumnoFragment per page through adaptadorPaginas.
     */
    private ViewPager pager;
    /** Holds the current students list */
    private List alumnos;
    /** Holds de list of "Evaluaciones" for the current "Asignatura" */
    private List evaluaciones;
    /** Holds the list of "Columnas" of the selected "Tarea" */
    private List columnas;
    /**
     * Tasks of the selected evaluation in the task spinner's order; getTarea indexes it by the
     * spinner position.
     */
    private List tareas;

    /** The spinner to allow the user to select the current "Evaluacion" (for the current "Asignatura") */
    private Spinner spinnerEvaluaciones;
    /** The spinner to allow the user to select the current "Tarea" (for the current "Evaluacion") */
    private Spinner spinnerTareas;

    /**
     * Colour swatch; clicking it opens the colour picker, and its tag holds the ColorTarea last
     * shown, which getColorTarea returns.
     */
    private View vistaColor;

    /**
     * Label inside the swatch; its text colour is chosen to contrast with the swatch background.
     */
    private TextView textoColor;

    /**
     * Optional course header; null when the layout lacks it, so both uses check for null.
     */
    private View tituloAsignatura;

    /** Notes of the students for the selected "Tarea", by student id */
    private SparseArray notasPorAlumno;
    /**
     * For each student id, an array with one slot per loaded column, in column order; a slot stays
     * null where the student has no cell.
     */
    private SparseArray celdasPorAlumno;

    private ContrastTextColor conversorColor;
    /**
     * Shown when there are no tasks; clicking it opens the configuration.
     */
    private View vistaVacia;
    /** Selected "Evaluacion" id */
    int evaluacionId;
    /** Selected "Tarea" id */
    int tareaId;
    int posicion;
    /**
     * Active colours of the selected task; the colour dialog lists them in this order, so a dialog
     * index is an index here.
     */
    List colores;
    /**
     * Created on the first cargarPaginas and then reused and updated.
     */
    TareasPagerAdapter adaptadorPaginas;
    /**
     * Active colours by id, used to look up the value of a cell's colour.
     */
    private SparseArray coloresPorId;

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        pager = (ViewPager) findViewById(R.id.view_pager);
        // Keeps the rest of the screen informed of the page shown.
        pager.setOnPageChangeListener(new TareasPageChangeListener(this));

        vistaVacia = findViewById(android.R.id.empty);
        vistaVacia.setOnClickListener(this);

        spinnerTareas = (Spinner) findViewById(R.id.tarea);
        vistaColor = findViewById(R.id.color);
        textoColor = (TextView) vistaColor.findViewById(R.id.color_tarea_texto);
        FontUtil.applyDefaultFont(textoColor);
        conversorColor = new ContrastTextColor(this);

        tituloAsignatura = findViewById(R.id.asignatura_titulo_layout);
        if (tituloAsignatura != null)
            TextFormats.bindCourseSummary(getCurrentAsignatura(), tituloAsignatura);

        // Prepare the spinner of evaluaciones
        spinnerEvaluaciones = (Spinner) findViewById(R.id.evaluaciones);
        // Registered before cargarEvaluaciones sets a selection, so that selection goes on to load
        // the tasks.
        spinnerEvaluaciones.setOnItemSelectedListener(new EvaluacionSelectedListener(this));

        // Both ids fall back to 0 without saved state; cargarEvaluaciones then replaces
        // evaluacionId with the stored preference whenever a course is set.
        evaluacionId = savedInstanceState == null ? 0 : savedInstanceState.getInt("evaluacion_id", 0);
        tareaId = savedInstanceState == null ? 0 : savedInstanceState.getInt("tarea_id", 0);

        // Runs last because it uses the views looked up above.
        cargarEvaluaciones();
    }

    /**
     * Only the two ids are kept; the lists are queried again from the database when the activity
     * is recreated.
     */
    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putInt("tarea_id", tareaId);
        bundle.putInt("evaluacion_id", evaluacionId);
    }

    /**
     * Stores the spinner's selected id, not evaluacionId, as the course's evaluation preference
     * that cargarEvaluaciones reads back.
     */
    @Override
    public void onStop() {
        // Only save the selected evaluation if there are evaluations
        if (getCurrentAsignatura() != null && (evaluaciones != null && !evaluaciones.isEmpty()))
            AjustesActivity.setEvaluacionTarea(this, getCurrentAsignatura().id, (int) spinnerEvaluaciones.getSelectedItemId());
        super.onStop();
    }

    @Override
    public void onClick(View view) {
        // Views are told apart by identity; the swatch and the empty view are the only ones
        // registered with this listener.
        if (view == vistaColor) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle(R.string.alumno_detalle_color_dialog_title);
            dialog.setAdapter(new AdaptadorColores(this, colores), new ColorDialogListener(this));
            dialog.setNegativeButton(android.R.string.cancel, null);
            dialog.show();
        } else if (view == vistaVacia) {
            // Lanzamos al usuario a la configuración
            Bundle bundle = new Bundle();
            bundle.putInt("seccion", 3);
            navigateTo(MenuOption.CONFIGURACION.labelResId, bundle);
        }
    }


    /**
     * Queries and loads all "Evaluaciones" for the current "Asignatura", and refresh the spinner
     */
    @SuppressWarnings("unchecked")
    private void cargarEvaluaciones() {
        // Query Evaluaciones for the current course and refresh spinner
        evaluaciones = null;

        // An id of 0 means no current course, and no query is made.
        int idAsignatura = getCurrentAsignatura() == null ? 0 : getCurrentAsignatura().id;
        if (idAsignatura > 0) {
            Dao dao = getDbHelper().getEvaluacionDao();
            try {
                // On a SQL error evaluaciones stays null, which leads to the disabled-spinner
                // branch.
                evaluaciones = DbQueries.findEvaluacionesByAsignatura(dao, idAsignatura);
            } catch (SQLException e) {
                LogUtil.error("TareasActivity", e);
            }
            // The saved preference overrides any id restored from the instance state.
            evaluacionId = AjustesActivity.getEvaluacionTarea(this, idAsignatura);
        }
        if (evaluaciones != null && !evaluaciones.isEmpty()) {
            // One extra slot: position 0 is the no-evaluation entry, whose id stays at the array
            // default 0. Example: evaluations with ids 7 and 9 give ids {0, 7, 9}; a stored
            // evaluacionId of 9 selects position 2, and an unknown id selects position 0.
            String[] nombres = new String[evaluaciones.size() + 1];
            int[] ids = new int[nombres.length];

            nombres[0] = getString(R.string.no_evaluacion);
            int posicionSeleccionada = 0;
            int i = 1;
            for (Evaluacion evaluacion : (List<Evaluacion>) evaluaciones) {
                nombres[i] = evaluacion.getNombre();
                ids[i] = evaluacion.getId();
                if (ids[i] == evaluacionId)
                    posicionSeleccionada = i;
                i++;
            }
            SpinnerAdapter adapter = new SpinnerAdapter(this, nombres, ids);
            adapter.setDropDownResource(R.layout.spinner_dropdown_item);

            spinnerEvaluaciones.setAdapter(adapter);
            // The selection reaches EvaluacionSelectedListener, which loads the tasks.
            spinnerEvaluaciones.setSelection(posicionSeleccionada);
            spinnerEvaluaciones.setEnabled(true);
        } else {
            spinnerEvaluaciones.setEnabled(false);
            spinnerEvaluaciones.setAdapter(new EmptyListAdapter());
            // No selection will fire for an empty adapter, so the tasks are loaded directly.
            cargarTareas();
        }

    }

    /**
     * Queries and loads the students and all "Tareas" for the selected "Evaluacion", and refresh the spinner
     */
    @SuppressWarnings("unchecked")
    final void cargarTareas() {
        // Se recuperan los listados de alumnos y tareas para esta evaluación
        int idAsignatura = getCurrentAsignatura() == null ? 0 : getCurrentAsignatura().id;
         // Without a course both lists are cleared, which leads to the empty branch below.
         if (idAsignatura == 0) {
            alumnos = null;
            tareas = null;
        } else {
            try {
                Dao dao = getDbHelper().getTareaDao();
                alumnos = DbQueries.findAlumnosByAsignatura(getDbHelper(), idAsignatura);
                tareas = DbQueries.findTareasByAsignaturaEvaluacion(dao, idAsignatura, evaluacionId);

                // Sorted with the activity's chosen order, so the pages list students in that
                // order.
                if (getComparadorOrden() != null && alumnos != null)
                    Collections.sort(alumnos, getComparadorOrden());
            } catch (SQLException e) {
                LogUtil.error("TareasActivity", e);
            }
        }

        if (tareas != null && !tareas.isEmpty()) {
            int i = 0;
            int posicionSeleccionada = 0;
            // Unlike the evaluation spinner there is no placeholder entry, so position i matches
            // tareas.get(i), which getTarea relies on.
            String[] nombres = new String[tareas.size()];
            int[] ids = new int[nombres.length];

            for (Tarea tarea : (List<Tarea>) tareas) {
                // A tareaId not found in the list leaves position 0 selected.
                if (tarea.getId() == tareaId)
                    posicionSeleccionada = i;
                nombres[i] = tarea.getNombre();
                ids[i] = tarea.getId();
                i++;
            }
            SpinnerAdapter adapter = new SpinnerAdapter(this, nombres, ids);
            adapter.setDropDownResource(R.layout.spinner_dropdown_item);

            spinnerTareas.setAdapter(adapter);
            // The selection set next reaches TareaSelectedListener, which loads the task data and
            // the pages.
            spinnerTareas.setOnItemSelectedListener(new TareaSelectedListener(this));
            spinnerTareas.setSelection(posicionSeleccionada);
            spinnerTareas.setEnabled(true);
            vistaColor.setEnabled(true);
            vistaVacia.setVisibility(View.GONE);
        } else {
            // No selection will fire, so the id is reset and data and pages are loaded directly:
            // with no task, cargarDatosTarea returns with empty collections and cargarPaginas sets
            // zero pages.
            tareaId = 0;
            spinnerTareas.setAdapter(new EmptyListAdapter());
            spinnerTareas.setEnabled(false);
            cargarDatosTarea();
            cargarPaginas();
            vistaColor.setEnabled(false);
            vistaVacia.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Paints the swatch with the colour, keeps the colour in the tag for getColorTarea, and sets a
     * label colour that contrasts with it.
     */
    final void mostrarColor(ColorTarea color) {
        vistaColor.setBackgroundColor(color.getColor());
        vistaColor.setTag(color);
        textoColor.setTextColor(conversorColor.getTextColorFor(color.getColor()));
        textoColor.setText(color.getTexto());
    }

    /**
     * Query and preload the colors, columns, notes and cells of the selected "Tarea". Students
     * without a note or cells get an empty note and an empty set of cells
     */
    @SuppressWarnings({ "unchecked" })
    final void cargarDatosTarea() {
        // The sparse arrays are cleared in place, so callers that got them from the getters
        // earlier see the reloaded data.
        if (notasPorAlumno == null) {
            notasPorAlumno = new SparseArray();
        } else {
            notasPorAlumno.clear();
        }

        if (columnas == null) {
            columnas = new ArrayList();
        } else {
            columnas.clear();
        }

        if (celdasPorAlumno == null) {
            celdasPorAlumno = new SparseArray();
        } else {
            celdasPorAlumno.clear();
        }

        // Returning early leaves notes, columns and cells empty but non-null, so the lazy getters
        // for columns and cells do not load again.
        if (tareas == null || alumnos == null)
            return;

        Tarea tarea = getTarea();
        if (tarea == null)
            return;

        Dao daoNotas = getDbHelper().getNotaTareaDao();
        Dao daoColumnas = getDbHelper().getColumnaTareaDao();
        Dao daoCeldas = getDbHelper().getCeldaTareaDao();

        try {
            colores = DbQueries.findColorTareasActivas(getDbHelper().getColorTareaDao(), tarea.getId());
            if (coloresPorId == null)
                coloresPorId = new SparseArray();
            else
                coloresPorId.clear();
            if (colores != null && !colores.isEmpty()) {
                // The first active colour becomes the one shown on the swatch.
                mostrarColor((ColorTarea) colores.get(0));
                for (ColorTarea color : (List<ColorTarea>) colores) {
                    coloresPorId.put(color.getId(), color);
                }
            }
            vistaColor.setOnClickListener(this);

            columnas = DbQueries.findColumnasByTarea(daoColumnas, tarea.getId());

            // Maps a column id to its position in columnas. Example: columns with ids 12 and 15
            // map 12 to 0 and 15 to 1.
            SparseIntArray indicesColumna = new SparseIntArray();
            if (columnas != null) {
                int k = 0;
                for (ColumnaTarea columna : (List<ColumnaTarea>) columnas) {
                    indicesColumna.put(columna.getId(), k++);
                }
            }

            int idAsignatura = getCurrentAsignatura() == null ? 0 : getCurrentAsignatura().id;
            List<NotaTarea> notas = DbQueries.findNotasByAsignaturaTarea(daoNotas, idAsignatura, tarea.getId(), 0);
            for (NotaTarea nota : notas) {
                if (nota.getAlumno() != null) {
                    notasPorAlumno.put(nota.getAlumno().getId(), nota);
                }
            }

            int idTarea = tarea.getId();
            QueryBuilder qb = daoCeldas.queryBuilder();
            // Only cells of this task that belong to a student are loaded.
            qb.setWhere(qb.where().eq("tarea_id", idTarea).and().isNotNull("alumno_id"));
            List<CeldaTarea> celdas = daoCeldas.query(qb.prepare());
            // Each student's cell array gets one slot per column, or none when no columns loaded.
            int n = columnas == null ? 0 : columnas.size();

            if (celdas != null) {
                for (CeldaTarea celda : celdas) {
                    if (celda.getAlumno() != null) {
                        // The array is created the first time a cell of that student is seen.
                        CeldaTarea[] celdasPorColumna = (CeldaTarea[]) celdasPorAlumno.get(celda.getAlumno().getId());
                        if (celdasPorColumna == null) {
                            celdasPorColumna = new CeldaTarea[n];
                            celdasPorAlumno.put(celda.getAlumno().getId(), celdasPorColumna);
                        }
                        // -1 for cells whose column is not among the loaded ones
                        int indice = indicesColumna.get(celda.getColumnaTarea().getId(), -1);
                        // Such a cell is dropped. Example: with columns 12 and 15 loaded, a cell
                        // for column 20 gets -1 and is left out of the array.
                        if (indice >= 0)
                            celdasPorColumna[indice] = celda;
                    }
                }
            }

            // Every listed student ends up with a note, a new unsaved one when none was stored,
            // and a cell array, so the pages can read both without null checks.
            for (Alumno alumno : (List<Alumno>) alumnos) {
                NotaTarea nota = (NotaTarea) notasPorAlumno.get(alumno.getId());
                if (nota == null) {
                    nota = new NotaTarea();
                    nota.setTarea(tarea);
                    nota.setAsignatura(new Asignatura(idAsignatura));
                    nota.setAlumno(alumno);
                    notasPorAlumno.put(alumno.getId(), nota);
                }
                CeldaTarea[] celdasPorColumna = (CeldaTarea[])celdasPorAlumno.get(alumno.getId());
                if (celdasPorColumna == null) {
                    celdasPorColumna = new CeldaTarea[n];
                    celdasPorAlumno.put(alumno.getId(), celdasPorColumna);
                }
            }

        } catch (SQLException e) {
            LogUtil.error("TareasActivity", e);
        }
    }

    /**
     * Creates the pager adapter on first use and afterwards updates it in place; since the adapter
     * returns POSITION_NONE, notifyDataSetChanged rebuilds every page. The page count comes from
     * the column count and the per-page resource value, and getColumnas loads the task data first
     * if it is missing.
     */
    final void cargarPaginas() {
        int numeroTareas = getResources().getInteger(R.integer.numero_tareas_pagina);
        Tarea tarea = getTarea();

        if (adaptadorPaginas == null) {
            adaptadorPaginas = new TareasPagerAdapter(getSupportFragmentManager(), tarea, numeroTareas, getColumnas().size());
            pager.setAdapter(adaptadorPaginas);
        } else {
            adaptadorPaginas.actualizarDatos(tarea, numeroTareas, getColumnas().size());
            adaptadorPaginas.notifyDataSetChanged();
        }
    }

    @Override
    final int getContentLayout() {
        return R.layout.activity_tareas;
    }

    @Override
    final MenuOption getSeccion() {
        return MenuOption.MATRIZ;
    }

    @Override
    final void popDetail() {

    }

    /**
     * Refreshes the header and restarts the whole chain from the evaluations.
     */
    @Override
    final void reloadData() {
        super.reloadData();
        if (tituloAsignatura != null)
            TextFormats.bindCourseSummary(getCurrentAsignatura(), tituloAsignatura);
        cargarEvaluaciones();
    }

    @SuppressWarnings("unchecked")
    @Override
    final void reordenar() {
        // Sorts in place the same list the fragments get from getAlumnos, then rebuilds the pages
        // to show the new order.
        if (getComparadorOrden() != null && alumnos != null) {
            Collections.sort(alumnos, getComparadorOrden());
            cargarPaginas();
        }
    }

    @Override
    public final List getAlumnos() {
        return alumnos;
    }

    @Override
    public final Tarea getTarea() {
        // Uses the spinner position rather than tareaId; any position outside tareas, such as -1
        // when nothing is selected, gives null.
        int posicion = spinnerTareas.getSelectedItemPosition();
        return (tareas == null || posicion < 0 || posicion >= tareas.size()) ? null : (Tarea) tareas.get(posicion);
    }

    @Override
    public final SparseArray getColoresPorId() {
        // Loads on first use, so fragments can call this before any task data has loaded.
        if (coloresPorId == null)
            cargarDatosTarea();
        return coloresPorId;
    }

    @Override
    public final List getColumnas() {
        if (columnas == null)
            cargarDatosTarea();
        return columnas;
    }

    @Override
    public final SparseArray getCeldas() {
        if (celdasPorAlumno == null)
            cargarDatosTarea();
        return celdasPorAlumno;
    }

    @Override
    public final SparseArray getNotasPorAlumno() {
        // Unlike the getters above it does not load, so it is null until cargarDatosTarea has run
        // once.
        return notasPorAlumno;
    }

    @Override
    public final ColorTarea getColorTarea() {
        // Null until mostrarColor has shown a colour.
        return (ColorTarea) vistaColor.getTag();
    }

    /**
     * Saves the note and the cell of the student for the selected "Tarea" in the database
     */
    @SuppressWarnings("unchecked")
    @Override
    public final void guardarNota(NotaTarea nota, CeldaTarea celda) {
        Tarea tarea = getTarea();

        // Nothing is saved without a task and a note tied to a student.
        if (tarea != null && nota != null && nota.getAlumno() != null) {
            // For colour-valued tasks the note is rebuilt from the student's cells: each cell
            // whose colour is among the active colours adds that colour's value. Example: cells
            // valued 2 and 3 plus an empty one give valor 5 and n 2, stored as 5 for TIPO_SUMA and
            // 2.5 otherwise; with no coloured cells the note is 0.
            if (tarea.isColorValor()) {
                // Reads the shared cell array, so the edited cell must already be in it for its
                // new colour to count.
                CeldaTarea[] celdas = (CeldaTarea[]) getCeldas().get(nota.getAlumno().getId());
                double valor = 0;
                int n = 0;
                if (celdas != null) {
                    for (CeldaTarea c : celdas) {
                        if (c != null && c.getColorTarea() != null) {
                            ColorTarea color = (ColorTarea) getColoresPorId().get(c.getColorTarea().getId());
                            if (color != null) {
                                valor += color.getValor();
                                n++;
                            }
                        }
                    }
                }
                nota.setNota(tarea.getTipo() == Tarea.TIPO_SUMA || n == 0 ? valor : valor / n);
            }
            try {
                // A cell with a colour is created or updated; a cell without one is deleted only
                // if it was stored before (id above 0), so a blank unsaved cell is never written.
                if (celda.getColorTarea() != null)
                    getDbHelper().getCeldaTareaDao().createOrUpdate(celda);
                else if (celda.getId() > 0) {
                    getDbHelper().getCeldaTareaDao().delete(celda);
                }
                // The note is written after the cell, with the recomputed value when the task is
                // colour-valued.
                getDbHelper().getNotaTareaDao().createOrUpdate(nota);
            } catch (SQLException e) {
                LogUtil.error("TareasAlumnoFragment", e);
            }

            // refrescamos sólo la última página
            if (adaptadorPaginas != null && tarea.isColorValor()) {
                // Null when the adapter holds no live fragment for the last page.
                TareasAlumnoFragment fragmento = adaptadorPaginas.getUltimoFragment();
                if (fragmento != null)
                    fragmento.refresh();
            }
        }
    }
}
