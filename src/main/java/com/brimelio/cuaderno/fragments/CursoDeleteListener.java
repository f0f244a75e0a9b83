package com.brimelio.cuaderno.fragments;

import android.content.DialogInterface;

/**
 * Confirms deletion of the course at the position fixed when the dialog was built.
 */
final class CursoDeleteListener implements DialogInterface.OnClickListener {
	final EditarCursoFragment fragment;
	final int position;

	CursoDeleteListener(EditarCursoFragment fragment, int position) {
		this.fragment = fragment;
		this.position = position;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		fragment.callbacks.deleteCourse(position);
	}
}
