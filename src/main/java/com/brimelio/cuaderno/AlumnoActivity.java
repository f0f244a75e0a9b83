/*
 * Runs the students screen for the current subject: it loads the subject's students, their
 * evaluation states and the counts of unseen notes into fields, and hands them to the list, detail
 * and notes fragments through the callback getters. It picks a layout at start-up. When the header
 * view exists it shows all three panes at once; otherwise a single container swaps fragments and
 * uses the back stack. Every user action (number dialog, state icon, note update, photo edit)
 * saves through the database helper's DAOs and then calls refreshFragments, which updates the
 * fragments already shown or replaces them. Photo editing runs as a chain: an options dialog, then
 * a camera or gallery activity result, then a crop activity result, then setFoto, with fotoTemp
 * holding the student id between the steps.
 */
package com.brimelio.cuaderno;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.brimelio.cuaderno.database.DbQueries;
import com.brimelio.cuaderno.fragments.AlumnoDetalleFragment;
import com.brimelio.cuaderno.fragments.AlumnoListaFragment;
import com.brimelio.cuaderno.fragments.AnotacionesAlumnoListaFragment;
import com.brimelio.cuaderno.fragments.callbacks.AlumnoEvaluacionCallback;
import com.brimelio.cuaderno.fragments.dialogs.TextDialogFragment;
import com.brimelio.cuaderno.fragments.dialogs.TextDialogListener;
import com.brimelio.cuaderno.lite.R;
import com.brimelio.cuaderno.modelo.alumnos.Alumno;
import com.brimelio.cuaderno.modelo.alumnos.AlumnoAsignatura;
import com.brimelio.cuaderno.modelo.cursos.Asignatura;
import com.brimelio.cuaderno.modelo.datos.AnotacionAlumno;
import com.brimelio.cuaderno.modelo.datos.EstadoAlumno;
import com.brimelio.cuaderno.util.LogUtil;
import com.brimelio.cuaderno.util.StorageUtils;
import com.brimelio.cuaderno.util.TextFormats;
import com.brimelio.cuaderno.view.CropSelectorAdapter;
import com.brimelio.cuaderno.view.SelectorItem;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Pantalla de alumnos de la asignatura actual.
 *
 * Muestra el listado de alumnos, el detalle del alumno seleccionado y sus anotaciones. Si no
 * hay espacio suficiente en la pantalla cada parte se muestra por separado.
 */
