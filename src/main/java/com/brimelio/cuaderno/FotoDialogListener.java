/*
 * Handles a choice in the student photo dialog, where the number of options decides what each
 * index means. With three options, index 0 deletes the current photo file and clears the photo,
 * index 1 takes a picture and index 2 opens the gallery; with another count, index 0 takes a
 * picture and any other index opens the gallery. The camera writes to a temporary file whose uri
 * is kept in the activity's shared fotoTemp, which FotoCancelListener also reads.
 */
package com.brimelio.cuaderno;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import com.brimelio.cuaderno.lite.R;
import com.brimelio.cuaderno.modelo.alumnos.Alumno;
import com.brimelio.cuaderno.util.LogUtil;
import com.brimelio.cuaderno.util.StorageUtils;

import java.io.File;

final class FotoDialogListener implements DialogInterface.OnClickListener {
    final AlumnoActivity actividad;
    final String[] opciones;
    final Alumno alumno;

    FotoDialogListener(AlumnoActivity actividad, String[] opciones, Alumno alumno) {
        this.actividad = actividad;
        this.opciones = opciones;
        this.alumno = alumno;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Example: with three options and which 1, this test fails and the next matches which ==
        // 1, so the camera is launched.
        if (which == 0 && opciones.length == 3) {
            File fichero = StorageUtils.getFile(alumno.getFoto());
            // A null file skips deletion; the photo is cleared in either case.
            if (fichero != null && !fichero.delete())
                LogUtil.warn("AlumnoActivity", "No se pudo eliminar el fichero " + fichero.getAbsolutePath());
            actividad.setFoto(null);
        } else if (which == 0 || (which == 1 && opciones.length == 3)) {
            File fichero = StorageUtils.getFile("temp_foto.jpg");
            if (fichero == null) {
                Toast.makeText(actividad, "Error accesing SDCARD", Toast.LENGTH_SHORT).show();
            } else {
                Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // Stored on the shared fotoTemp before launching, so the file can be found again
                // by code that reads that holder.
                actividad.fotoTemp.uri = Uri.fromFile(fichero);
                i.putExtra(MediaStore.EXTRA_OUTPUT, actividad.fotoTemp.uri);
                i.putExtra("return-data", true);
                try {
                    // Request code 1 marks a camera capture; when no camera app is found the error
                    // is only logged.
                    actividad.startActivityForResult(i, 1);
                } catch (ActivityNotFoundException e) {
                    LogUtil.error("AlumnoActivity", "Error lanzando cámara", e);
                }
            }
        } else {
            Intent i = new Intent();
            i.setType("image/*");
            i.setAction(Intent.ACTION_GET_CONTENT);
            try {
                // Request code 3 marks a gallery pick; the chooser lets the user choose among apps
                // that return image content.
                actividad.startActivityForResult(
                        Intent.createChooser(i, actividad.getString(R.string.alumno_foto_galeria_chooser)), 3);
            } catch (ActivityNotFoundException e) {
                LogUtil.error("AlumnoActivity", "Error lanzando galería", e);
            }
        }
    }
}
