/*
 * Writes definicion.xml and, when data is exported, datos.xml into targetDir, zips them into one
 * timestamped archive there, and checks the archive before deleting the XML and returning the zip.
 * The work runs in doInBackground on a worker thread; onPostExecute then hands the ExportResult to
 * the owner's callbacks, or stores it in owner.result when none are attached so it can be
 * collected later. Error codes are 1 when writing or closing an XML file fails, 2 when zipping
 * fails and 3 when the archive lacks an expected entry; after code 1 no zip is attempted.
 */
package com.brimelio.cuaderno.fragments.tasks;

import android.os.AsyncTask;

import com.brimelio.cuaderno.database.DatabaseHelper;
import com.brimelio.cuaderno.exportacion.definicion.DatosExporter;
import com.brimelio.cuaderno.exportacion.definicion.DefinicionExporter;
import com.brimelio.cuaderno.util.LogUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

final class ExportTask extends AsyncTask<Boolean, Void, ExportResult> {

    final ExportDataTaskFragment owner;
    private File targetDir;
    private DatabaseHelper database;
    /**
     * Ids of the records to export, passed unchanged to both exporters.
     */
    private int[] selectedIds;

    public ExportTask(ExportDataTaskFragment owner,
                      DatabaseHelper database,
                      File targetDir,
                      int[] selectedIds) {
        super();
        this.owner = owner;
        this.database = database;
        this.targetDir = targetDir;
        this.selectedIds = selectedIds;
    }

    @Override
    protected ExportResult doInBackground(Boolean... params) {
        ExportResult result = new ExportResult();
        File definicionFile = new File(targetDir, "definicion.xml");
        File datosFile = new File(targetDir, "datos.xml");

        // Exactly four flags are expected: cursos, datos, alumnos, backup. Any other count returns
        // an empty result with code 0.
        if (params == null || params.length != 4) return result;

        boolean cursos = params[0];
        boolean datos = params[1];
        boolean alumnos = params[2];
        boolean backup = params[3];

        // Gives names such as backup_dd-MM-yyyy_HH-mm.cdpbackup; with minute precision, two
        // exports in the same minute and mode get the same name, and the later one overwrites the
        // earlier zip.
        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy_HH-mm");

        // Generar las versiones xml de la definición y los datos a exportar
        File[] files = null;
        String zipName = backup ? "backup_" + df.format(new Date()) + ".cdpbackup" :
            "data_" + df.format(new Date()) + ".cdpdata";
        FileWriter definicionWriter = null;
        FileWriter datosWriter = null;
        try {
            definicionWriter = new FileWriter(definicionFile);
            DefinicionExporter definicionExporter = new DefinicionExporter(database);
            // An IOException or SQLException here leaves files null, so the zip step below is
            // skipped.
            definicionExporter.writeDefinicion(
                selectedIds, cursos, alumnos, definicionWriter
            );

            // The data file is written and zipped only when data is exported.
            if (datos) {
                datosWriter = new FileWriter(datosFile);
                DatosExporter datosExporter = new DatosExporter(database);
                datosExporter.exportData(selectedIds, backup, datosWriter);
                files = new File[] { definicionFile, datosFile };
            }
            else {
                files = new File[] { definicionFile };
            }
        } catch (IOException | SQLException ex) {
            result.errorCode = 1;
            LogUtil.error("ExportDataTaskFragment", ex);
        } finally {
            // Both writers must be closed before zipping so their buffered text reaches disk; a
            // failed close discards the file list and sets code 1 even if writing succeeded.
            try {
                if (definicionWriter != null) definicionWriter.close();
            } catch (IOException ex) {
                files = null;
                result.errorCode = 1;
                LogUtil.error("ExportDataTaskFragment", ex);
            }
            try {
                if (datosWriter != null) datosWriter.close();
            } catch (IOException ex) {
                files = null;
                result.errorCode = 1;
                LogUtil.error("ExportDataTaskFragment", ex);
            }
        }
        if (files != null) {
            // Comprimirlos en un único fichero
            File zipFile = new File(targetDir, zipName);
            try {
                zipFiles(files, zipFile);
                // isValidBackup reopens the finished archive and requires definicion.xml, plus
                // datos.xml when data was exported.
                if (isValidBackup(zipFile, datos)) {
                    // La copia se ha generado con éxito. Eliminar los ficheros xml
                    // y devolver la ruta del zip
                    definicionFile.delete();
                    // When no data was exported, this removes any datos.xml already lying in
                    // targetDir.
                    datosFile.delete();
                    result.outputFile = zipFile;
                }
                else {
                    result.errorCode = 3;
                }
            } catch (IOException ex) {
                result.errorCode = 2;
                LogUtil.error("ExportDataTaskFragment", ex);
            }
        }
        return result;
    }

    @Override
    protected final void onPostExecute(ExportResult result) {
        super.onPostExecute(result);
        // Null callbacks means no host is attached, so the result waits in owner.result.
        if (owner.callbacks == null) {
            owner.result = result;
        }
        else {
            owner.callbacks.onExportResult(result.outputFile, result.errorCode);
        }
    }

    /**
     * Copies each file into its own zip entry named after the file, with no directories, in
     * 2048-byte chunks; closing zos finishes the archive and closes the underlying file stream
     * too.
     */
    private static void zipFiles(File[] xmlFiles, File output) throws IOException {
        FileOutputStream fos = new FileOutputStream(output);
        ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(fos));

        final int BUFFER = 2048;

        byte data[] = new byte[BUFFER];

        for (File xmlFile : xmlFiles) {
            FileInputStream fi = new FileInputStream(xmlFile);
            BufferedInputStream origin = new BufferedInputStream(fi, BUFFER);
            ZipEntry entry = new ZipEntry(xmlFile.getName());
            zos.putNextEntry(entry);
            int count;
            while((count = origin.read(data, 0, BUFFER)) != -1) {
                zos.write(data, 0, count);
            }
            origin.close();
        }
        zos.close();
    }

    /**
     * True only if the zip opens and holds definicion.xml and, when hasData, datos.xml; for
     * example hasData true with only definicion.xml gives false. An unreadable or corrupt archive
     * also gives false, since both zip exceptions are swallowed.
     */
    private static boolean isValidBackup(File zip, boolean hasData) {
        boolean result = false;
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(zip);
            result = zipFile.getEntry("definicion.xml") != null &&
                (hasData && zipFile.getEntry("datos.xml") != null || !hasData);
        } catch (ZipException ex) {

        } catch (IOException ex) {

        } finally {
            try { if (zipFile != null) zipFile.close(); } catch (IOException ex) { }
        }
        return result;
    }
}