public class AlumnoActivity
        extends OrdenarAlumnosActivity
        implements
        View.OnClickListener,
        AlumnoEvaluacionCallback,
        TextDialogListener,
        FragmentManager.OnBackStackChangedListener {

    /**
     * Iconos usados para los estados de viualización de la evaluación de los alumnos.
     */
    public static final int[] estadoIcons = new int[]{
            R.drawable.icono_calificar_0,
            R.drawable.icono_calificar_a,
            R.drawable.icono_calificar_b,
            R.drawable.icono_calificar_c,
            R.drawable.icono_calificar_d,
            R.drawable.icono_calificar_e,
            R.drawable.icono_calificar_f,
            R.drawable.icono_calificar_g,
            R.drawable.icono_calificar_h};

    /**
     * True only when the layout has the persistent header view; it decides between updating three
     * panes in place and swapping a single container with back-stack navigation.
     */
    private boolean twoPane;
    /**
     * Set in single-pane mode when the list needs a refresh but is not on screen;
     * onBackStackChanged applies it once the list is shown again.
     */
    private boolean pendingRefresh;
    /**
     * Evaluation state per student, keyed by student id, with one entry for each loaded student;
     * some entries may not be saved in the database yet.
     */
    private SparseArray estados;
    /**
     * Students of the current subject, sorted by the current comparator; fragments read this same
     * list through getListado.
     */
    private List alumnos;
    /**
     * Currently selected student; loadAlumnos, selectAlumno and showAnotaciones replace it, and
     * the header and fragments are refreshed from it.
     */
    private Alumno alumno;
    /**
     * Unseen-note data for the current subject as returned by the query helper, read by fragments
     * through getAnotaciones.
     */
    private SparseArray anotaciones;
    /**
     * Null in single-pane mode, which makes updateHeader do nothing.
     */
    private TextView tituloAlumno;
    private View colorIzquierdo;
    private View colorDerecho;
    private View asignaturaTituloLayout;
    private ImageView abcdImage;
    private TextView numeroText;

    /**
     * Foto temporal mientra se está recortando y procesando.
     */
    FotoTemporal fotoTemp;

    /**
     * Chooses the student to select: a restored state takes the saved id, while a fresh start
     * takes the intent extra and asks for an explicit selection only when that id is above 0. It
     * then loads data, detects the layout, and either selects that student or just refreshes all
     * fragments.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        int idAlumno = 0;
        boolean selectAlumno = false;

        /// Inicializar parámetros
        if (bundle != null) {
            // A restored state never triggers selectAlumno; the saved id only picks the default
            // student inside loadAlumnos, and refreshFragments rebuilds the panes.
            idAlumno = bundle.getInt("id_alumno");
            if (bundle.containsKey("alumnoFotoId")) {
                // Only the student id of a photo edit in progress survives recreation; its uri is
                // not saved, so later crop steps see a null uri.
                fotoTemp = new FotoTemporal();
                fotoTemp.alumnoId = bundle.getInt("alumnoFotoId");
            }
        } else {
            idAlumno = getIntent().getIntExtra("id_alumno", 0);
            selectAlumno = idAlumno > 0;
        }

        /// Inicializar el listado de alumnos
        loadAlumnos(idAlumno);
        // loadAlumnos falls back to the first student when the id is not found, so selection is
        // kept only when the loaded student is really the one asked for. Example: extra 7 with no
        // student 7 loads the first student, and selectAlumno becomes false.
        if (selectAlumno && alumno != null && idAlumno == alumno.getId()) {
            selectAlumno = true;
        } else {
            selectAlumno = false;
        }

        /// Alumno seleccionado
        int alumnoId = alumno == null ? idAlumno : alumno.getId();

        /// Cabecera de detalle
        View persistent = findViewById(R.id.alumno_titulo_layout);
        if (persistent != null) {
            // The header holder is found only in the wide layout, so its presence is used as the
            // test for the three-pane mode.
            twoPane = true;
            tituloAlumno = (TextView) persistent.findViewById(R.id.alumno_titulo);
            colorIzquierdo = persistent.findViewById(R.id.alumno_color_izq);
            colorDerecho = persistent.findViewById(R.id.alumno_color_der);
            numeroText = (TextView) findViewById(R.id.alumno_numero);
            numeroText.setOnClickListener(this);
            abcdImage = (ImageView) findViewById(R.id.alumno_abcd);
            abcdImage.setOnClickListener(this);
            updateHeader();
        } else {
            tituloAlumno = null;
        }

        // Campos comunes entre asignaturas
        asignaturaTituloLayout = findViewById(R.id.asignatura_titulo_layout);
        if (asignaturaTituloLayout != null) {
            TextFormats.bindCourseSummary(getCurrentAsignatura(), asignaturaTituloLayout);
        }

        /// Ir a la selección
        getSupportFragmentManager().addOnBackStackChangedListener(this);
        if (selectAlumno) {
            // sinBack is true, so the first detail shown from an intent is not pushed on the back
            // stack and back leaves the screen.
            selectAlumno(alumnoId, false, true);
        } else {
            refreshFragments(true, true, true);
        }
    }

    @Override
    public void onClick(View v) {
        // The header number dialog updates the list but not the detail, because showNumeroDialog
        // gets false for the detail flag.
        if (v.getId() == R.id.alumno_numero) {
            showNumeroDialog(false, alumno == null ? 0 : alumno.getId());
        } else if (v.getId() == R.id.alumno_abcd) {
            // The tag was set by updateHeader to the shown student's EstadoAlumno; the list is
            // refreshed and the header icon is set directly from the returned resource.
            int resId = advanceEstado(true, false, (EstadoAlumno)v.getTag());
            abcdImage.setImageResource(resId);
        }
    }

    /**
     * Result of the number dialog opened by showNumeroDialog; the extras carry the student id and
     * which panes to refresh.
     */
    @Override
    public final void onSelected(String text, String texto2, Bundle extras) {
        // Obtener el alumno
        int alumnoId = extras.getInt("id_alumno", 0);
        boolean lista = extras.getBoolean("lista", true);
        boolean detalle = extras.getBoolean("actualizarDetalle", true);
        Alumno alumno = findAlumno(alumnoId);
        SparseArray asignaturas = getAlumnoAsignaturas();
        if (alumno != null && asignaturas != null) {
            AlumnoAsignatura aa = (AlumnoAsignatura)asignaturas.get(alumno.getId());
            // Non-numeric text is stored as 0 by parseIntOrZero, while the header shows the raw
            // text.
            aa.setNumero(TextFormats.parseIntOrZero(text));
            Dao<AlumnoAsignatura, Integer> dao = getDbHelper().getAlumnoAsignaturaDao();
            try {
                // A failed update is only logged; the in-memory number and the header keep the new
                // value.
                dao.update(aa);
            } catch (SQLException ex) {
                LogUtil.error("Error actualizando alumno", ex);
            }
            if (numeroText != null) {
                numeroText.setText(text);
            }
            refreshFragments(lista, detalle, false);
        }
    }

    /**
     * Actualiza la cabecera de la aplicación con los datos del alumno actual.
     */
    void updateHeader() {
        // Only the three-pane layout has a header, because tituloAlumno is set only there.
        if (tituloAlumno != null) {
            SparseArray alumnoAsignaturas = getAlumnoAsignaturas();
            if (alumno != null && alumnoAsignaturas != null) {
                TextFormats.setStudentName(tituloAlumno, alumno, false);
                colorIzquierdo.setBackgroundColor(TextFormats.colorOf(alumno.getColor1(), Color.TRANSPARENT));
                colorDerecho.setBackgroundColor(TextFormats.colorOf(alumno.getColor2(), Color.TRANSPARENT));

                // Valor del número
                AlumnoAsignatura alas = (AlumnoAsignatura)alumnoAsignaturas.get(alumno.getId());
                // Students with no subject link show 0.
                numeroText.setText(alas==null?"0":Integer.toString(alas.getNumero()));

                // Estado del ABCD
                EstadoAlumno estado = estados == null ? null : (EstadoAlumno)estados.get(alumno.getId());
                // Without a state the image is hidden, so no earlier student's icon and tag stay.
                if (estado != null) {
                    abcdImage.setVisibility(View.VISIBLE);
                    // The state value is used directly as an index into estadoIcons, so it must
                    // stay between 0 and 8; advanceEstado keeps it in that range.
                    abcdImage.setImageResource(estadoIcons[estado.getEstado()]);
                    abcdImage.setTag(estado);
                } else {
                    abcdImage.setVisibility(View.INVISIBLE);
                    abcdImage.setTag(null);
                }
            } else {
                // No selection or no subject links: the header is cleared and the state icon
                // hidden.
                tituloAlumno.setText(null);
                colorIzquierdo.setBackgroundColor(Color.TRANSPARENT);
                colorDerecho.setBackgroundColor(Color.TRANSPARENT);
                numeroText.setText(null);
                abcdImage.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the selected student and any photo edit in progress so onCreate can restore them
        // after recreation.
        super.onSaveInstanceState(outState);
        if (alumno != null) {
            outState.putInt("id_alumno", alumno.getId());
        }
        if (fotoTemp != null) {
            outState.putInt("alumnoFotoId", fotoTemp.alumnoId);
        }
    }

    @Override final int getContentLayout() { return R.layout.activity_alumno; }

    @Override final MenuOption getSeccion() { return MenuOption.ALUMNOS; }

    /**
     * Single-pane only: pops back to before the first back-stack entry, which removes every detail
     * or notes screen pushed on top of the list.
     */
    @Override final void popDetail() {
        if (!twoPane) {
            FragmentManager fm = getSupportFragmentManager();
            if (fm.getBackStackEntryCount() > 0) {
                fm.popBackStack(fm.getBackStackEntryAt(0).getId(),
                        FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        }
    }

    /**
     * Keeps the current student selected if it still exists after the reload, then refreshes the
     * subject title and all panes.
     */
    @Override final void reloadData() {
        super.reloadData();
        if (asignaturaTituloLayout != null) {
            TextFormats.bindCourseSummary(getCurrentAsignatura(), asignaturaTituloLayout);
        }
        int alumnoId = alumno == null ? 0 : alumno.getId();
        loadAlumnos(alumnoId);
        refreshFragments(true, true, true);
    }

    /**
     * Sorts the shared list in place, so fragments that hold this list see the new order, then
     * refreshes every pane.
     */
    @Override final void reordenar() {
        if (getComparadorOrden() != null && alumnos != null) {
            Collections.sort(alumnos, getComparadorOrden());
            refreshFragments(true, true, true);
        }
    }

    /**
     * Loads students, states and unseen notes for the current subject and picks the selected
     * student: the one with the given id, else the first. Example: id 0 with students [5, 9]
     * selects 5. With no subject, alumnos, alumno and estados stay null.
     */
    private void loadAlumnos(int id) {
        int asignaturaId = getCurrentAsignatura() == null ? 0 : getCurrentAsignatura().id;
        // Cleared first so a missing subject or a failed query leaves no data from an earlier
        // subject.
        alumnos = null;
        alumno = null;
        estados = null;
        if (asignaturaId > 0) {
            try {
                // Listado de alumnos y alumno predeterminado
                alumnos = DbQueries.findAlumnosByAsignatura(getDbHelper(), asignaturaId);
                if (alumnos != null && !alumnos.isEmpty()) {
                    for (Alumno a : (List<Alumno>)alumnos) {
                        if (a.getId() == id) {
                            alumno = a;
                            break;
                        }
                    }
                    if (alumno == null) {
                        // The default is taken before sorting, so it is the first student in query
                        // order, not in display order.
                        alumno = (Alumno)alumnos.get(0);
                    }
                }
                if (getComparadorOrden() != null && alumnos != null) {
                    Collections.sort(alumnos, getComparadorOrden());
                }

                // Estado de evaluación de alumnos
                Dao<EstadoAlumno, Integer> dao = getDbHelper().getEstadoAlumnoDao();
                // One query per student; a student with no saved state gets a new in-memory object
                // linked to the student and subject, which advanceEstado later saves with
                // createOrUpdate.
                estados = new SparseArray<>();
                for (Alumno alumno : (List<Alumno>)alumnos) {
                    QueryBuilder<EstadoAlumno, Integer> qb = dao.queryBuilder();
                    Where<EstadoAlumno, Integer> where = qb.where();
                    where.eq("asignatura_id", asignaturaId).and().eq("alumno_id", alumno.getId());
                    EstadoAlumno ea = dao.queryForFirst(qb.prepare());
                    if (ea == null) {
                        // Añadir objeto sin persistir
                        ea = new EstadoAlumno();
                        ea.setAlumno(alumno);
                        ea.setAsignatura(new Asignatura(asignaturaId));
                    }
                    estados.put(alumno.getId(), ea);
                }

                // Anotaciones no vistas
                anotaciones = DbQueries.findTiposAnotacionesNoVistas(getDbHelper(), asignaturaId);
            } catch (SQLException e) {
                // On a query error, whatever was filled before the failure stays in place.
                LogUtil.error("AlumnoFragment", e);
            }
        }
    }

    /**
     * Getters the fragments use to read this activity's shared data; they return the fields
     * themselves, not copies.
     */
    @Override
    public final List getListado() {
        return alumnos;
    }

    @Override
    public final SparseArray getEstados() {
        return estados;
    }

    @Override
    public final SparseArray getAnotaciones() {
        return anotaciones;
    }

    @Override
    public final boolean isActivo() {
        // Reports the three-pane mode.
        return twoPane;
    }

    @Override
    public final void navigateToAlumno(int alumnoId) {
        // Keeps the current container fragment in single-pane mode, so the detail is replaced only
        // when it is not already shown.
        selectAlumno(alumnoId, false, false);
    }

    @Override
    public final void showAnotaciones(int alumnoId) {
        // Actualizar datos del alumno y localizar el id de fragment de anotaciones
        alumno = findAlumno(alumnoId);
        int id = alumno == null ? 0 : alumno.getId();

        FragmentManager fm = getSupportFragmentManager();
        // In three panes the notes pane is created when empty or pointed at the student; in a
        // single pane the notes replace the container and push an "anotaciones" entry so back
        // returns.
        if (twoPane) {
            Fragment fragment = fm.findFragmentById(R.id.fragment_2);
            if (fragment == null) {
                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(R.id.fragment_2, AnotacionesAlumnoListaFragment.newInstance(id));
                ft.commit();
            } else {
                // Actualizar
                ((AnotacionesAlumnoListaFragment)fragment).setAlumno(alumno);
            }
        } else {
            // Mostrar el nuevo fragment que añade el objeto a la pila
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.fragment, AnotacionesAlumnoListaFragment.newInstance(id));
            ft.addToBackStack("anotaciones");
            ft.commit();
        }
    }

    /**
     * Called after the detail edits the selected student: the list is refreshed first, then the
     * student and its contact are saved; save errors are only logged.
     */
    @Override
    public final void saveAlumno(boolean reloadAsignaturas) {
        // Actualizaciones de datos del alumno tras editar
        refreshFragments(true, false, false);
        if (alumno != null) {
            // Guardar el alumno
            Dao<Alumno, Integer> dao = getDbHelper().getAlumnoDao();
            try {
                dao.update(alumno);

                // Actualizar contacto
                if (alumno.getContacto() != null) {
                    // createOrUpdate inserts a contact that has no row yet.
                    getDbHelper().getContactoDao().createOrUpdate(alumno.getContacto());
                }
            } catch (SQLException e) {
                LogUtil.error("AlumnoActivity", e);
            }
        }

        // Actualización de datos comunes (para el nombre del curso y la asignatura)
        if (reloadAsignaturas) {
            ((CuadernoApplication)getApplication()).loadAsignaturas(getDbHelper());
            if (asignaturaTituloLayout != null) {
                TextFormats.bindCourseSummary(getCurrentAsignatura(), asignaturaTituloLayout);
            }
        }
    }

    /**
     * Actualiza el o los fragmentos mostrados en la vista.
     *
     * @param lista Indica si se debe actualizar el listado.
     * @param detalle Indica si se debe actualizar los datos generales
     * @param anotaciones INdica si se debe actualizar las anotaciones.
     */
    private void refreshFragments(boolean lista, boolean detalle, boolean anotaciones) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = null;
        // With no selected student, fragments get id 0.
        int id = alumno == null ? 0 : alumno.getId();
        if (twoPane) {
            // Actualizar cabecera
            updateHeader();

            // Actualizar listado izquierdo
            if (lista) {
                Fragment fragment = fm.findFragmentById(R.id.lista_fragment);
                if (fragment instanceof AlumnoListaFragment) {
                    ((AlumnoListaFragment)fragment).selectAlumno(id, true);
                } else {
                    ft = fm.beginTransaction();
                    ft.replace(R.id.lista_fragment, AlumnoListaFragment.newInstance(id));
                }
            }

            // Actualizar detalle central
            if (detalle) {
                Fragment fragment = fm.findFragmentById(R.id.fragment);
                if (fragment instanceof AlumnoDetalleFragment) {
                    ((AlumnoDetalleFragment) fragment).setAlumno(alumno);
                } else {
                    // The transaction is started lazily so that several replacements go into a
                    // single commit.
                    if (ft == null) {
                        ft = fm.beginTransaction();
                    }
                    ft.replace(R.id.fragment, AlumnoDetalleFragment.newInstance(id));
                }
            }

            // Actualizar listado de contenidos derecho
            if (anotaciones) {
                Fragment fragment = fm.findFragmentById(R.id.fragment_2);
                if (fragment instanceof AnotacionesAlumnoListaFragment) {
                    ((AnotacionesAlumnoListaFragment)fragment).setAlumno(alumno);
                } else {
                    if (ft == null) {
                        ft = fm.beginTransaction();
                    }
                    ft.replace(R.id.fragment_2, AnotacionesAlumnoListaFragment.newInstance(id));
                }
            }
        } else {
            // La lógica en caso de dispositivo con pantalla angosta es volver al listado
            // cuando se haga "back" o cuando se produce alguna acción que se deba mostrar
            // en la lista
            Fragment fragment = fm.findFragmentById(R.id.fragment);
            if (fragment instanceof AlumnoListaFragment) {
                if (lista) {
                    ((AlumnoListaFragment) fragment).selectAlumno(id, true);
                }
            } else if (fragment instanceof AlumnoDetalleFragment) {
                if (detalle) {
                    ((AlumnoDetalleFragment)fragment).setAlumno(alumno);
                }
                if (lista) {
                    pendingRefresh = true;
                }
            } else if (fragment instanceof AnotacionesAlumnoListaFragment) {
                if (anotaciones) {
                    ((AnotacionesAlumnoListaFragment)fragment).setAlumno(alumno);
                } else if (lista) {
                    pendingRefresh = true;
                }
            } else {
                // No known fragment in the container yet (first start): the list is placed without
                // a back-stack entry so it is the base screen.
                ft = fm.beginTransaction();
                ft.replace(R.id.fragment, AlumnoListaFragment.newInstance(id));
            }
        }
        if (ft != null) {
            ft.commit();
        }
    }

    /**
     * Opened from a fragment, so both list and detail are refreshed when the dialog returns.
     */
    @Override
    public final void editNumero(int alumnoId) {
        // Mostrar el cuadro de diálogo para definir el número
        showNumeroDialog(true, alumnoId);
    }

    /**
     * Muestra el cuadro de diálogo para cambiar el número de un alumno.
     *
     * @param reiniciarListado Indica si se debe actualizar el detalle al terminar.
     * @param alumnoId Identificador del alumno.
     */
    private void showNumeroDialog(boolean reiniciarListado, int alumnoId) {
        // Recuperar el número del alumno
        Alumno alumno = findAlumno(alumnoId);
        SparseArray asignaturas = getAlumnoAsignaturas();
        if (alumno != null && asignaturas != null) {
            AlumnoAsignatura aa = (AlumnoAsignatura)asignaturas.get(alumno.getId());

            // Mostrar el texto
            Bundle extras = new Bundle();
            extras.putInt("id_alumno", alumnoId);
            // The list is always refreshed; only the detail flag varies with the caller.
            extras.putBoolean("lista", true);
            extras.putBoolean("actualizarDetalle", reiniciarListado);
            TextDialogFragment.newNumberDialog(
                    getString(R.string.alumno_numero_dialog),
                    aa==null?"0":Integer.toString(aa.getNumero()),
                    extras,
                    this,
                    getSupportFragmentManager());
        }
    }

    /**
     * Called from the list: the detail is refreshed and the list is not.
     */
    @Override
    public final int nextEstado(EstadoAlumno estado) {
        return advanceEstado(false, true, estado);
    }

    /**
     * Calcula la nueva posición de un estado y devuelve el recurso a mostrar.
     *
     * @param listado Indica si se debe actualizar el listado.
     * @param detalle Indica si se debe actualizar el detalle.
     * @param estado Estado del alumno a actualizar.
     */
    private int advanceEstado(boolean listado, boolean detalle, EstadoAlumno estado) {
        int pos = (estado.getEstado() + 1) % estadoIcons.length;
        estado.setEstado(pos);
        try {
            // A save error is only logged; the in-memory state has already changed.
            getDbHelper().getEstadoAlumnoDao().createOrUpdate(estado);
        } catch (SQLException e) {
            LogUtil.error("AlumnoListaFragment", e);
        }
        refreshFragments(listado, detalle, false);
        return estadoIcons[pos];
    }

    /**
     * Saves a note and reloads the unseen-note data, since the change can alter what counts as
     * unseen, then refreshes the list that shows them.
     */
    @Override
    public final void updateAnotacion(AnotacionAlumno anotacion) {
        // Actualizar la anotación
        Dao<AnotacionAlumno, Integer> dao = getDbHelper().getAnotacionAlumnoDao();
        try {
            dao.update(anotacion);

            // Actualizar anotaciones por el posible cambio en anotaciones no leídas
            int asignaturaId = getCurrentAsignatura() == null ? 0 : getCurrentAsignatura().id;
            if (asignaturaId > 0) {
                anotaciones = DbQueries.findTiposAnotacionesNoVistas(getDbHelper(), asignaturaId);
            }
        } catch (SQLException ex) {
            LogUtil.error("AlumnoActivity", ex);
        }

        // Actualizar listado
        refreshFragments(true, false, false);
    }

    /**
     * forzarDetalle makes the single-pane mode always push a new detail, even when one is already
     * shown.
     */
    @Override
    public final void showAlumnoDetalle(int alumnoId) {
        selectAlumno(alumnoId, true, false);
    }

    /**
     * Starts a photo edit by setting fotoTemp before the options dialog, so later activity results
     * know which student to update. The delete option appears only when the student has a photo.
     * Example: with a photo the options are delete, camera, gallery; without one they are camera,
     * gallery.
     */
    @Override
    public final void editFoto(int alumnoId) {
        // Localizar el alumno
        Alumno alumno = findAlumno(alumnoId);
        if (alumno != null) {
            // Opciones de la foto
            fotoTemp = new FotoTemporal();
            fotoTemp.alumnoId = alumnoId;
            AlertDialog.Builder builder;
            builder = new AlertDialog.Builder(this);
            int eliminarOffset = alumno.getFoto() == null ? 0 : 1;
            // eliminarOffset shifts the camera and gallery options down one place when delete
            // comes first.
            final String choice[] = new String[eliminarOffset + 2];
            if (alumno.getFoto() != null) {
                choice[0] = getString(R.string.alumno_foto_eliminar);
            }
            choice[eliminarOffset] = getString(R.string.alumno_foto_camara);
            choice[eliminarOffset + 1] = getString(R.string.alumno_foto_galeria);
            FotoDialogListener listener = new FotoDialogListener(this, choice, alumno);
            builder.setItems(choice, listener);
            builder.show();
        }
    }

    /**
     * Busca un alumno recuperado por la base de datos.
     *
     * @param id Identificador del alumno.
     * @return Objeto recuperado o null si no se encuentra.
     */
    private Alumno findAlumno(int id) {
        Alumno alumno = null;
        if (alumnos != null) {
            for (Alumno a : (List<Alumno>)alumnos) {
                if (a.getId() == id) {
                    alumno = a;
                    break;
                }
            }
        }
        return alumno;
    }

    /**
     * Selecciona un nuevo alumno.
     *
     * @param id Identificador del alumnos
     * @param forzarDetalle Indica si en pantallas angostas se debe mostrar siempre un nuevo detalle.
     * @param sinBack Indica si el nuevo detalle no se añade a la pila.
     * */
    private void selectAlumno(int id, boolean forzarDetalle, boolean sinBack) {
        // Seleccionar el objeto alumno
        FragmentTransaction ft = null;
        FragmentManager fm = getSupportFragmentManager();
        alumno = null;
        // Unlike findAlumno, this loop has no null check, so alumnos must be loaded before it
        // runs.
        for (Alumno a : (List<Alumno>)alumnos) {
            if (a.getId() == id) {
                alumno = a;
                break;
            }
        }

        // Actualizar el título
        updateHeader();

        // Actualizar fragments
        int alumnoId = alumno == null ? 0 : alumno.getId();
        Fragment fragment;
        if (twoPane) {
            // Orden de selección
            fragment = fm.findFragmentById(R.id.lista_fragment);
            if (fragment instanceof AlumnoListaFragment) {
                ((AlumnoListaFragment)fragment).selectAlumno(alumnoId, false);
            } else {
                ft = fm.beginTransaction();
                ft.replace(R.id.lista_fragment, AlumnoListaFragment.newInstance(id));
            }

            // Actualizar el listado de anotaciones
            fragment = fm.findFragmentById(R.id.fragment_2);
            // Any fragment already in the notes pane is cast to the notes fragment.
            if (fragment == null) {
                if (ft == null) {
                    ft = fm.beginTransaction();
                }
                ft.replace(R.id.fragment_2, AnotacionesAlumnoListaFragment.newInstance(alumnoId));
            } else {
                ((AnotacionesAlumnoListaFragment)fragment).setAlumno(alumno);
            }

            // Actualizar el detalle
            fragment = fm.findFragmentById(R.id.fragment);
        } else {
            if (forzarDetalle) {
                // Forcing a null fragment skips the in-place update below, so a new detail is
                // always created.
                fragment = null;
            } else {
                // Mantener el fragment
                fragment = fm.findFragmentById(R.id.fragment);
            }
        }

        // Cargar el objeto en el fragment si es posible
        if (fragment instanceof AlumnoDetalleFragment) {
            ((AlumnoDetalleFragment)fragment).setAlumno(alumno);
        } else {
            // Mostrar un nuevo objeto
            if (ft == null) {
                ft = fm.beginTransaction();
            }
            ft.replace(R.id.fragment, AlumnoDetalleFragment.newInstance(alumnoId));
            if (!twoPane && !sinBack) {
                // Named "detail" so back in a single pane returns to the list; three panes never
                // use the back stack.
                ft.addToBackStack("detail");
            }
        }
        if (ft != null) {
            ft.commit();
        }
    }

    /**
     * Evento de navegación atrás/arriba.
     */
    @Override
    public void onBackStackChanged() {
        // Applies a deferred list refresh only once the list is back in the container; the flag
        // stays set while another fragment is still shown.
        if (!twoPane && pendingRefresh) {
            FragmentManager fm = getSupportFragmentManager();
            Fragment fragment = fm.findFragmentById(R.id.fragment);
            if (fragment instanceof AlumnoListaFragment) {
                int id = alumno == null ? 0 : alumno.getId();
                ((AlumnoListaFragment)fragment).selectAlumno(id, true);
                pendingRefresh = false;
            }
        }
    }

    /**
     * Recuperación de resultados de edición de una imagen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        // Any result that is not OK is ignored, and fotoTemp stays as it is.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Cámara -> Procesar
                case 1: {
                    // Camera result goes on to cropping with request code 2; the gallery result
                    // (3) stores the picked uri and goes on with code 4, so each source has its
                    // own crop code.
                    startCrop(2);
                    break;
                }

                // Selector
                case 3: {
                    if (fotoTemp != null) {
                        fotoTemp.uri = data.getData();
                        startCrop(4);
                    }
                    break;
                }

                // Recorte de foto -> guardar
                case 2: {
                    handleImageResult(data);
                    // After saving, the file at the stored uri is deleted if fotoTemp is still set
                    // at this point.
                    if (fotoTemp != null && fotoTemp.uri != null) {
                        File tempFile = new File(fotoTemp.uri.getPath());
                        if (tempFile.exists() && !tempFile.delete()) {
                            LogUtil.warn("AlumnoActivity", "No se pudo eliminar el fichero " + tempFile.getAbsolutePath());
                        }
                    }
                    break;
                }
                case 4: {
                    handleImageResult(data);
                    break;
                }
            }
        }
    }

    /** Gestiona el resultado procesado de una imagen. */
    private void handleImageResult(Intent data) {
        Uri uri = data == null ? null : data.getData();
        if (uri == null) {
            // Recuperar Bitmap
            Bundle extras = data == null ? null : data.getExtras();
            if (extras != null) {
                Bitmap bmp = extras.getParcelable("data");
                setFoto(saveBitmapToFile(bmp));
            }
        } else {
            setFoto(uri);
        }
    }

    /** Guarda el mapa de bits especificado en un fichero accesible y devuelve el URI. */
    private static Uri saveBitmapToFile(Bitmap bitmap) {
        boolean success = false;
        // The file name uses the current time in milliseconds, so each save gets a new name.
        File file = StorageUtils.getFile("i_" + System.currentTimeMillis() + ".jpg");
        if (file != null && bitmap != null) {
            try {
                FileOutputStream fos = new FileOutputStream(file);
                // Quality 90 on the 0–100 JPEG scale; success stays false if the file or bitmap is
                // missing, the file cannot be opened, or compression fails.
                success = bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            } catch (FileNotFoundException e) {
                LogUtil.error("AlumnoActivity", "Error guardando imagen", e);
            }
        }
        return success ? Uri.fromFile(file) : null;
    }

    /** Inicia la actividad para recortar la imagen. */
    private void startCrop(int requestCode) {
        // Looks up the activities that handle the crop action: none shows an error toast, one is
        // started directly with an explicit component, and several are offered in a chooser dialog
        // that starts the chosen one with the same request code.
        Intent cropIntent = new Intent("com.android.camera.action.CROP");
        cropIntent.setType("image/*");
        PackageManager pm = getPackageManager();
        List<ResolveInfo> list = pm == null ? null : pm.queryIntentActivities(cropIntent, 0);
        int listSize = list == null ? 0 : list.size();
        if (listSize == 0) {
            Toast.makeText(this,
                    R.string.alumno_foto_crop_error,
                    Toast.LENGTH_SHORT).show();
        } else {
            // Nothing starts without a source uri from fotoTemp.
            if (fotoTemp != null && fotoTemp.uri != null) {
                cropIntent.setDataAndType(fotoTemp.uri, "image/*");
                cropIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                // Detalles de la imagen
                cropIntent.putExtra("outputX", 220);
                cropIntent.putExtra("outputY", 220);
                cropIntent.putExtra("aspectX", 1);
                cropIntent.putExtra("aspectY", 1);
                cropIntent.putExtra("scale", true);
                cropIntent.putExtra("return-data", true);
                cropIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
                cropIntent.putExtra("output", Uri.fromFile(StorageUtils.getFile(
                        "i_" + System.currentTimeMillis() + ".jpg")));

                // Seleccionar el editor
                if (listSize == 1) {
                    Intent i = new Intent(cropIntent);
                    ResolveInfo res = list.get(0);
                    // Entries without activity info cannot be targeted, so they are skipped here
                    // and in the chooser.
                    if (res.activityInfo != null) {
                        i.setComponent(new ComponentName(
                                res.activityInfo.packageName, res.activityInfo.name));
                        startActivityForResult(i, requestCode);
                    }
                } else {
                    // Generar listado de editores
                    ArrayList<SelectorItem> items = new ArrayList<>();
                    for (ResolveInfo resolveInfo : list) {
                        if (resolveInfo.activityInfo != null) {
                            SelectorItem item = new SelectorItem();
                            item.text = pm.getApplicationLabel(resolveInfo.activityInfo.applicationInfo);
                            item.icon = pm.getApplicationIcon(resolveInfo.activityInfo.applicationInfo);
                            item.intent = new Intent(cropIntent);
                            item.intent.setComponent(new ComponentName(
                                    resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name));
                            items.add(item);
                        }
                    }

                    CropSelectorAdapter adapter = new CropSelectorAdapter(getApplicationContext(), items);
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(R.string.alumno_foto_crop_chooser);
                    builder.setAdapter(adapter, new AccionDialogListener(this, items, requestCode));
                    // Cancelling the chooser is handled by FotoCancelListener.
                    builder.setOnCancelListener(new FotoCancelListener(this));
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            }
        }
    }

    /**
     * Actualiza el alumno con la imagen designada.
     *
     * @param uri URI de la imagen seleccionada, puede ser null si se debe eliminar
     * la foto actual.
     */
    final void setFoto(Uri uri) {
        if (alumnos != null && fotoTemp != null) {
            Alumno alumno = findAlumno(fotoTemp.alumnoId);
            if (alumno != null) {
                // Actualizar el alumno
                Dao<Alumno, Integer> dao = getDbHelper().getAlumnoDao();

                // Eliminar el fichero previo
                if (alumno.getFoto() != null) {
                    File tempFile = StorageUtils.getFile(alumno.getFoto());
                    if (tempFile != null && tempFile.exists() && !tempFile.delete()) {
                        LogUtil.warn("AlumnoActivity", "No se pudo eliminar el fichero " + tempFile.getAbsolutePath());
                    }
                }

                // Actualizar el nombre del fichero
                alumno.setFoto(uri == null ? null : uri.getLastPathSegment());
                try {
                    dao.update(alumno);
                } catch (SQLException e) {
                    LogUtil.error("Error actualizando alumno", e);
                }

                // Limpiar el fichero temporal y refrescar las entradas
                fotoTemp = null;
                refreshFragments(true, true, false);
            }
        }
    }
}
