/*
 * Drives an import of definicion.xml and datos.xml from the temporary directory as a retained
 * fragment. In backup mode ImportTask first copies the database aside and clears its tables, then
 * ImportarTask imports the XML; on failure a second ImportTask restores the copy. When a step ends
 * with no activity attached, the next step is parked in pendingStep for onActivityCreated, and
 * final statuses are parked in importState. Statuses: 0 imported, -1 failed without backup, 1 no
 * temporary directory, 2 backup failed, 3 restore failed, 4 restored after failure, 5 no
 * definicion.xml.
 */
package com.brimelio.cuaderno.fragments.tasks;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.brimelio.cuaderno.database.DatabaseHelper;
import com.brimelio.cuaderno.importacion.ImportCallback;
import com.brimelio.cuaderno.importacion.ImportarTask;
import com.brimelio.cuaderno.fragments.callbacks.ArchivoCallback;
import com.brimelio.cuaderno.util.LogUtil;
import com.brimelio.cuaderno.util.StorageUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class ImportDataTaskFragment extends Fragment implements ImportCallback {

    /**
     * Set only while an activity implementing ArchivoCallback is attached; checked before
     * reporting results.
     */
    ArchivoCallback host;
    // Paso pendiente mientras no hay actividad: 1 restaurar la base de datos, 2 importar
    int pendingStep;
    ImportState importState;
    private boolean started;

    /**
     * Reread from the arguments on every onActivityCreated; true wraps the import in a backup and
     * a possible restore.
     */
    private boolean backup;

    public static ImportDataTaskFragment newInstance(boolean backup) {
        Bundle args = new Bundle();
        args.putBoolean("backup", backup);
        ImportDataTaskFragment frag = new ImportDataTaskFragment();
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof ArchivoCallback) {
            host = (ArchivoCallback) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        host = null;
    }

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        setRetainInstance(true);
    }

    @Override
    public void onActivityCreated(Bundle savedState) {
        super.onActivityCreated(savedState);
        backup = getArguments().getBoolean("backup");
        // The retained instance starts its work once; on a later attach only a pending step runs.
        if (started && pendingStep == 0) return;
        started = true;
        File baseDir = StorageUtils.getTempDirectory();
        // A missing temporary directory ends the run with status 1, whatever step was pending.
        if (baseDir == null) {
            host.onImportResult(1);
        }
        else if (pendingStep == 1) {
            pendingStep = 0;
            restoreDatabase(baseDir);
        }
        else if (pendingStep == 2 || !backup) {
            pendingStep = 0;
            startImport(baseDir);
        }
        else {
            // Copia de seguridad antes de importar, para poder restaurar la base de datos
            // en caso de error
            DatabaseHelper dbHelper = host.getDbHelper();
            File dbFile = getActivity().getDatabasePath("cuaderno.db");
            new ImportTask(this, dbHelper, dbFile, false, true).execute(baseDir);
        }
    }

    /**
     * Lets a re-attached host collect a status stored while it was away; null until then.
     */
    public final ImportState getImportState() {
        return importState;
    }

    /**
     * Hands the status to the host, or keeps it in importState for the host to collect while no
     * activity is attached.
     */
    void deliverResult(int status) {
        if (host == null) {
            importState = new ImportState();
            importState.status = status;
        }
        else host.onImportResult(status);
    }

    @Override
    public final void onImportFinished(boolean importSuccessful) {
        File baseDir = StorageUtils.getTempDirectory();
        // The XML inputs are removed whatever the outcome; the database copy is kept while a
        // restore may still need it.
        deleteFiles(baseDir, true, false);
        if (!importSuccessful && backup) {
            // Restoring needs the activity for the helper and database path, so with no host it is
            // deferred to the next onActivityCreated.
            if (host == null) pendingStep = 1;
            else {
                if (baseDir == null) host.onImportResult(1);
                else restoreDatabase(baseDir);
            }
        }
        else {
            deliverResult(importSuccessful ? 0 : -1);
            // In backup mode this branch is reached only on success, so the saved database copy is
            // discarded.
            if (backup) deleteFiles(baseDir, false, true);
        }
    }

    /**
     * Requires definicion.xml; datos.xml is optional and a null second stream is passed when it is
     * absent. Without definicion.xml status 5 goes straight to the host.
     */
    void startImport(File baseDir) {
        FileInputStream inputStream = null;
        FileInputStream inputStream2 = null;
        try {
            File definicionFile = new File(baseDir, "definicion.xml");
            if (definicionFile.exists()) {
                inputStream = new FileInputStream(definicionFile);
                File datosFile = new File(baseDir, "datos.xml");
                if (datosFile.exists()) inputStream2 = new FileInputStream(datosFile);
            }
        } catch (FileNotFoundException e) {
            LogUtil.error("ImportDataTaskFragment", e);
        }
        if (inputStream == null) {
            host.onImportResult(5);
        }
        else  {
            ImportarTask task = new ImportarTask(host.getDbHelper());
            task.setListener(this);
            task.execute(inputStream, inputStream2);
        }
    }

    private void restoreDatabase(File baseDir) {
        DatabaseHelper dbHelper = host.getDbHelper();
        File dbFile = getActivity().getDatabasePath("cuaderno.db");
        // Restore mode: the task copies baseDir/cuaderno.db back over the live database file.
        new ImportTask(this, dbHelper, dbFile, true, false).execute(baseDir);
    }

    /**
     * The flags choose what to delete: the two XML inputs, the cuaderno.db copy, or both; a null
     * baseDir does nothing.
     */
    static void deleteFiles(File baseDir, boolean xmlFiles, boolean dbFile) {
        if (baseDir != null) {
            if (xmlFiles) {
                File definicionFile = new File(baseDir, "definicion.xml");
                if (definicionFile.exists()) definicionFile.delete();
                File datosFile = new File(baseDir, "datos.xml");
                if (datosFile.exists()) datosFile.delete();
            }
            if (dbFile) {
                File dbFilecopy = new File(baseDir, "cuaderno.db");
                if (dbFilecopy.exists()) dbFilecopy.delete();
            }
        }
    }
}
