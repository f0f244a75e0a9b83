/*
 * Runs one file-copy step of ImportDataTaskFragment off the main thread. With restoreDbOnly false
 * it backs up the database into the given directory through AppUtils.copyDatabase and, when
 * resetDbFirst is set, clears all tables; on success the import continues or is parked as
 * pendingStep 2, on failure status 2 is delivered. With restoreDbOnly true it copies
 * dir/cuaderno.db over databaseFile and delivers 4 on success, deleting the copy, or 3 on failure.
 */
package com.brimelio.cuaderno.fragments.tasks;

import android.os.AsyncTask;

import com.brimelio.cuaderno.database.DatabaseHelper;
import com.brimelio.cuaderno.util.AppUtils;
import com.brimelio.cuaderno.util.LogUtil;
import com.brimelio.cuaderno.util.StorageUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;

final class ImportTask extends AsyncTask<File, Void, Boolean> {

    final ImportDataTaskFragment owner;
    private DatabaseHelper database;
    private File databaseFile;
    private boolean restoreDbOnly;
    private boolean resetDbFirst;

    ImportTask(ImportDataTaskFragment owner,
                      DatabaseHelper database,
                      File databaseFile,
                      boolean restoreDbOnly,
                      boolean resetDbFirst) {
        super();
        this.owner = owner;
        this.database = database;
        this.databaseFile = databaseFile;
        this.restoreDbOnly = restoreDbOnly;
        this.resetDbFirst = resetDbFirst;
    }

    @Override
    protected Boolean doInBackground(File... params) {
        if (!restoreDbOnly) {
            // Tables are cleared only after a good backup, so a failed copy leaves the data
            // untouched.
            if (!copyFileTo(params[0], databaseFile)) return false;
            if (resetDbFirst) database.clearAllTables();
            return true;
        }
        else {
            return copyDatabaseFile(params[0], databaseFile);
        }
    }

    @Override
    protected final void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (restoreDbOnly) {
            // 4 means the database was restored after a failed import; 3 means the restore failed
            // as well.
            int errCode = result ? 4 : 3;
            owner.deliverResult(errCode);
            if (result) ImportDataTaskFragment.deleteFiles(StorageUtils.getTempDirectory(), false, true);
        }
        else {
            if (result) {
                // La copia se ha hecho con éxito. Continuar importando los datos
                if (owner.host == null) owner.pendingStep = 2;
                else {
                    File baseDir = StorageUtils.getTempDirectory();
                    if (baseDir == null) owner.host.onImportResult(1);
                    else owner.startImport(baseDir);
                }
            }
            else {
                // No se ha podido hacer la copia de seguridad. Finalizar sin importar
                owner.deliverResult(2);
            }
        }
    }

    private static boolean copyFileTo(File targetDir, File dbFile) {
        boolean result = false;
        try {
            // An unwritable directory or a null return from copyDatabase counts as failure;
            // exceptions are logged and also give false.
            if (targetDir.canWrite()) {
                if (AppUtils.copyDatabase(targetDir, dbFile) != null) result = true;
            }
        } catch(Exception ex) {
            LogUtil.error("ImportDataTaskFragment", ex);
        }
        return result;
    }

    /**
     * Overwrites databaseFile with the whole copy in one channel transfer from position 0; a
     * missing or unreadable copy returns false without logging.
     */
    private static boolean copyDatabaseFile(File dir, File databaseFile) {
        try {
            File dbFile = new File(dir, "cuaderno.db");
            if (dbFile.canRead()) {
                FileInputStream srcStream = new FileInputStream(dbFile);
                FileOutputStream dstStream = new FileOutputStream(databaseFile);
                FileChannel src = srcStream.getChannel();
                FileChannel dst = dstStream.getChannel();
                dst.transferFrom(src, 0, src.size());
                src.close();
                srcStream.close();
                dst.close();
                dstStream.close();
                return true;
            }
        } catch(Exception ex) {
            LogUtil.error("ImportDataTaskFragment", ex);
        }
        return false;
    }
}
