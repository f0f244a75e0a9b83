/*
 * Shows a form for creating, editing, reordering, duplicating and deleting courses (Asignatura
 * rows) read through an ORMLite DAO taken from the host activity's database helper. The host must
 * implement SeleccionCallback. It is captured in onAttach and supplies the database, the current
 * selection count, and the reload, duplicate and equivalence-editing actions. Loading fills the
 * course spinner, and its selection sets `selected` and refreshes the form. Text dialogs, the
 * color picker, the tutor check and the equivalence spinner then change `selected` in memory until
 * Save writes every loaded course back. The fields `asignaturas`, `selected` and `cursoId` are
 * shared by all these handlers, and the static cambiarOrden reorders the in-memory list without
 * touching the database.
 */
package com.brimelio.cuaderno.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.brimelio.cuaderno.IdSelectionListener;
import com.brimelio.cuaderno.database.DatabaseHelper;
import com.brimelio.cuaderno.database.DbQueries;
import com.brimelio.cuaderno.fragments.callbacks.SeleccionCallback;
import com.brimelio.cuaderno.fragments.dialogs.TextDialogFragment;
import com.brimelio.cuaderno.fragments.dialogs.TextDialogListener;
import com.brimelio.cuaderno.lite.R;
import com.brimelio.cuaderno.modelo.cursos.Asignatura;
import com.brimelio.cuaderno.modelo.cursos.TablaEquivalencia;
import com.brimelio.cuaderno.util.AppUtils;
import com.brimelio.cuaderno.util.DialogHelper;
import com.brimelio.cuaderno.util.FontUtil;
import com.brimelio.cuaderno.util.LogUtil;
import com.brimelio.cuaderno.util.TextFormats;
import com.brimelio.cuaderno.view.AdaptadorColores;
import com.brimelio.cuaderno.view.EmptyListAdapter;
import com.brimelio.cuaderno.view.SpinnerAdapter;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Fragmento que muestra formulario para crear/modificar cursos/asignaturas
 */
