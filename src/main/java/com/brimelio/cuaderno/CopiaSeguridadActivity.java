/*
 * Runs the backup screen, which exports, previews and imports data through fragments without a
 * container, each added under the tag "task". selectTipo starts an export (tipo 0 local, tipo 2
 * shared after writing), shows the restore list (tipo 1) or only shows a message (tipo 3).
 * importArchivo, or an Intent carrying a data URI, starts a preview whose confirmation dialog
 * leads on to the import step. Results arrive through onExportResult, onPreviewResult and
 * onImportResult, or are replayed by dispatchTaskFragment when the activity is recreated and finds
 * the task already finished. Every start first asks dispatchTaskFragment, so a new task is only
 * added when no known task fragment is tagged "task".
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
import android.widget.Toast;

import com.brimelio.cuaderno.fragments.CopiaSeguridadMenuFragment;
import com.brimelio.cuaderno.fragments.CopiaSeguridadRestaurarListaFragment;
import com.brimelio.cuaderno.fragments.callbacks.ArchivoCallback;
import com.brimelio.cuaderno.fragments.tasks.ExportDataTaskFragment;
import com.brimelio.cuaderno.fragments.tasks.ImportDataTaskFragment;
import com.brimelio.cuaderno.fragments.tasks.PreviewDataTaskFragment;
import com.brimelio.cuaderno.fragments.tasks.PreviewState;
import com.brimelio.cuaderno.lite.R;
import com.brimelio.cuaderno.util.AppUtils;
import com.brimelio.cuaderno.util.DialogHelper;
import com.brimelio.cuaderno.util.LogUtil;
import com.brimelio.cuaderno.util.TextFormats;

import java.io.File;
import java.util.List;

public class CopiaSeguridadActivity extends TaskActivity implements ArchivoCallback {
    /**
     * Four label resources, paired by position with the four entries of buttonIcons.
     */
    public static final int[] buttonLabels = new int[]{
            R.string.boton_backups_local,
            R.string.boton_backups_restaurar,
            R.string.boton_backups_cloud,
            R.string.boton_backups_cloud_restaurar
    };
    public static final int[] buttonIcons = new int[]{
            R.drawable.configurar_backup_local,
            R.drawable.configurar_backup_restaurar,
            R.drawable.configurar_backup_nube,
            R.drawable.configurar_backup_nube_down
    };

    /**
     * True when the layout contains R.id.lista_fragment. It decides whether the restore list goes
     * on the back stack and how it is removed after an import, and isActivo reports it.
     */
    private boolean twoPane;
    /**
     * Single progress dialog shared by all tasks. showProgressDialog keeps it while visible, and
     * each result handler and onStop dismiss it.
     */
    private ProgressDialog progressDialog;
    /**
     * Set in selectTipo when an export starts but read only when its result arrives. It is saved
     * in onSaveInstanceState so a recreation in between keeps the choice.
     */
    private boolean backupToCloud;

    // Starts the import task unless a task is already running.
    void startImport() {
        FragmentManager fm = getSupportFragmentManager();
        if (!dispatchTaskFragment(fm, null)) {
            // The tag "task" is what dispatchTaskFragment and the result handlers look up to find
            // and remove this fragment.
            ImportDataTaskFragment task = ImportDataTaskFragment.newInstance(true);
            fm.beginTransaction().add(task, "task").commit();
            showProgressDialog(R.string.dialogo_importar_titulo, R.string.dialogo_importar_mensaje);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the export target before dispatchTaskFragment below may replay a finished
        // export that reads it.
        if (savedInstanceState != null) {
            backupToCloud = savedInstanceState.getBoolean("backupToCloud");
        }
        // Only the two-pane layout has the list container, so its presence alone picks the mode.
        twoPane = findViewById(R.id.lista_fragment) != null;
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = null;
        // In two-pane mode a menu fragment restored into R.id.fragment is removed. The transaction
        // stays open so any task fragment added below commits with it.
        if (twoPane) {
            Fragment f = fm.findFragmentById(R.id.fragment);
            if (f instanceof CopiaSeguridadMenuFragment) {
                transaction = fm.beginTransaction();
                transaction.remove(f);
            }
        } else if (savedInstanceState == null) {
            transaction = fm.beginTransaction();
            transaction.replace(R.id.fragment, new CopiaSeguridadMenuFragment());
        }

        // If a task fragment already exists, dispatchTaskFragment takes over the open transaction:
        // it commits it while the task runs, or passes it to the export or preview handler that
        // commits it with the task's removal.
        if (!dispatchTaskFragment(fm, transaction)) {
            Intent intent = getIntent();
            // A launch carrying a data URI starts a preview of that data, not a direct import.
            if (intent != null && intent.getData() != null) {
                PreviewDataTaskFragment task = PreviewDataTaskFragment.newInstance(
                        intent.getDataString(), intent.getType(), intent.getData());
                if (transaction == null) {
                    transaction = fm.beginTransaction();
                }
                // Joins the same transaction as any menu change, so both commit together.
                transaction.add(task, "task");
                showProgressDialog(R.string.dialogo_importar_titulo, R.string.dialogo_importar_mensaje);
            }
            if (transaction != null) {
                transaction.commit();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("backupToCloud", backupToCloud);
    }

    @Override
    public void onStop() {
        super.onStop();
        // The dialog is dropped when the activity stops. A later onCreate shows it again through
        // dispatchTaskFragment if the task has no result yet.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }


    @Override
    final int getContentLayout() {
        return R.layout.activity_copia;
    }

    @Override
    final MenuOption getSeccion() {
        return MenuOption.COPIA_SEGURIDAD;
    }

    @Override
    final void popDetail() {
        // Pops back past the "lista_copias" entry inclusive, removing the restore list and
        // anything above it. Two-pane mode never adds that entry, so nothing is popped there.
        if (!twoPane) {
            FragmentManager fm = getSupportFragmentManager();
            int count = fm.getBackStackEntryCount();
            if (count > 0) {
                fm.popBackStack("lista_copias", FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        }
    }

    @Override
    final void reloadData() {
    }

    @Override
    public final void selectTipo(int tipo) {
        // Tipo 0 and 2 share the export path and differ only in backupToCloud. For example, tipo 2
        // sets it to true, and handleExportResult later offers the file through ACTION_SEND
        // instead of only showing its path. Tipo values other than 0 to 3 are ignored.
        if (tipo == 0 || tipo == 2) {
            backupToCloud = tipo == 2;
            FragmentManager fm = getSupportFragmentManager();
            if (!dispatchTaskFragment(fm, null)) {
                ExportDataTaskFragment task = ExportDataTaskFragment.newBackupInstance();
                fm.beginTransaction().add(task, "task").commit();
                showProgressDialog(R.string.dialogo_backup_titulo, R.string.dialogo_backup_mensaje);
            }
        } else if (tipo == 1) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.replace(R.id.fragment, new CopiaSeguridadRestaurarListaFragment());
            // Only single pane records the entry that popDetail and onImportResult pop later.
            if (!twoPane) {
                transaction.addToBackStack("lista_copias");
            }
            // If commitAllowingStateLoss still throws IllegalStateException, the error is logged
            // and the restore list is not shown.
            try {
                transaction.commitAllowingStateLoss();
            } catch (IllegalStateException e) {
                LogUtil.debug("CopiaSeguridadActivity", "Error committing changes", e);
            }
        } else if (tipo == 3) {
            // Tipo 3 starts no task; it only shows an informational dialog.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.dialog_restore_cloud_mensaje);
            builder.setPositiveButton(android.R.string.ok, null);
            builder.show();
        }
    }

    @Override
    public final boolean isActivo() {
        return twoPane;
    }

    @Override
    public final List getListado() {
        return null;
    }

    @Override
    public final void importArchivo(File archivo) {
        FragmentManager fm = getSupportFragmentManager();
        if (!dispatchTaskFragment(fm, null)) {
            // A chosen file also goes through the preview step first, the same as an incoming
            // Intent.
            PreviewDataTaskFragment task = PreviewDataTaskFragment.newInstanceFromPath(archivo.getPath());
            fm.beginTransaction().add(task, "task").commit();
            showProgressDialog(R.string.dialogo_importar_titulo, R.string.dialogo_importar_mensaje);
        }
    }

    @Override
    public final void onPreviewResult(int importados, int rechazados, int resultado) {
        // No transaction is pending on the live callback path, so the handler opens its own if a
        // task fragment must be removed.
        handleImportResult(importados, rechazados, resultado, null);
    }

    @Override
    public final void onImportResult(int resultado) {
        FragmentTransaction transaction = null;
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        FragmentManager fm = getSupportFragmentManager();
        Fragment task = fm.findFragmentByTag("task");
        if (task != null) {
            transaction = fm.beginTransaction();
            transaction.remove(task);
        }
        Fragment frag = fm.findFragmentById(R.id.fragment);
        if (frag instanceof CopiaSeguridadRestaurarListaFragment) {
            if (twoPane) {
                if (transaction == null) {
                    transaction = fm.beginTransaction();
                }
                transaction.remove(frag);
            } else {
                fm.popBackStack();
            }
        }
        if (transaction != null) {
            transaction.commitAllowingStateLoss();
        }
        // Rebuilds the application's cached subject list so it reflects the imported data.
        CuadernoApplication app = (CuadernoApplication) getApplication();
        app.loadAsignaturas(getDbHelper());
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

    @Override
    public final void onExportResult(File archivo, int resultado) {
        handleExportResult(archivo, resultado, null);
    }

    @Override
    final boolean hasActiveTask(FragmentManager fm) {
        return dispatchTaskFragment(fm, null);
    }

    /**
     * The transaction may be the open one from onCreate, which is committed here even when no task
     * fragment is found. commitAllowingStateLoss lets the cleanup go through even if the result
     * arrives after the state was saved.
     */
    private void handleExportResult(File archivo, int resultado, FragmentTransaction transaction) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        ((CuadernoApplication) getApplication()).loadAsignaturas(getDbHelper());
        FragmentManager fm = getSupportFragmentManager();
        Fragment task = fm.findFragmentByTag("task");
        if (task != null) {
            if (transaction == null) {
                transaction = fm.beginTransaction();
            }
            transaction.remove(task);
        }
        if (transaction != null) {
            transaction.commitAllowingStateLoss();
        }
        // Success needs both code 0 and a file. For example, code 0 with a null file skips every
        // specific branch and shows the generic backup error.
        if (resultado == 0 && archivo != null) {
            String ruta = archivo.getAbsolutePath();
            if (backupToCloud) {
                Toast.makeText(this, R.string.backup_nube_exito, Toast.LENGTH_SHORT).show();
                // Shares the file by its absolute path as a file URI under a custom MIME type. If
                // no app accepts it, startActivity throws, and the exception is logged and
                // reported with a toast.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("application/x-cdpbackup");
                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.backup_compartir_titulo));
                intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + ruta));
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    LogUtil.error("CopiaSeguridadFragment", e);
                    Toast.makeText(this, getString(R.string.backup_error_no_compartir), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, getString(R.string.backup_local_exito, ruta), Toast.LENGTH_SHORT).show();
            }
        } else if (resultado == 1) {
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
     * Shows the preview outcome and asks for confirmation. In the lite version with importados 3,
     * only the lite dialog appears and no confirmation is offered; importados 2 gets the
     * confirmation. Code 0 with importados 0 falls through to the generic import error.
     */
    private void handleImportResult(int importados, int rechazados, int resultado, FragmentTransaction transaction) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        FragmentManager fm = getSupportFragmentManager();
        Fragment task = fm.findFragmentByTag("task");
        if (task != null) {
            if (transaction == null) {
                transaction = fm.beginTransaction();
            }
            transaction.remove(task);
        }
        if (transaction != null) {
            transaction.commitAllowingStateLoss();
        }
        if (resultado == 0 && importados > 0) {
            if (importados > 2 && AppUtils.isLiteVersion(this)) {
                DialogHelper.showLiteDialog(this, R.string.importar_backup_lite);
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.importar_backup_presivualizacion_title);
                builder.setMessage(TextFormats.importMessage(this, importados, rechazados));
                // Pressing OK hands control to CopiaSeguridadConfirmListener, built with this
                // activity.
                builder.setPositiveButton(android.R.string.ok, new CopiaSeguridadConfirmListener(this));
                builder.show();
            }
        } else if (resultado == 1) {
            Toast.makeText(this, R.string.importar_backup_error_leyendo, Toast.LENGTH_SHORT).show();
        } else if (resultado == 2) {
            Toast.makeText(this, R.string.importar_backup_error_extrayendo, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, R.string.importar_backup_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns true whenever the "task" fragment is an export, preview or import fragment, whether
     * or not it has finished. A fragment with no result yet gets its dialog shown again and the
     * caller's transaction committed. A finished one is routed through the same handler as the
     * live callback. On false, the caller still owns the transaction and may start a new task.
     */
    private boolean dispatchTaskFragment(FragmentManager fm, FragmentTransaction transaction) {
        Fragment task = fm.findFragmentByTag("task");
        if (task instanceof ExportDataTaskFragment) {
            ExportDataTaskFragment exportTask = (ExportDataTaskFragment) task;
            if (exportTask.getResult() == null) {
                showProgressDialog(R.string.dialogo_backup_titulo, R.string.dialogo_backup_mensaje);
                if (transaction != null) {
                    transaction.commit();
                }
            } else {
                handleExportResult(
                        exportTask.getResult().outputFile,
                        exportTask.getResult().errorCode,
                        transaction);
            }
            return true;
        } else if (task instanceof PreviewDataTaskFragment) {
            PreviewDataTaskFragment previewTask = (PreviewDataTaskFragment) task;
            if (previewTask.getPreviewState() == null) {
                showProgressDialog(R.string.dialogo_importar_titulo, R.string.dialogo_importar_mensaje);
                if (transaction != null) {
                    transaction.commit();
                }
            } else {
                PreviewState previewState = previewTask.getPreviewState();
                // The preview's asignaturas and alumnos values are passed as the importados and
                // rechazados counts.
                handleImportResult(previewState.asignaturas, previewState.alumnos, previewState.status, transaction);
            }
            return true;
        } else if (task instanceof ImportDataTaskFragment) {
            ImportDataTaskFragment importTask = (ImportDataTaskFragment) task;
            if (importTask.getImportState() == null) {
                showProgressDialog(R.string.dialogo_importar_titulo, R.string.dialogo_importar_mensaje);
                if (transaction != null) {
                    transaction.commit();
                }
            } else {
                // onImportResult finds and removes the task fragment itself.
                onImportResult(importTask.getImportState().status);
            }
            return true;
        }
        return false;
    }

    private void showProgressDialog(int title, int message) {
        // While a dialog is already showing, a new call keeps it, and the new title and message
        // are ignored. The dialog cannot be cancelled, so it stays until a result handler or
        // onStop dismisses it.
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setTitle(title);
            progressDialog.setMessage(getString(message));
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(true);
            progressDialog.show();
        }
    }
}
