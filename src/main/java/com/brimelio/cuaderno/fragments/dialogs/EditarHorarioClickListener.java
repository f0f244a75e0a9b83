/*
 * Dialog button listener that sends every click, whatever button index arrives in which, to
 * guardar on the EditarHorarioDialogFragment given at construction.
 */
package com.brimelio.cuaderno.fragments.dialogs;

import android.content.DialogInterface;

final class EditarHorarioClickListener implements DialogInterface.OnClickListener {

	final EditarHorarioDialogFragment editarHorarioFragment;

	EditarHorarioClickListener(EditarHorarioDialogFragment editarHorarioFragment) {
		this.editarHorarioFragment = editarHorarioFragment;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		this.editarHorarioFragment.guardar();
	}

}
