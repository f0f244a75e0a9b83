/*
 * When the photo dialog is cancelled, deletes the temporary photo file that fotoTemp points at,
 * logs a warning if deletion fails, and refreshes the activity header.
 */
package com.brimelio.cuaderno;

import android.content.DialogInterface;

import com.brimelio.cuaderno.util.LogUtil;

import java.io.File;

final class FotoCancelListener implements DialogInterface.OnCancelListener {
    final AlumnoActivity actividad;

    FotoCancelListener(AlumnoActivity actividad) {
        this.actividad = actividad;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (actividad.fotoTemp != null && actividad.fotoTemp.uri != null) {
            File fichero = new File(actividad.fotoTemp.uri.getPath());
            // Only an existing file is deleted, so a missing file is not logged as a failure.
            if (fichero.exists() && !fichero.delete())
                LogUtil.warn("AlumnoActivity", "No se pudo eliminar el fichero " + fichero.getAbsolutePath());
            actividad.updateHeader();
        }
    }
}
