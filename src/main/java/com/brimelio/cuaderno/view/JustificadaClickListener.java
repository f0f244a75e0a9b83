/*
 * Sends a tap on a row's justification icon to the adapter's AsistenciaListener with
 * AsistenciaCampo.JUSTIFICADA and the record bound to the row. The listener is read at click time,
 * and a null one ignores the tap.
 */
package com.brimelio.cuaderno.view;

import android.view.View;
import android.view.View.OnClickListener;

import com.brimelio.cuaderno.modelo.datos.Asistencia;

final class JustificadaClickListener implements OnClickListener {

	final AsistenciaListAdapter adaptador;
	final Asistencia asistencia;
	
	JustificadaClickListener(AsistenciaListAdapter adaptador, Asistencia asistencia) {
		this.adaptador = adaptador;
		this.asistencia = asistencia;
	}
	@Override
	public final void onClick(View view) {
		if (adaptador.listener != null) {
			adaptador.listener.onAsistenciaClick(asistencia, AsistenciaCampo.JUSTIFICADA);
		}
	}

}
