/*
 * Runs the data-management screen, where export, import preview, import and demo-data jobs each
 * run as a headless fragment under the shared tag "task". Each start path first calls
 * resumePendingTask, so a new job is added only when no "task" fragment exists. While a job runs,
 * a non-cancelable progress dialog is shown. When the job finishes, its result reaches
 * onPreviewResult, onImportResult, onExportResult or onTaskFinished, which dismiss the dialog,
 * remove the job fragment and reload subjects through the database helper. Job fragments outlive
 * activity recreation, so onCreate and onResume look the tag up again to show progress again or
 * handle a result that arrived meanwhile.
 */
package com.brimelio.cuaderno;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.brimelio.cuaderno.database.DatabaseHelper;
import com.brimelio.cuaderno.database.SubjectSnapshot;
import com.brimelio.cuaderno.fragments.CopiaSeguridadRestaurarListaFragment;
import com.brimelio.cuaderno.fragments.GestionDatosExportarFragment;
import com.brimelio.cuaderno.fragments.GestionDatosImportarListaFragment;
import com.brimelio.cuaderno.fragments.GestionDatosMenuFragment;
import com.brimelio.cuaderno.fragments.callbacks.ExportacionCallback;
import com.brimelio.cuaderno.fragments.tasks.DemoTaskFragment;
import com.brimelio.cuaderno.fragments.tasks.ExportDataTaskFragment;
import com.brimelio.cuaderno.fragments.tasks.ImportDataTaskFragment;
import com.brimelio.cuaderno.fragments.tasks.PreviewDataTaskFragment;
import com.brimelio.cuaderno.fragments.tasks.PreviewState;
import com.brimelio.cuaderno.fragments.tasks.TaskFragment;
import com.brimelio.cuaderno.fragments.tasks.TaskListener;
import com.brimelio.cuaderno.fragments.tasks.TaskResult;
import com.brimelio.cuaderno.lite.R;
import com.brimelio.cuaderno.util.AppUtils;
import com.brimelio.cuaderno.util.DialogHelper;
import com.brimelio.cuaderno.util.LogUtil;
import com.brimelio.cuaderno.util.TextFormats;

import java.io.File;
import java.util.List;

/**
 * Importación y exportación de datos de la aplicación.
 */
