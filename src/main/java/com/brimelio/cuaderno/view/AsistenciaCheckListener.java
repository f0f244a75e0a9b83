/*
 * Keeps the adapter's selected set in step with a row's check box, using the attendance id held in
 * the box's tag.
 */
package com.brimelio.cuaderno.view;

import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;

final class AsistenciaCheckListener implements OnCheckedChangeListener {

	final AsistenciaListAdapter adaptador;
	
	AsistenciaCheckListener(AsistenciaListAdapter adaptador) {
		this.adaptador = adaptador;
	}

	@Override
	public final void onCheckedChanged(CompoundButton checkAsistencia, boolean isChecked) {
		// Removing an id that is not in the set leaves it unchanged.
		Integer id = (Integer) checkAsistencia.getTag();
		if (isChecked) {
			adaptador.seleccionados.add(id);
		} else {
			adaptador.seleccionados.remove(id);
		}
	}
	
}
