/*
 * Retained fragment that starts one ReportExportTask when first created, passing report parameters
 * taken from its arguments; reportResult holds the outcome for the host to read.
 */
package com.brimelio.cuaderno.fragments.tasks;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.brimelio.cuaderno.lite.R;
import com.brimelio.cuaderno.util.StorageUtils;

import java.io.File;

public class InformeTaskFragment extends Fragment {

    /**
     * File-name string resources indexed by informeId, so informeId must be 0 to 9; for example 4
     * selects the course list file name.
     */
    public static final int[] reportNameIds = {
        R.string.informes_fichero_ficha_alumno,
        R.string.informes_fichero_ficha_alumno_calificaciones,
        R.string.informes_fichero_ficha_alumno_asistencia,
        R.string.informes_fichero_ficha_alumno_anotaciones,
        R.string.informes_fichero_listado_curso,
        R.string.informes_fichero_listado_curso_calificaciones,
        R.string.informes_fichero_listado_curso_asistencia,
        R.string.informes_fichero_listado_curso_anotaciones,
        R.string.informes_fichero_listado_curso_matrices,
        R.string.informes_fichero_diario
    };

    ReportResult reportResult;
    ReportListener host;

    private long informeId;
    private long alumnoId;
    private long asignaturaId;
    private long evaluacionId;
    private long matrizId;
    private long fechaInicio;
    private long fechaFin;
    private long orden;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Unlike the other task fragments this cast is unchecked, so the activity must implement
        // ReportListener.
        host = (ReportListener) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        host = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retention keeps onCreate from running again after re-creation, so the report task is
        // started only once.
        setRetainInstance(true);
        if (getArguments() != null) {
            // Id arguments are read as ints and widened to long; a missing key reads as 0.
            informeId = getArguments().getInt("argInformeId");
            alumnoId = getArguments().getInt("argAlumnoId");
            asignaturaId = getArguments().getInt("argAsignaturaId");
            evaluacionId = getArguments().getInt("argEvaluacionId");
            matrizId = getArguments().getInt("argMatrizId");
            fechaInicio = getArguments().getLong("argFechaInicio");
            fechaFin = getArguments().getLong("argFechaFin");
            orden = getArguments().getInt("argOrden");
        }
        String fileName = getString(reportNameIds[(int)informeId]);
        File saveDir = StorageUtils.getDirectory(2);
        // Without a writable directory no task starts and reportResult stays null.
        if (saveDir == null || !saveDir.canWrite()) return;

        // host is already set here because onAttach runs before onCreate.
        new ReportExportTask(this, host.getDbHelper(), saveDir, fileName).execute(
            informeId, alumnoId, asignaturaId, evaluacionId, matrizId, fechaInicio, fechaFin, orden
        );
    }

    public final ReportResult getReportResult() { return reportResult; }
}
