/*
 * Shows the reports section for the current subject, in one pane or two depending on the layout,
 * and produces report files through a headless task fragment. Students and evaluations are loaded
 * up front, and tasks are loaded on demand and cached per evaluation. Fragments read this data
 * through the InformeCallback methods. createInforme adds an InformeTaskFragment tagged "task",
 * which hands its outcome to onReportReady. onReportReady shows a toast, offers the CSV file
 * through a share intent and then removes the task fragment.
 */
package com.brimelio.cuaderno;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Toast;

import com.brimelio.cuaderno.database.DbQueries;
import com.brimelio.cuaderno.fragments.InformeFragment;
import com.brimelio.cuaderno.fragments.InformeListaFragment;
import com.brimelio.cuaderno.fragments.callbacks.InformeCallback;
import com.brimelio.cuaderno.fragments.tasks.ReportResult;
import com.brimelio.cuaderno.fragments.tasks.InformeTaskFragment;
import com.brimelio.cuaderno.fragments.tasks.ReportListener;
import com.brimelio.cuaderno.lite.R;
import com.brimelio.cuaderno.util.LogUtil;
import com.brimelio.cuaderno.util.TextFormats;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;

/**
 * Pantalla principal de la sección de informes.
 */
public class InformesActivity extends BaseActivity implements InformeCallback,
                                                              ReportListener {

    /**
     * Subject header view; it is null when the layout has no header, so every bind first checks
     * for it.
     */
    private View tituloLayout;

    //Datos
    private List alumnos;
    /**
     * Evaluations of the current subject; null when there is no current subject, and not
     * reassigned when the query throws.
     */
    private List evaluaciones;
    /**
     * Cached tasks of the evaluation held in evaluacionId; reloadData sets it to null so the next
     * getTareas queries again.
     */
    private List tareas;
    private int evaluacionId;

    //UI
    private boolean twoPane;
    /**
     * Headless fragment tagged "task" that builds the report; it is kept here so onReportReady can
     * remove it.
     */
    private InformeTaskFragment taskFragment;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The data is loaded before the panes are set up, so the callbacks already have lists to
        // return.
        loadData();

        tituloLayout = findViewById(R.id.asignatura_titulo_layout);
        if (tituloLayout != null) {
            TextFormats.bindCourseSummary(getCurrentAsignatura(), tituloLayout);
        }
        // Only the two-pane layout has a lista_fragment container, so its presence selects
        // two-pane mode.
        twoPane = findViewById(R.id.lista_fragment) != null;

        final FragmentManager fm = getSupportFragmentManager();
        if (twoPane) {
            // In two-pane mode the list has its own container, so a list fragment found in the
            // detail container is removed rather than shown twice.
            final Fragment detalle = fm.findFragmentById(R.id.fragment);
            if (detalle instanceof InformeListaFragment) {
                fm.beginTransaction().remove(detalle).commit();
            }
        } else if (savedInstanceState == null) {
            // The list is added only on a fresh start; after recreation the fragment manager
            // restores it, and adding it again would stack a duplicate.
            fm.beginTransaction().replace(R.id.fragment, new InformeListaFragment()).commit();
        }
        // A task fragment that already holds a result, for example one that finished while the
        // activity was being recreated, has its result handled now.
        taskFragment = (InformeTaskFragment) fm.findFragmentByTag("task");
        if (taskFragment != null && taskFragment.getReportResult() != null) {
            onReportReady(taskFragment.getReportResult());
        }
    }

    /**
     * Carga los datos necesarios para esta pantalla.
     */
    private void loadData() {
        // An id of 0 stands for "no current subject", and it leaves both lists null.
        int asignaturaId = getCurrentAsignatura() == null ? 0 : getCurrentAsignatura().id;
        if (asignaturaId == 0) {
            alumnos = null;
            evaluaciones = null;
        } else {
            try {
                alumnos = DbQueries.findAlumnosByAsignatura(getDbHelper(), asignaturaId);
                evaluaciones = DbQueries.findEvaluacionesByAsignatura(getDbHelper().getEvaluacionDao(), asignaturaId);
            } catch (SQLException e) {
                LogUtil.error("InformesActivity", e);
            }
        }
    }

    @Override
    final int getContentLayout() {
        return R.layout.activity_informe;
    }

    @Override
    final MenuOption getSeccion() {
        return MenuOption.INFORMES;
    }

    /**
     * Only single-pane mode puts the detail on the back stack, under "detail". The inclusive pop
     * removes that entry and anything above it, which returns to the list.
     */
    @Override
    final void popDetail() {
        if (!twoPane) {
            final FragmentManager fm = getSupportFragmentManager();
            if (fm.getBackStackEntryCount() > 0) {
                fm.popBackStack("detail", FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        }
    }

    /**
     * Refreshes the header, reloads students and evaluations, and drops the task cache. An open
     * InformeFragment is then told to rebuild its spinners from the new data.
     */
    @Override
    final void reloadData() {
        if (tituloLayout != null) {
            TextFormats.bindCourseSummary(getCurrentAsignatura(), tituloLayout);
        }
        loadData();
        tareas = null;
        final Fragment detalle = getSupportFragmentManager().findFragmentById(R.id.fragment);
        if (detalle instanceof InformeFragment) {
            ((InformeFragment) detalle).populateSpinners();
        }
    }

    @Override
    public final List getListado() {
        return alumnos;
    }

    @Override
    public final List getEvaluaciones() {
        return evaluaciones;
    }

    @Override
    public final List getTareas(final int evaluacion) {
        // Example: getTareas(2) queries evaluation 2 and caches the result, a second getTareas(2)
        // returns the cache, and getTareas(3) queries again. With no subject, or when the query
        // throws, whatever tareas already holds is returned.
        int asignaturaId = getCurrentAsignatura() == null ? 0 : getCurrentAsignatura().id;
        if (asignaturaId > 0) {
            if (tareas == null || evaluacionId != evaluacion) {
                try {
                    tareas = DbQueries.findTareasByAsignaturaEvaluacion(getDbHelper().getTareaDao(),
                                                                          asignaturaId, evaluacion);
                    // The id is recorded only after a successful query, so a failed load is
                    // retried on the next call.
                    evaluacionId = evaluacion;
                } catch (SQLException ex) {
                    LogUtil.error("InformesActivity", ex);
                }
            }
        }
        return tareas;
    }

    @Override
    public final boolean isActivo() {
        return twoPane;
    }

    @Override
    public final void showInforme(final int id) {
        int asignaturaId = getCurrentAsignatura() == null ? 0 : getCurrentAsignatura().id;
        // With no current subject nothing is shown.
        if (asignaturaId > 0) {
            final InformeFragment fragment = InformeFragment.newInstance(id);
            final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment, fragment);
            // In single pane the detail replaces the list and gets a back entry, so Back or
            // popDetail return to the list. In two panes only the detail pane changes.
            if (!twoPane) {
                transaction.addToBackStack("detail");
            }
            transaction.commit();
        }
    }

    @Override
    public final void createInforme(int informeId, int alumnoId, int evaluacionId, int matrizId, int orden, Date fechaInicio, Date fechaFin, int diario) {
        taskFragment = new InformeTaskFragment();
        final Bundle bundle = new Bundle();
        bundle.putInt("argInformeId", informeId);
        // For report 9 with diario equal to 1, the subject id is passed as 0. Every other report
        // needs a current subject here.
        if (informeId == 9 && diario == 1) {
            bundle.putInt("argAsignaturaId", 0);
        } else {
            bundle.putInt("argAsignaturaId", getCurrentAsignatura().id);
        }
        bundle.putInt("argAlumnoId", alumnoId);
        bundle.putInt("argOrden", orden);
        bundle.putInt("argEvaluacionId", evaluacionId);
        bundle.putInt("argMatrizId", matrizId);
        // The date keys are left out of the bundle when the dates are null.
        if (fechaInicio != null) {
            bundle.putLong("argFechaInicio", fechaInicio.getTime());
        }
        if (fechaFin != null) {
            bundle.putLong("argFechaFin", fechaFin.getTime());
        }
        taskFragment.setArguments(bundle);
        // commitAllowingStateLoss lets the task start even after the activity state has been
        // saved.
        getSupportFragmentManager().beginTransaction().add(taskFragment, "task").commitAllowingStateLoss();
    }

    @Override
    public final void onReportReady(final ReportResult result) {
        // A null file and a blank path are both reported with the same error toast.
        if (result.file != null) {
            final String path = result.file.getAbsolutePath();
            if (path.trim().length() == 0) {
                Toast.makeText(this, R.string.informes_error, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, getString(R.string.informes_exito, path), Toast.LENGTH_SHORT).show();
                final Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/csv");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.informes_compartir_asunto));
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + path));
                try {
                    startActivity(shareIntent);
                } catch (Exception ex) {
                    Toast.makeText(this, R.string.informes_compartir_error, Toast.LENGTH_SHORT).show();
                    LogUtil.error("InformeFragment", ex);
                }
            }
        } else {
            Toast.makeText(this, R.string.informes_error, Toast.LENGTH_SHORT).show();
        }
        // The task fragment is removed after each result, so a later onCreate does not find it by
        // tag and deliver the same result again.
        if (taskFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(taskFragment).commit();
        }
    }
}