public class EditarCursoFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemSelectedListener,
        CompoundButton.OnCheckedChangeListener, TextDialogListener, IdSelectionListener {

    /**
     * Host activity, set in onAttach only when it implements SeleccionCallback and cleared in
     * onDetach; onClick ignores every tap while it is null.
     */
    SeleccionCallback callbacks;
    /**
     * Course currently shown in the form; handlers mutate this object directly, and it is the same
     * instance held in asignaturas, so unsaved edits live only in memory.
     */
    Asignatura selected;
    /**
     * Courses in display order as Asignatura objects; cambiarOrden rewrites the orden of each one,
     * and Save persists the whole list.
     */
    List asignaturas;
    /**
     * Equivalence tables sorted by name and loaded once in onActivityCreated; stays null if the
     * query fails. The table at index i appears at equivalence spinner position i + 2.
     */
    private List equivalencias;
    /**
     * Course id to preselect when the spinner is rebuilt; 0 when nothing is selected, which makes
     * the first course the default.
     */
    private int cursoId;

    private Spinner cursosSpinner;
    private View ordenRow;
    private TextView textOrden;
    private View materiaRow;
    private TextView textMateria;
    private View nivelRow;
    private TextView textNivel;
    private View grupoRow;
    private TextView textGrupo;
    private View colorRow;
    View viewColor;
    private View baseRow;
    private TextView textBase;
    private Spinner equivalenciasSpinner;
    private CheckBox tutorCheck;
    private TextView textDescripcion;
    private View duplicarButton;
    private View guardarButton;
    private View eliminarButton;

    /**
     * Intercambia el curso seleccionado con el de la posicion indicada y renumera el orden de todos.
     */
    static void cambiarOrden(EditarCursoFragment fragment, int posicion) {
        // The target position must exist and hold a course other than the selected one, which must
        // be non-null here.
        if (fragment.asignaturas != null && posicion < fragment.asignaturas.size()
                && ((Asignatura) fragment.asignaturas.get(posicion)).getId() != fragment.selected.getId()) {
            Iterator iterator = fragment.asignaturas.iterator();
            int actual = 0;
            // Counts the items before the selected course; if it is not found, actual ends equal
            // to size and the check below skips the swap.
            while (iterator.hasNext() && ((Asignatura) iterator.next()).getId() != fragment.selected.getId()) {
                actual++;
            }
            if (actual < fragment.asignaturas.size()) {
                // This is a swap, not a move. With [A,B,C], C selected and posicion 0, the list
                // becomes [C,B,A], and renumbering then gives C=1, B=2, A=3.
                Collections.swap(fragment.asignaturas, actual, posicion);
                int orden = 1;
                for (Object object : fragment.asignaturas) {
                    Asignatura curso = (Asignatura) object;
                    curso.setOrden(orden);
                    orden++;
                }
                // Only redraws from memory; the new orden values reach the database when Save
                // updates every course.
                fragment.loadAsignaturas(false);
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // An activity that does not implement SeleccionCallback leaves callbacks null.
        if (activity instanceof SeleccionCallback) {
            callbacks = (SeleccionCallback) activity;
        }
    }

    @Override
    public void onDetach() {
        callbacks = null;
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The fragment listens to every row, button and both spinners; onClick tells sources apart
        // by view id, and onItemSelected by spinner identity.
        View view = inflater.inflate(R.layout.fragment_editar_curso, container, false);
        cursosSpinner = (Spinner) view.findViewById(R.id.cursos);
        cursosSpinner.setOnItemSelectedListener(this);
        ordenRow = view.findViewById(R.id.orden);
        ordenRow.setOnClickListener(this);
        materiaRow = view.findViewById(R.id.materia);
        materiaRow.setOnClickListener(this);
        nivelRow = view.findViewById(R.id.nivel);
        nivelRow.setOnClickListener(this);
        grupoRow = view.findViewById(R.id.grupo);
        grupoRow.setOnClickListener(this);
        colorRow = view.findViewById(R.id.color);
        colorRow.setOnClickListener(this);
        baseRow = view.findViewById(R.id.base);
        baseRow.setOnClickListener(this);

        textOrden = (TextView) view.findViewById(R.id.text_orden);
        FontUtil.applyDefaultFont(textOrden);
        textMateria = (TextView) view.findViewById(R.id.text_materia);
        FontUtil.applyDefaultFont(textMateria);
        textNivel = (TextView) view.findViewById(R.id.text_nivel);
        FontUtil.applyDefaultFont(textNivel);
        textGrupo = (TextView) view.findViewById(R.id.text_grupo);
        FontUtil.applyDefaultFont(textGrupo);
        viewColor = view.findViewById(R.id.view_color);
        textBase = (TextView) view.findViewById(R.id.text_base);
        FontUtil.applyDefaultFont(textBase);

        equivalenciasSpinner = (Spinner) view.findViewById(R.id.equivalencias);
        equivalenciasSpinner.setOnItemSelectedListener(this);
        tutorCheck = (CheckBox) view.findViewById(R.id.check_tutor);
        tutorCheck.setOnCheckedChangeListener(this);
        textDescripcion = (TextView) view.findViewById(R.id.descripcion);
        textDescripcion.setOnClickListener(this);
        View nuevoButton = view.findViewById(R.id.nuevo_curso);
        nuevoButton.setOnClickListener(this);
        duplicarButton = view.findViewById(R.id.duplicar_curso);
        duplicarButton.setOnClickListener(this);
        guardarButton = view.findViewById(R.id.guardar_curso);
        guardarButton.setOnClickListener(this);
        eliminarButton = view.findViewById(R.id.eliminar_curso);
        eliminarButton.setOnClickListener(this);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Equivalences load before the first course load so updateFormFields can build the
        // equivalence spinner. On failure only the two fixed options are offered.
        try {
            equivalencias = DbQueries.findAllByNombre(callbacks.getDbHelper().getTablaEquivalenciaDao());
        } catch (SQLException e) {
            LogUtil.error("EditarCursoFragment", e);
        }
        cursoId = 0;
        // A saved id is restored only on recreation when no course is held; otherwise 0 leads to
        // the first course being chosen.
        if (savedInstanceState != null && selected == null) {
            cursoId = savedInstanceState.getInt("idCurso");
        }
        // Goes through onIdSelected so start-up follows the same path as an external selection: a
        // fresh database load with cursoId as the preselection.
        onIdSelected(cursoId);
    }

    @Override
    public final void onIdSelected(int id) {
        cursoId = id;
        loadAsignaturas(true);
    }

    private void showNewCourseDialog() {
        if (getActivity() != null) {
            TextDialogFragment.newTextDialog(getString(R.string.new_course), null, null, this, getFragmentManager());
        }
    }

    /**
     * With true, the list is re-queried and selected is reset. With false, the spinner is rebuilt
     * from the current list, which keeps in-memory reordering and new courses.
     */
    private void loadAsignaturas(boolean loadFromBD) {

        if (loadFromBD) {
            selected = null;
            asignaturas = null;
            Dao dao = callbacks.getDbHelper().getAsignaturaDao();
            try {
                QueryBuilder qb = dao.queryBuilder();
                // Sorted mainly by orden; nivel, grupo and materia only break ties between equal
                // orden values.
                qb.orderByRaw("orden ASC");
                qb.orderByRaw("nivel ASC");
                qb.orderByRaw("grupo ASC");
                qb.orderByRaw("materia ASC");
                // If the query throws, asignaturas stays null and the empty state below is shown.
                asignaturas = dao.query(qb.prepare());
            } catch (SQLException e) {
                LogUtil.error("EditarCursoFragment", e);
            }
        }

        int pos = 0;
        // No spinner selection event follows here, so the form is cleared and disabled directly.
        if (asignaturas == null || asignaturas.isEmpty()) {
            cursosSpinner.setAdapter(new EmptyListAdapter());
            cursosSpinner.setEnabled(false);
            cursoId = 0;
            selected = null;
            updateFormFields();
        } else {
            String[] titulos = new String[asignaturas.size()];
            int[] ids = new int[titulos.length];
            int index = 0;
            for (Object objeto : asignaturas) {
                Asignatura curso = (Asignatura) objeto;
                titulos[index] = getString(R.string.titulo_asignatura, curso.getNivel(), curso.getGrupo(),
                        curso.getMateria());
                ids[index] = curso.getId();
                // pos stays 0 when cursoId is not in the list. For ids [4,9,2] and cursoId 9, pos
                // becomes 1.
                pos = curso.getId() == cursoId ? index : pos;
                index++;
            }
            SpinnerAdapter adapter = new SpinnerAdapter(getActivity(), titulos, ids);
            adapter.setDropDownResource(R.layout.spinner_dropdown_item);
            cursosSpinner.setAdapter(adapter);
            // The form is filled from onItemSelected when the spinner reports this selection, not
            // here.
            cursosSpinner.setSelection(pos);
            cursosSpinner.setEnabled(true);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the id survives recreation; unsaved field edits are lost.
        if (selected != null) {
            outState.putInt("idCurso", selected.getId());
        }
    }

    private void updateFormFields() {
        // With no course, every field is blanked and disabled, and the equivalence spinner gets an
        // empty adapter.
        if (selected == null) {
            setFormEnabled(false);
            textOrden.setText(null);
            textMateria.setText(null);
            textNivel.setText(null);
            textGrupo.setText(null);
            textDescripcion.setText(null);
            textBase.setText(null);
            viewColor.setBackgroundColor(Color.TRANSPARENT);
            tutorCheck.setChecked(false);
            equivalenciasSpinner.setAdapter(new EmptyListAdapter());
        } else {
            setFormEnabled(true);
            textOrden.setText(Integer.toString(selected.getOrden()));
            textMateria.setText(selected.getMateria());
            textNivel.setText(selected.getNivel());
            textGrupo.setText(selected.getGrupo());
            textDescripcion.setText(selected.getDescripcion());
            textBase.setText(Integer.toString(selected.getBase()));
            viewColor.setBackgroundColor(selected.getColor());
            tutorCheck.setChecked(selected.isTutor());

            // Two fixed entries precede the tables: position 0 opens the equivalence editor and
            // position 1 means none. With three tables and the course using the second one, size
            // is 5 and pos ends at 3.
            int size = equivalencias == null ? 2 : equivalencias.size() + 2;
            int[] values = new int[size];
            String[] opciones = new String[size];
            // pos defaults to 1 ("none") when the course has no table or its table is not among
            // those loaded.
            int pos = 1;
            int index = 2;

            opciones[0] = getString(R.string.editar_asignatura_dialog_equivalencia_editar);
            opciones[1] = getString(R.string.editar_asignatura_dialog_equivalencia_ninguna);

            if (equivalencias != null) {
                for (Object object : equivalencias) {
                    TablaEquivalencia equivalencia = (TablaEquivalencia) object;
                    pos = selected.getTablaEquivalencia() != null
                            && selected.getTablaEquivalencia().getId() == equivalencia.getId() ? index : pos;
                    opciones[index] = equivalencia.getNombre();
                    values[index] = equivalencia.getId();
                    index++;
                }
            }
            SpinnerAdapter adapter = new SpinnerAdapter(getActivity(), opciones, values);
            adapter.setDropDownResource(R.layout.spinner_dropdown_item);
            equivalenciasSpinner.setAdapter(adapter);
            equivalenciasSpinner.setSelection(pos);
        }
    }

    /**
     * The course spinner, the equivalence spinner and the New button are left alone, so a first
     * course can still be created when the list is empty.
     */
    private void setFormEnabled(boolean enabled) {
        ordenRow.setEnabled(enabled);
        materiaRow.setEnabled(enabled);
        nivelRow.setEnabled(enabled);
        grupoRow.setEnabled(enabled);
        colorRow.setEnabled(enabled);
        baseRow.setEnabled(enabled);
        tutorCheck.setEnabled(enabled);
        textDescripcion.setEnabled(enabled);
        duplicarButton.setEnabled(enabled);
        guardarButton.setEnabled(enabled);
        eliminarButton.setEnabled(enabled);
    }

    @Override
    public void onClick(View view) {
        if (callbacks != null) {
            if (view.getId() == R.id.nuevo_curso) {
                // The lite-edition limit is checked before the new-course dialog opens.
                if (isWithinLiteLimit()) {
                    showNewCourseDialog();
                } else {
                    DialogHelper.showLiteDialog(getActivity(), R.string.version_lite_dialogo_mensaje);
                }
            } else if (view.getId() == R.id.duplicar_curso) {
                // These buttons are disabled while selected is null, so it is set here; an id of 0
                // is treated as a course not yet stored.
                if (selected.getId() == 0) {
                    Toast.makeText(getActivity(), R.string.duplicate_course_not_created, Toast.LENGTH_SHORT).show();
                } else {
                    if (isWithinLiteLimit()) {
                        callbacks.duplicateCourse(selected.getId());
                    } else {
                        DialogHelper.showLiteDialog(getActivity(), R.string.version_lite_dialogo_mensaje);
                    }
                }
            } else if (view.getId() == R.id.guardar_curso) {
                // Visible text is copied into the course first, and then nivel, grupo and materia
                // must all be non-empty. A new course starts with empty nivel and grupo, so it
                // cannot be saved until both are filled.
                selected.setMateria(textMateria.getText().toString());
                selected.setNivel(textNivel.getText().toString());
                selected.setGrupo(textGrupo.getText().toString());
                selected.setTutor(tutorCheck.isChecked());
                if (TextUtils.isEmpty(selected.getNivel()) || TextUtils.isEmpty(selected.getGrupo())
                        || TextUtils.isEmpty(selected.getMateria())) {
                    Toast.makeText(getActivity(), R.string.editar_asignatura_validar, Toast.LENGTH_SHORT).show();
                } else {
                    Dao dao = callbacks.getDbHelper().getAsignaturaDao();
                    try {
                        // Every loaded course is updated, not just the selected one, so orden
                        // values renumbered by cambiarOrden are stored too.
                        if (asignaturas != null) {
                            for (Object object : asignaturas) {
                                Asignatura curso = (Asignatura) object;
                                dao.update(curso);
                            }
                        }
                        Toast.makeText(getActivity(), R.string.editar_asignatura_guardar_exito, Toast.LENGTH_SHORT)
                                .show();
                    } catch (SQLException e) {
                        LogUtil.error("EditarCursoFragment", e);
                        Toast.makeText(getActivity(), R.string.editar_asignatura_guardar_error, Toast.LENGTH_SHORT)
                                .show();
                    }
                    // The host reloads and the list is redrawn from memory even after a failed
                    // update, so on-screen values can differ from the database.
                    callbacks.reloadAsignaturas();
                    loadAsignaturas(false);
                }
            } else if (view.getId() == R.id.eliminar_curso) {
                if (selected.getId() == 0) {
                    Toast.makeText(getActivity(), R.string.editar_asignatura_no_creada, Toast.LENGTH_SHORT).show();
                } else {
                    AlertDialog.Builder builder = DialogHelper.createBuilder(getActivity());
                    builder.setTitle(R.string.atencion);
                    builder.setMessage(getResources().getQuantityString(R.plurals.mensaje_eliminar_asignaturas, 1));
                    // The confirmation passes the course id to CursoDeleteListener, which runs
                    // only if the user confirms.
                    builder.setPositiveButton(android.R.string.ok, new CursoDeleteListener(this, selected.getId()));
                    builder.setNegativeButton(android.R.string.cancel, null);
                    builder.show();
                }
            } else if (view.getId() == R.id.orden) {
                // Offered only with at least two courses. Entries are numbered from 1 in list
                // order, so a tapped index equals that course's position in asignaturas.
                if (asignaturas != null && asignaturas.size() > 1) {
                    AlertDialog.Builder builder = DialogHelper.createBuilder(getActivity());
                    builder.setTitle(R.string.editar_asignatura_dialog_orden);
                    int orden = 1;
                    String[] titulos = new String[asignaturas.size()];
                    int index = 0;
                    for (Object object : asignaturas) {
                        Asignatura curso = (Asignatura) object;
                        titulos[index++] = getString(R.string.titulo_curso_orden, orden, curso.getNivel(),
                                curso.getGrupo(), curso.getMateria());
                        orden++;
                    }
                    builder.setItems(titulos, new CursoSelectListener(this));
                    builder.setNegativeButton(android.R.string.cancel, null);
                    builder.show();
                }
            } else if (view.getId() == R.id.color) {
                // Colors come from DatabaseHelper.defaultColors, wrapped as ColorItem in the same
                // order, and the list is shared with ColorCursoListener.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.alumno_detalle_color_dialog_title);
                List<ColorItem> colores = new ArrayList<ColorItem>();
                for (int color : DatabaseHelper.defaultColors) {
                    colores.add(new ColorItem(color));
                }
                AdaptadorColores adapter = new AdaptadorColores(getActivity(), colores);
                builder.setAdapter(adapter, new ColorCursoListener(EditarCursoFragment.this, colores));
                builder.setNegativeButton(android.R.string.cancel, null);
                builder.show();
            } else {
                // The remaining rows open a text dialog prefilled with the current value, with
                // numeric input for base; an unknown id leaves titulo null and nothing opens.
                String titulo = null;
                String texto = null;
                if (view.getId() == R.id.nivel) {
                    titulo = getString(R.string.editar_asignatura_dialog_nivel);
                    texto = textNivel.getText().toString();
                } else if (view.getId() == R.id.grupo) {
                    titulo = getString(R.string.editar_asignatura_dialog_grupo);
                    texto = textGrupo.getText().toString();
                } else if (view.getId() == R.id.materia) {
                    titulo = getString(R.string.editar_asignatura_dialog_materia);
                    texto = textMateria.getText().toString();
                } else if (view.getId() == R.id.descripcion) {
                    titulo = getString(R.string.editar_asignatura_dialog_descripcion);
                    texto = textDescripcion.getText().toString();
                } else if (view.getId() == R.id.base) {
                    titulo = getString(R.string.editar_asignatura_dialog_base);
                    texto = textBase.getText().toString();
                }
                if (titulo != null) {
                    Bundle args = new Bundle();
                    // The tapped view id travels with the dialog so onSelected knows which
                    // field to update. The new-course dialog sends no args, which is read as id 0.
                    args.putInt("seleccionado", view.getId());
                    TextDialogFragment.newDialog(titulo, null, texto, view.getId() == R.id.base ? InputType.TYPE_CLASS_NUMBER : InputType.TYPE_CLASS_TEXT,
                            1, args, this, getFragmentManager());
                }
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // updateFormFields also triggers this when it sets the check, but it only writes back the
        // value it just read from the course.
        if (selected != null) {
            selected.setTutor(isChecked);
        }
    }

    @Override
    public void onItemSelected(AdapterView parent, View view, int position, long id) {
        // position indexes asignaturas directly because the spinner adapter is built from the list
        // in the same order.
        if (parent == cursosSpinner) {
            cursoId = (int) id;
            selected = (Asignatura) asignaturas.get(position);
            if (selected != null) {
                updateFormFields();
            } else {
                // Only a null entry in the list reaches this branch, and it opens the new-course
                // dialog instead.
                showNewCourseDialog();
            }
        } else if (parent == equivalenciasSpinner) {
            if (selected != null) {
                // Position 0 sets no table; it asks the host to open the equivalence editor. From
                // position 2 onward, position - 2 maps back to an equivalencias index.
                if (position == 0) {
                    callbacks.editEquivalencias();
                } else if (position == 1) {
                    selected.setTablaEquivalencia(null);
                } else {
                    selected.setTablaEquivalencia((TablaEquivalencia) equivalencias.get(position - 2));
                }
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView parent) {
    }

    @Override
    public final void onSelected(String text, String extraText, Bundle args) {
        // Routes dialog results by the view id carried in args; a missing id reads as 0, meaning a
        // result from the new-course dialog.
        int viewId = args == null ? 0 : args.getInt("seleccionado", 0);
        if (viewId == 0) {
            if (callbacks != null) {
                List items = callbacks.getSeleccion();
                selected = new Asignatura();
                // The new course goes last, numbered from the host's selection count: with 3 items
                // it gets orden 4.
                selected.setOrden(items == null ? 1 : items.size() + 1);
                selected.setMateria(text);
                selected.setNivel("");
                selected.setGrupo("");
                Dao dao = callbacks.getDbHelper().getAsignaturaDao();
                try {
                    // The id read after create becomes cursoId, so the redraw from memory
                    // preselects the new course.
                    dao.create(selected);
                    callbacks.reloadAsignaturas();
                    if (asignaturas == null) {
                        asignaturas = new ArrayList();
                    }
                    asignaturas.add(selected);
                    cursoId = selected.getId();
                    loadAsignaturas(false);
                } catch (SQLException e) {
                    LogUtil.error("EditarCursoFragment", e);
                }
            }
        } else if (viewId == R.id.nivel) {
            selected.setNivel(text);
            textNivel.setText(text);
        } else if (viewId == R.id.grupo) {
            selected.setGrupo(text);
            textGrupo.setText(text);
        } else if (viewId == R.id.materia) {
            selected.setMateria(text);
            textMateria.setText(text);
        } else if (viewId == R.id.descripcion) {
            // Descriptions are capped at 100 characters before being stored and shown.
            if (text != null && text.length() > 100) {
                text = text.substring(0, 100);
            }
            selected.setDescripcion(text);
            textDescripcion.setText(text);
        } else if (viewId == R.id.base) {
            // The course stores the value parsed by TextFormats.parseIntOrZero, while the label
            // shows the raw text as typed.
            selected.setBase(TextFormats.parseIntOrZero(text));
            textBase.setText(text);
        }
    }

    /**
     * The full edition always returns true. The lite edition allows new or duplicate courses only
     * while the host's selection has at most one item: 1 item is allowed, 2 are blocked.
     */
    private boolean isWithinLiteLimit() {
        boolean result = true;
        if (AppUtils.isLiteVersion(getActivity())) {
            List items = callbacks.getSeleccion();
            if (items != null && items.size() > 1) {
                result = false;
            }
        }
        return result;
    }

}
