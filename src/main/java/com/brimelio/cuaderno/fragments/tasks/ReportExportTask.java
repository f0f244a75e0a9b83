/*
 * Writes one CSV report into outputDir on a background thread and returns a ReportResult to
 * InformeTaskFragment. onPreExecute captures the application context on the UI thread. buildReport
 * picks a writer by the numeric type in params[0] and records either the output file or an error
 * code. onPostExecute then hands the result to the fragment's host, or keeps it on the fragment
 * when no host is attached.
 */
package com.brimelio.cuaderno.fragments.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.brimelio.cuaderno.database.DatabaseHelper;
import com.brimelio.cuaderno.export.CourseExporter;
import com.brimelio.cuaderno.export.InformeAlumno;
import com.brimelio.cuaderno.export.InformeAnotaciones;
import com.brimelio.cuaderno.export.InformeAsistencias;
import com.brimelio.cuaderno.export.InformeDiario;
import com.brimelio.cuaderno.export.InformeListaAlumnos;
import com.brimelio.cuaderno.export.TaskExporter;
import com.brimelio.cuaderno.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Builds one CSV report off the UI thread; the outcome comes back as a ReportResult with either
 * the file set or an error code.
 */
final class ReportExportTask extends AsyncTask<Long, Object, ReportResult>
{

    private String reportName;
    private DatabaseHelper dbHelper;
    private File outputDir;
    /**
     * Null when the fragment had no activity at onPreExecute; buildReport then writes nothing.
     */
    private Context appContext;

    public ReportExportTask(InformeTaskFragment fragment, DatabaseHelper dbHelper, File outputDir, String reportName)
    {
        this.fragment = fragment;
        this.dbHelper = dbHelper;
        this.outputDir = outputDir;
        this.reportName = reportName;
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
        if ( fragment.getActivity() != null )
            appContext = fragment.getActivity().getApplicationContext();
        
    }

    // params[0] is the report type; params[5] and params[6] are the optional date range in millis (0 = none)
    private ReportResult buildReport(Long... params)
    {
        ReportResult result = new ReportResult();

        // Uses the application context taken on the UI thread so the report writers do not hold
        // the activity.
        if ( params.length > 0 && appContext != null )
        {
            SimpleDateFormat dateFormat = new SimpleDateFormat( "dd-MM-yyyy_HH-mm-ss",Locale.ENGLISH);
            // The name carries a timestamp to the second, as in
            // informe_<reportName>_dd-MM-yyyy_HH-mm-ss.csv, so two reports with the same name
            // collide only when built within the same second.
            String filename = "informe_"+reportName+"_"+dateFormat.format( new Date() )+".csv";

            Date desde = null;
            
            // A value of 0 or below leaves desde null; params[6] works the same way for hasta.
            if ( params[5] > 0 )
                desde = new Date( params[5] );
            
            Date hasta = null;
            
            if ( params[6] > 0 )
                hasta = new Date( params[6] );

            File outputFile = new File(outputDir, filename);
            OutputStreamWriter writer = null;
            try
            {
                // Written as ISO-8859-1, so characters outside Latin-1 are replaced by the
                // writer's replacement byte rather than raising an error.
                writer = new OutputStreamWriter( new FileOutputStream(outputFile), "ISO-8859-1");
                boolean success = false;
                // Dispatch on the report type. A type matched by none of these branches, for
                // example 10, calls no writer, so success stays false and errorCode becomes 2.
                if ( params[0] == 0L )
                    success = InformeAlumno.writeStudentReport(appContext, writer, dbHelper, params[1].intValue());
                else if ( params[0] == 2L )
                    success = InformeAsistencias.escribirAsistenciasAlumno(appContext, writer, dbHelper, params[2].intValue(), params[3].intValue(), params[1].intValue(), desde, hasta,params[7].intValue());
                else if ( params[0] == 1L )
                    success = CourseExporter.writeStudentReport(appContext, writer, dbHelper, params[2].intValue(), params[3].intValue(), params[1].intValue() );
                else if ( params[0] == 3L )
                    success = InformeAnotaciones.escribirAnotacionesAlumno(appContext, writer, dbHelper, params[2].intValue(), params[1].intValue(), desde, hasta );
                else if ( params[0] == 4L )
                    success = InformeListaAlumnos.writeCourseStudentList(appContext, writer, dbHelper, params[2].intValue() );
                else if ( params[0] == 6L )
                    success = InformeAsistencias.escribirAsistenciasEvaluacion(appContext, writer, dbHelper, params[2].intValue(), params[3].intValue(), desde, hasta,params[7].intValue());
                else if ( params[0] == 5L )
                    success = CourseExporter.writeCourseReport(appContext, writer, dbHelper, params[2].intValue(), params[3].intValue() );
                else if ( params[0] == 7L )
                    success = InformeAnotaciones.escribirAnotacionesCurso(appContext, writer, dbHelper, params[2].intValue(), desde, hasta, params[7].intValue() );
                else if ( params[0] == 8L )
                    success = TaskExporter.writeTaskReport(appContext, writer, dbHelper, params[2].intValue(), params[3].intValue(), params[4].intValue());
                else if ( params[0] == 9L )
                {
                    int idCurso = params[2].intValue();
                    // A course id of 0 or below selects the report across all courses instead of
                    // one; for example, params[2] = 0 calls writeAllCoursesReport.
                    if ( idCurso > 0 )
                        success = InformeDiario.writeCourseReport(appContext, writer, dbHelper, idCurso, desde, hasta);
                    else
                        success = InformeDiario.writeAllCoursesReport(appContext, writer, dbHelper, desde, hasta);
                }
                // A writer returning false gives errorCode 2, the same code as an unexpected
                // exception, while IOException and SQLException map to 1.
                if ( success )
                {
                    result.file = outputFile;
                }
                else
                {
                    result.errorCode = 2;
                }
            }
            catch (IOException ex)
            {
                LogUtil.error("InformeTaskFragment", ex);
                result.errorCode = 1;
            }
            catch (SQLException ex)
            {
                LogUtil.error("InformeTaskFragment", ex);
                result.errorCode = 1;
            }
            catch (Exception ex)
            {
                LogUtil.error("InformeTaskFragment", ex);
                result.errorCode = 2;
            }
            finally
            {
                if ( writer != null )
                {
                    // Close failures are ignored, so a result whose file was already set is not
                    // turned into an error.
                    try { writer.close(); } catch (IOException ex) { }
                }
            }
        }
        return result;
    }

    @Override
    protected final ReportResult doInBackground(Long... params)
    {
        return buildReport(params);
    }

    @Override
    protected final void onPostExecute(ReportResult result)
    {
        super.onPostExecute(result);

        // Without a host attached, the result is stored in the fragment's reportResult instead of
        // being delivered.
        if ( fragment.host == null )
            fragment.reportResult = result;
        else
            fragment.host.onReportReady(result);
    }
    
    final InformeTaskFragment fragment;
}
