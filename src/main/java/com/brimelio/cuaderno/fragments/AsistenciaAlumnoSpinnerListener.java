/*
 * Reloads a student's attendance whenever the spinner selection changes, passing true for both
 * flags. Nothing happens while the fragment has no student, and a cleared selection is ignored.
 */
package com.brimelio.cuaderno.fragments;

import android.view.View;
import android.widget.AdapterView;

final class AsistenciaAlumnoSpinnerListener implements AdapterView.OnItemSelectedListener {

	final AsistenciaAlumnoFragment fragment;

	AsistenciaAlumnoSpinnerListener(AsistenciaAlumnoFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onItemSelected(AdapterView parent, View view, int position, long id) {
		if (fragment.alumno != null) {
			fragment.loadData(fragment.alumno, true, true);
		}
	}

	@Override
	public final void onNothingSelected(AdapterView parent) {
	}
}
