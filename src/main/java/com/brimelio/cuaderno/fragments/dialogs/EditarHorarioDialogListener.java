/*
 * Declares a single no-argument callback, onAccept, that implementers receive.
 */
package com.brimelio.cuaderno.fragments.dialogs;

public interface EditarHorarioDialogListener {

	void onAccept();

}