public class GestionDatosActivity extends AppCompatActivity implements ExportacionCallback,
        TaskListener {

    /**
     * Listed in the order export, import, demo, the same order as the dataType values 0, 1 and 2
     * that selectTipo handles.
     */
    public static final int[] dataButtonLabels = {R.string.boton_datos_exportar,
            R.string.boton_datos_importar, R.string.boton_datos_demo};

    /**
     * Paired by position with dataButtonLabels, so both arrays must keep the same length and
     * order.
     */
    public static final int[] dataButtonIcons =
            {R.drawable.configurar_datos, R.drawable.configurar_backup_restaurar,
                    R.drawable.configurar_importar_demo};

    /**
     * True when the layout has a lista_fragment view. It decides whether detail fragments go on
     * the back stack or are removed directly, and isActivo reports it.
     */
    private boolean twoPane;

    /**
     * Set only when startExport actually starts a job, and saved in the instance state, so a
     * rotation during the export does not lose the choice between sharing the file and only
     * reporting its path.
     */
    private boolean shareAfterExport;

    /** Diálogo de progreso. */
    private ProgressDialog progressDialog;

    /**
     * Obtained lazily in getDbHelper and released in onDestroy. Null means this activity holds no
     * helper, which keeps OpenHelperManager's get and release calls paired.
     */
    private DatabaseHelper databaseHelper = null;

    /**
     * Inicia la importación de los datos de demostración si no hay otra tarea pendiente.
     */
    static void startDemoTask(GestionDatosActivity activity) {
        FragmentManager manager = activity.getSupportFragmentManager();
        // When a job fragment already exists, resumePendingTask shows its progress or result
        // instead, and no second job is added. The new fragment has no container, so it is found
        // later only by its "task" tag.
        if (!activity.resumePendingTask(manager, null)) {
            DemoTaskFragment fragment = new DemoTaskFragment();
            manager.beginTransaction().add(fragment, "task").commit();
            activity.showProgress(R.string.dialogo_importar_titulo,
                    R.string.dialogo_importar_mensaje);
        }
    }

    /**
     * Inicia la importación de los datos previsualizados si no hay otra tarea pendiente.
     */
    static void startImportTask(GestionDatosActivity activity) {
        FragmentManager manager = activity.getSupportFragmentManager();
        // Same single-job guard as startDemoTask.
        if (!activity.resumePendingTask(manager, null)) {
            ImportDataTaskFragment fragment = ImportDataTaskFragment.newInstance(false);
            manager.beginTransaction().add(fragment, "task").commit();
            activity.showProgress(R.string.dialogo_importar_titulo,
                    R.string.dialogo_importar_mensaje);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored before resumePendingTask runs below, because a finished export handled there
        // reads this flag.
        if (savedInstanceState != null) {
            shareAfterExport = savedInstanceState.getBoolean("shareAfterExport", false);
        }
        setContentView(R.layout.activity_datos);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The file extension decides first, and the MIME type is used only when the URL ends in
        // neither extension. For example, ".../copia.cdpbackup" gives true, ".../datos.cdpdata"
        // gives false, and ".../x.zip" with type application/x-cdpbackup gives true. Without
        // intent data the value stays false.
        boolean esCopiaSeguridad = false;
        if (getIntent() != null && getIntent().getData() != null) {
            String url = getIntent().getDataString();
            String type = getIntent().getType();
            if (url != null) {
                if (url.endsWith(".cdpbackup")) {
                    esCopiaSeguridad = true;
                } else if (url.endsWith(".cdpdata")) {
                    esCopiaSeguridad = false;
                } else esCopiaSeguridad = "application/x-cdpbackup".equals(type);
            }
        }

        // Backup files go to CopiaSeguridadActivity with a filter-only clone of the intent
        // (action, data, type, categories, but no extras), and this activity finishes without
        // building its own screen.
        if (esCopiaSeguridad) {
            // Redirigir a la pantalla de restaurar copias si se accede desde el SO
            Intent intent = getIntent().cloneFilter();
            intent.setClass(this, CopiaSeguridadActivity.class);
            startActivity(intent);
            finish();
        } else {
            twoPane = findViewById(R.id.lista_fragment) != null;

            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction transaction = null;

            // In two-pane mode, a menu fragment restored into the detail container is removed. The
            // transaction stays open so it can be committed together with any job fragment added
            // below.
            if (twoPane) {
                Fragment container = manager.findFragmentById(R.id.fragment);
                if (container instanceof GestionDatosMenuFragment) {
                    transaction = manager.beginTransaction();
                    transaction.remove(container);
                }
            } else if (savedInstanceState == null) {
                transaction = manager.beginTransaction();
                transaction.replace(R.id.fragment, new GestionDatosMenuFragment());
            }

            // The open transaction is passed in so that restoring a job's progress or result
            // commits the menu changes as well. Only when no job exists does this block start a
            // preview for incoming data and commit the transaction itself.
            if (!resumePendingTask(manager, transaction)) {
                if (getIntent() != null && getIntent().getData() != null) {
                    // Añadir el fragmento que comprueba el archivo e inicia el trabajo asíncrono
                    PreviewDataTaskFragment fragment = PreviewDataTaskFragment.newInstance(
                            getIntent().getDataString(), getIntent().getType(), getIntent().getData());
                    if (transaction == null) {
                        transaction = manager.beginTransaction();
                    }
                    // Joined to the same transaction as the menu changes, so both are applied in
                    // one commit.
                    transaction.add(fragment, "task");
                    showProgress(R.string.dialogo_importar_titulo,
                            R.string.dialogo_importar_mensaje);
                }
                // Null when there was nothing to change: two-pane with no stray menu, or single
                // pane after recreation with no incoming data.
                if (transaction != null) transaction.commit();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets an export that finishes after recreation still honour the share choice made before
        // it.
        outState.putBoolean("shareAfterExport", shareAfterExport);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Dismissed so the dialog window does not outlive the visible activity. If the job is
        // still running, onResume shows it again through resumePendingTask.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Released only if getHelper was called, so each getHelper is matched by exactly one
        // releaseHelper.
        if (databaseHelper != null) {
            OpenHelperManager.releaseHelper();
            databaseHelper = null;
        }
    }

    @Override
    public final DatabaseHelper getDbHelper() {
        // The first call fetches the shared helper; later calls return the same instance until
        // onDestroy.
        if (databaseHelper == null) {
            databaseHelper = OpenHelperManager.getHelper(this, DatabaseHelper.class);
        }
        return databaseHelper;
    }

    @Override
    public void onBackPressed() {
        // Impedir retroceder si se está importando/exportando
        if (resumePendingTask(getSupportFragmentManager(), null)) {
            // Before this toast appears, resumePendingTask has already shown the job's progress
            // again or handled its finished result.
            Toast.makeText(this, getString(R.string.tarea_pendiente_toast), Toast.LENGTH_SHORT)
                    .show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Shows the progress dialog again after onStop dismissed it, or handles a result that
        // arrived while the activity was stopped.
        resumePendingTask(getSupportFragmentManager(), null);
    }

    @Override
    public final List getOpciones() {
        // Returns the application's cached subject list, which loadAsignaturas refreshes after
        // each job; selectTipo uses it for the lite-version check.
        CuadernoApplication application = (CuadernoApplication) getApplication();
        return application.getAsignaturas();
    }

    @Override
    public final boolean isActivo() {
        // Reports whether the screen is in two-pane mode.
        return twoPane;
    }

    @Override
    public final SubjectSnapshot getCurrentAsignatura() {
        CuadernoApplication application = (CuadernoApplication) getApplication();
        // Null when no subject is selected.
        SubjectSnapshot asignatura = application.getAsignaturaSeleccionada();
        return asignatura == null ? null : asignatura;
    }

    @Override
    public final List getListado() {
        return null;
    }

    @Override
    public final void selectTipo(int dataType) {
        // 0 shows export, 1 shows the import file list, 2 shows the demo-data dialog; any other
        // value does nothing.
        if (dataType == 0) {
            // Mostrar el fragmento de exportar
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment, new GestionDatosExportarFragment());
            // In single-pane mode the back stack lets Back return to the menu. In two-pane mode
            // the detail container is simply replaced.
            if (!twoPane) transaction.addToBackStack("exportar");
            transaction.commit();
        } else if (dataType == 1) {
            // Mostrar el fragmento importar
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment, new GestionDatosImportarListaFragment());
            if (!twoPane) transaction.addToBackStack("lista_copias");
            transaction.commit();
        } else if (dataType == 2) {
            // Mostrar diálogo informativo de importar datos de demostración
            if (AppUtils.isLiteVersion(this) && getOpciones() != null && !getOpciones().isEmpty()) {

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.dialogo_importar_demo_titulo);
                builder.setMessage(R.string.dialogo_importar_demo_lite);
                builder.setPositiveButton(android.R.string.ok, null);
                builder.show();

            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.dialogo_importar_demo_titulo);
                builder.setMessage(R.string.dialogo_importar_demo_aviso);
                builder.setPositiveButton(android.R.string.ok,
                        new GestionDatosConfirmListener(this));
                builder.setNegativeButton(android.R.string.cancel, null);
                builder.show();

            }
        }
    }

    /**
     * Importa datos desde un archivo con copia de seguridad.
     *
     * @param archivo archivo con datos a importar.
     */
    @Override
    public final void importArchivo(File archivo) {
        FragmentManager manager = getSupportFragmentManager();
        // The preview job checks the chosen file. Its outcome comes back through onPreviewResult,
        // or through resumePendingTask if the activity was recreated meanwhile.
        if (!resumePendingTask(manager, null)) {
            // Añadir el fragmento que comprueba el archivo e inicia el trabajo asíncrono
            PreviewDataTaskFragment fragment =
                    PreviewDataTaskFragment.newInstanceFromPath(archivo.getPath());
            manager.beginTransaction().add(fragment, "task").commit();
            showProgress(R.string.dialogo_importar_titulo, R.string.dialogo_importar_mensaje);
        }
    }

    @Override
    public final void onPreviewResult(int incluidos, int omitidos, int estado) {
        // Null makes showImportDialog open its own transaction to remove the job fragment.
        showImportDialog(incluidos, omitidos, estado, null);
    }

    @Override
    public final void onImportResult(int resultado) {
        FragmentTransaction transaction = null;

        // Order of cleanup: dismiss progress, remove the job fragment, close the import list,
        // reload subjects, then show a message.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        // Eliminar el fragmento de tarea asíncrona
        FragmentManager manager = getSupportFragmentManager();
        Fragment fragment = manager.findFragmentByTag("task");
        if (fragment != null) {
            transaction = manager.beginTransaction();
            transaction.remove(fragment);
        }

        // Cerrar el fragmento con el listado de ficheros de datos
        Fragment container = manager.findFragmentById(R.id.fragment);
        if (container instanceof GestionDatosImportarListaFragment) {
            if (twoPane) {
                if (transaction == null) {
                    transaction = manager.beginTransaction();
                }
                transaction.remove(container);
            } else {
                // In single-pane mode the import list was reached through the back stack, so
                // popping returns to the previous screen instead of removing it.
                manager.popBackStack();
            }
        }
        // Null when there was neither a job fragment nor a two-pane list to remove. The
        // single-pane pop above is queued separately.
        if (transaction != null) transaction.commit();

        // Volver a cargar las asignaturas
        CuadernoApplication application = (CuadernoApplication) getApplication();
        // Reloaded so every screen sees the subjects created by the import.
        application.loadAsignaturas(getDbHelper());

        // Code 0 shows the success message and codes 1 to 5 show an error toast.
        if (resultado == 0) {
            Toast.makeText(this, R.string.importar_exito, Toast.LENGTH_SHORT).show();
        } else if (resultado == 1) {
            Toast.makeText(this, "error", Toast.LENGTH_SHORT).show();
        } else if (resultado == 2) {
            Toast.makeText(this, "error", Toast.LENGTH_SHORT).show();
        } else if (resultado == 3) {
            Toast.makeText(this, "error", Toast.LENGTH_SHORT).show();
        } else if (resultado == 4) {
            Toast.makeText(this, "error", Toast.LENGTH_SHORT).show();
        } else if (resultado == 5) {
            Toast.makeText(this, "error", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Comprueba si se permite la importación y muestra un diálogo de confirmación.
     *
     * @param incluidos clases incluidas en el archivo comprimido.
     * @param omitidos clases que no se importarán por estar duplicadas.
     * @param estado código de resultado de la previsualización.
     * @param transaction transacción con commit pendiente.
     */
    private void showImportDialog(int incluidos, int omitidos, int estado,
                                  FragmentTransaction transaction) {
        // Eliminar el diálogo de progreso
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        // Eliminar el fragmento de tarea asíncrona
        FragmentManager manager = getSupportFragmentManager();
        Fragment fragment = manager.findFragmentByTag("task");
        if (fragment != null) {
            // Reuses the caller's open transaction, as from onCreate, so pending menu changes and
            // the job removal are committed together.
            if (transaction == null) transaction = manager.beginTransaction();
            transaction.remove(fragment);
        }

        if (transaction != null) {
            transaction.commit();
        }

        // 0 means the preview succeeded, 1 a read error and 2 an extraction error; any other value
        // shows a generic error.
        if (estado == 0) {
            // La versión lite admite como máximo 2 asignaturas en total
            CuadernoApplication application = (CuadernoApplication) getApplication();
            List asignaturas = application.getAsignaturas();
            // Adds the subjects already loaded to those in the file; skipped ones are not
            // subtracted. For example, 1 loaded plus 2 included gives 3, which exceeds 2, so the
            // lite version shows its limit dialog. 0 loaded plus 2 included gives 2, which is
            // allowed. A null list counts as zero loaded.
            int totalRestante = asignaturas != null ? asignaturas.size() + incluidos : incluidos;
            if (totalRestante > 2 && AppUtils.isLiteVersion(this)) {
                DialogHelper.showLiteDialog(this, R.string.importar_backup_lite);
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.importar_backup_dialog_title);
                builder.setMessage(TextFormats.importMessage(this, incluidos, omitidos));
                // The import starts only if GestionDatosImportConfirmListener acts on the OK
                // click.
                builder.setPositiveButton(android.R.string.ok, new GestionDatosImportConfirmListener(this));
                builder.show();
            }
        } else if (estado == 1) {
            Toast.makeText(this, R.string.importar_backup_error_leyendo, Toast.LENGTH_SHORT).show();
        } else if (estado == 2) {
            Toast.makeText(this, R.string.importar_backup_error_extrayendo, Toast.LENGTH_SHORT)
                    .show();
        } else {
            Toast.makeText(this, R.string.importar_backup_error, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public final void onTaskFinished(TaskResult result) {
        // Eliminar el diálogo de progreso
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        // Eliminar el fragmento de tarea asíncrona
        FragmentManager manager = getSupportFragmentManager();
        Fragment fragment = manager.findFragmentByTag("task");
        if (fragment != null) {
            // Removed in its own transaction. Unlike the other result handlers, no message is
            // shown here.
            manager.beginTransaction().remove(fragment).commit();
        }

        // Volver a cargar las asignaturas
        CuadernoApplication application = (CuadernoApplication) getApplication();
        application.loadAsignaturas(getDbHelper());
    }

    @Override
    public final void startExport(boolean compartir, int[] asignaturaIds, boolean cursos, boolean datos,
                                  boolean alumnos) {
        FragmentManager manager = getSupportFragmentManager();
        // When a job is already pending, the earlier share flag is kept and no new export starts.
        if (!resumePendingTask(manager, null)) {
            shareAfterExport = compartir;

            // Añadir el fragmento que genera el archivo comprimido
            ExportDataTaskFragment fragment =
                    ExportDataTaskFragment.newInstance(asignaturaIds, cursos, datos, alumnos);
            manager.beginTransaction().add(fragment, "task").commit();
            showProgress(R.string.dialogo_backup_titulo, R.string.dialogo_backup_mensaje);
        }
    }

    @Override
    public final void onExportResult(File archivo, int resultado) {
        // Null makes handleExportResult open its own transaction to remove the job fragment.
        handleExportResult(archivo, resultado, null);
    }

    /**
     * Comprueba el resultado de la exportación y muestra los mensajes al usuario.
     *
     * @param archivo copia de seguridad generada.
     * @param resultado código de error o éxito.
     * @param transaction transacción con commit pendiente.
     */
    private void handleExportResult(File archivo, int resultado,
                                    FragmentTransaction transaction) {
        // Eliminar el diálogo de progreso
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        // Volver a cargar las asignaturas
        CuadernoApplication application = (CuadernoApplication) getApplication();
        // Subjects are reloaded before the job fragment is removed and before any share intent
        // starts.
        application.loadAsignaturas(getDbHelper());

        // Eliminar el fragmento de tarea asíncrona
        FragmentManager manager = getSupportFragmentManager();
        Fragment fragment = manager.findFragmentByTag("task");
        if (fragment != null) {
            // Reuses the caller's open transaction when one is passed in from resumePendingTask.
            if (transaction == null) transaction = manager.beginTransaction();
            transaction.remove(fragment);
        }
        if (transaction != null) {
            transaction.commit();
        }

        // Success needs code 0 and a file. Code 0 with a null file falls through to the generic
        // error message at the end.
        if (resultado == 0 && archivo != null) {
            String path = archivo.getAbsolutePath();
            if (shareAfterExport) {
                Toast.makeText(this, R.string.backup_nube_exito, Toast.LENGTH_SHORT).show();
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("application/x-cdpdata");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT,
                        getString(R.string.backup_compartir_titulo));
                Uri uri = Uri.parse("file://" + path);
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                // startActivity throws ActivityNotFoundException when no app handles ACTION_SEND.
                // The catch logs the exception and tells the user the file could not be shared.
                try {
                    startActivity(shareIntent);
                } catch (Exception ignored) {
                    LogUtil.error("GestionDatosActivity", ignored);
                    Toast.makeText(this, getString(R.string.backup_error_no_compartir),
                            Toast.LENGTH_SHORT).show();
                }
            } else {
                // The path is inserted into the message so the user can find the saved file.
                Toast.makeText(this, getString(R.string.backup_local_exito, path),
                        Toast.LENGTH_SHORT).show();
            }
        } else if (resultado == 1) {
            // Code 1 is the XML error, 2 the zip error and 3 the zip-verification error; any other
            // code shows the generic backup error.
            Toast.makeText(this, R.string.backup_error_xml, Toast.LENGTH_SHORT).show();
        } else if (resultado == 2) {
            Toast.makeText(this, R.string.backup_error_zip, Toast.LENGTH_SHORT).show();
        } else if (resultado == 3) {
            Toast.makeText(this, R.string.backup_error_verificar_zip, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, R.string.backup_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Comprueba si hay un trabajo asíncrono en curso o ya terminado, mostrando un diálogo de
     * progreso o su resultado según corresponda.
     *
     * @param manager gestor de fragmentos activo.
     * @return {@code true} si hay una exportación, previsualización o importación pendiente.
     */
    private boolean resumePendingTask(FragmentManager manager, FragmentTransaction transaction) {
        // Inspects the single fragment tagged "task" by its type. A null result means the job is
        // still running, so progress is shown and the caller's transaction is committed. A
        // non-null result is handed to its handler, which removes the fragment. Returns true
        // whenever a job fragment exists, even one finished and handled here, so callers never
        // start a second job in the same call.
        boolean pending = false;
        Fragment task = manager.findFragmentByTag("task");
        if (task instanceof ExportDataTaskFragment) {
            pending = true;
            ExportDataTaskFragment pendingTask = (ExportDataTaskFragment) task;
            if (pendingTask.getResult() == null) {
                showProgress(R.string.dialogo_backup_titulo, R.string.dialogo_backup_mensaje);
                if (transaction != null) transaction.commit();
            } else {
                // La exportación de datos ya se completó, actualizar la interfaz
                handleExportResult(pendingTask.getResult().outputFile,
                        pendingTask.getResult().errorCode, transaction);
            }
        } else if (task instanceof PreviewDataTaskFragment) {
            pending = true;
            PreviewDataTaskFragment pendingTask = (PreviewDataTaskFragment) task;
            if (pendingTask.getPreviewState() == null) {
                showProgress(R.string.dialogo_importar_titulo, R.string.dialogo_importar_mensaje);
                if (transaction != null) transaction.commit();
            } else {
                // La previsualización de datos ya se completó, actualizar la interfaz
                PreviewState result = pendingTask.getPreviewState();
                // Passed by position: asignaturas is the included count and alumnos the skipped
                // count.
                showImportDialog(result.asignaturas, result.alumnos, result.status, transaction);
            }
        } else if (task instanceof ImportDataTaskFragment) {
            pending = true;
            ImportDataTaskFragment pendingTask = (ImportDataTaskFragment) task;
            if (pendingTask.getImportState() == null) {
                showProgress(R.string.dialogo_importar_titulo, R.string.dialogo_importar_mensaje);
                if (transaction != null) transaction.commit();
            } else {
                // La importación de datos ya se completó, actualizar la interfaz
                onImportResult(pendingTask.getImportState().status);
            }
        } else if (task instanceof DemoTaskFragment) {
            pending = true;
            // Handled through the TaskFragment base type. The dialog's texts come from the
            // fragment, and success maps to code 0, failure to -1.
            TaskFragment pendingTask = (TaskFragment) task;
            if (pendingTask.getResult() == null) {
                showProgress(pendingTask.getTitleResId(), pendingTask.getErrorResId());
                if (transaction != null) transaction.commit();
            } else {
                // La importación de datos de demostración ya se completó, actualizar la interfaz
                onImportResult(pendingTask.getResult().success ? 0 : -1);
            }
        }
        return pending;
    }

    /**
     * Diálogo de progreso.
     *
     * @param tituloResId id del título del diálogo de progreso.
     * @param mensajeResId id del contenido del diálogo de progreso.
     */
    private void showProgress(int tituloResId, int mensajeResId) {
        // Creates a dialog only when none is visible, so repeated calls from onResume and
        // resumePendingTask never stack dialogs. It is non-cancelable so it stays until a result
        // handler dismisses it.
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setTitle(tituloResId);
            progressDialog.setMessage(getString(mensajeResId));
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(true);
            progressDialog.show();
        }
    }
}
