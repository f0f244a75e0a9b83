/*
 * Turns a chosen contact option into an SMS or an email listing a student's absences and late
 * arrivals, then launches it. The option type picks the channel: types 0 and 1 lead to SMS and any
 * other type to email. Types 1 and 3 carry no address, while the other types use the option text
 * as the phone number or email address. The message opens with a sentence naming the student and
 * adds one phrase per attendance record. Nothing is sent when the fragment is detached or the
 * record list is null or empty.
 */
package com.brimelio.cuaderno.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.brimelio.cuaderno.lite.R;
import com.brimelio.cuaderno.modelo.datos.Asistencia;
import com.brimelio.cuaderno.util.LogUtil;
import com.brimelio.cuaderno.util.OpcionesContacto;
import com.brimelio.cuaderno.util.TextFormats;

import java.util.Iterator;
import java.util.List;

final class AsistenciaContactoListener implements DialogInterface.OnClickListener {

    final AsistenciaAlumnoFragment fragment;
    final OpcionesContacto opciones;
    final String nombre;
    final List asistencias;

    AsistenciaContactoListener(AsistenciaAlumnoFragment fragment, OpcionesContacto opciones, String nombre, List asistencias) {
        this.fragment = fragment;
        this.opciones = opciones;
        this.nombre = nombre;
        this.asistencias = asistencias;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String contacto = null;
        int opcion = opciones.getTipos()[which];
        // Example: type 1 becomes 0 (SMS with no number) and type 3 becomes 2 (email with no
        // recipient); contacto stays null for both.
        if (opcion == 1 || opcion == 3) {
            opcion--;
        } else {
            contacto = opciones.getOpciones()[which];
        }

        Intent intent;
        if (fragment.getActivity() != null && asistencias != null && !asistencias.isEmpty()) {
            StringBuilder sb = new StringBuilder(fragment.getString(R.string.asistencia_alerta_mensaje_alumno, nombre));
            sb.append(" ");

            boolean primero = true;

            Asistencia asistencia;
            // primero turns false in the loop's update clause, so ", " is added before every
            // record except the first.
            for (Iterator iterator = asistencias.iterator(); iterator.hasNext(); primero = false) {
                asistencia = (Asistencia) iterator.next();
                if (!primero) {
                    sb.append(", ");
                }

                int txt = R.string.asistencia_alerta_mensaje_retraso;
                // Status 1 uses the lateness wording and any other value uses the absence wording;
                // both are filled with the formatted date and the hours.
                if (asistencia.getAsistencia() != 1) {
                    txt = R.string.asistencia_alerta_mensaje;
                }

                sb.append(fragment.getString(txt, TextFormats.formatDate(asistencia.getFecha(), fragment.getString(R.string.formato_fecha)), asistencia.getHoras()));
            }

            if (opcion == 0) {
                // Without a number, only the body is passed, so the messaging app opens with no
                // recipient.
                if (contacto == null) {
                    intent = new Intent(android.content.Intent.ACTION_VIEW);
                } else {
                    try {
                        intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("tel:" + contacto));
                    } catch (Exception e) {
                        intent = new Intent(android.content.Intent.ACTION_VIEW);
                        LogUtil.error("AsistenciaAlumnoFragment", e);
                    }
                    // The number also goes in the "address" extra, next to the tel: URI, for
                    // messaging apps that read it from there.
                    intent.putExtra("address", contacto);
                }
                intent.setType("vnd.android-dir/mms-sms");
                intent.putExtra("sms_body", sb.toString());
            } else {
                intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("message/rfc822");
                if (contacto != null) {
                    intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{contacto});
                }
                intent.putExtra(android.content.Intent.EXTRA_SUBJECT, fragment.getString(R.string.asistencia_alerta_asunto));
                intent.putExtra(android.content.Intent.EXTRA_TEXT, sb.toString());
            }

            // startActivity throws when no installed app can handle the intent, and the user then
            // sees a short error toast instead.
            try {
                fragment.startActivity(intent);
            } catch (Exception e) {
                LogUtil.error("AlumnoFragment", e);
                Toast.makeText(fragment.getActivity(), R.string.asistencia_alerta_error, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
