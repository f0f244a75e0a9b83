package com.brimelio.cuaderno.view;

import android.widget.CompoundButton;

/**
 * Listener para controlar que elementos están marcados. El parámetro del tag contiene el id para
 * marcar/desmarcar.
 *
 */
final class DiarioCheckListener implements CompoundButton.OnCheckedChangeListener {

	final DiarioClaseAdapter adapter;

	DiarioCheckListener(DiarioClaseAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public final void onCheckedChanged(CompoundButton cb, boolean checked) {

		// The tag must hold the Integer id; setChecked during binding also fires this, keeping the
		// set in step with the rows.
		if (checked) {
			adapter.checkedIds.add((Integer) cb.getTag());
		} else {
			adapter.checkedIds.remove((Integer) cb.getTag());
		}

	}
}
