package com.brimelio.cuaderno.util;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.brimelio.cuaderno.lite.R;
import com.brimelio.cuaderno.modelo.alumnos.Alumno;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Clase para la definición de las opciones de contacto con los padres.
 * 
 */
public final class OpcionesContacto {
	private String[] opciones;
	private int[] tipos;
	
	/**
	 * Constructor.
	 * 
	 * @param context
	 *            Contexto
	 * @param alumno
	 *            Alumno al que se busca enviar un mensaje
	 */
	public OpcionesContacto(Context context, Alumno alumno) {
		List lista = new ArrayList();
		// At most six entries: two phones, the "other phone" entry, two e-mails and the "other
		// e-mail" entry.
		int[] auxTipos = new int[6];
		int indice = 0;
		
		// Tipos: 0 teléfono, 1 otro teléfono, 2 correo, 3 otro correo
		// Opciones de teléfono
		if (alumno.getContacto() != null && !TextUtils.isEmpty(alumno.getContacto().getTelefono1())) {
			lista.add(alumno.getContacto().getTelefono1());
			auxTipos[indice] = 0;
			indice++;
		}
		if (alumno.getContacto() != null && !TextUtils.isEmpty(alumno.getContacto().getTelefono2())) {
			lista.add(alumno.getContacto().getTelefono2());
			auxTipos[indice] = 0;
			indice++;
		}
		lista.add(context.getString(R.string.asistencia_alerta_otro_tlf));
		auxTipos[indice] = 1;
		indice++;
		
		// Opciones de email
		if (alumno.getContacto() != null && !TextUtils.isEmpty(alumno.getContacto().getCorreo1())) {
			lista.add(alumno.getContacto().getCorreo1());
			auxTipos[indice] = 2;
			indice++;
		}
		if (alumno.getContacto() != null && !TextUtils.isEmpty(alumno.getContacto().getCorreo2())) {
			lista.add(alumno.getContacto().getCorreo2());
			auxTipos[indice] = 2;
			indice++;
		}
		lista.add(context.getString(R.string.asistencia_alerta_otro_mail));
		auxTipos[indice] = 3;
		indice++;
		
		// opciones and tipos are parallel arrays with matching indices.
		this.opciones = (String[]) lista.toArray(new String[lista.size()]);
		
		// Arrays.copyOf needs API level 9; older devices copy with System.arraycopy.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			this.tipos = Arrays.copyOf(auxTipos, indice);
		} else {
			this.tipos = new int[indice];
			System.arraycopy(auxTipos, 0, this.tipos, 0, indice);
		}
	}
	
	/**
	 * @return the opciones
	 */
	public final String[] getOpciones() {
		return opciones;
	}

	/**
	 * @return the tipos
	 */
	public final int[] getTipos() {
		return tipos;
	}
}
