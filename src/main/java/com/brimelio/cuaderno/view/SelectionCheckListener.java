/*
 * Adds the check box's Integer tag to the adapter's checkedIds when the box is checked and removes
 * it when the box is unchecked. The selection therefore follows the boxes, provided each box is
 * tagged before its state changes.
 */
package com.brimelio.cuaderno.view;

import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;

final class SelectionCheckListener implements OnCheckedChangeListener {

	final AnotacionAdapter adaptador;
	
	SelectionCheckListener(AnotacionAdapter adaptador) {
		this.adaptador = adaptador;
	}

	@Override
	public final void onCheckedChanged(CompoundButton checkAnotacion, boolean isChecked) {
		if (isChecked) {
			adaptador.checkedIds.add((Integer) checkAnotacion.getTag());
		} else {
			adaptador.checkedIds.remove((Integer) checkAnotacion.getTag());
		}
	}
	
}
