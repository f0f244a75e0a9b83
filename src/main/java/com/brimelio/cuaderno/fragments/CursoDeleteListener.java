package com.brimelio.cuaderno.fragments;

import android.content.DialogInterface;

/**
 * Confirms deletion of the course whose id was fixed when the dialog was built.
 */
final class CursoDeleteListener implements DialogInterface.OnClickListener {
	final EditarCursoFragment fragment;
	final int cursoId;

	CursoDeleteListener(EditarCursoFragment fragment, int cursoId) {
		this.fragment = fragment;
		this.cursoId = cursoId;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		fragment.callbacks.deleteCourse(cursoId);
	}
}
