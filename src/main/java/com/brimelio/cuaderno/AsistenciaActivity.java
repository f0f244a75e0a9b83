/*
 * Shows attendance for the students of the selected subject, either with a list and a detail side
 * by side (when the layout has the student title bar) or in a single pane that swaps list and
 * detail in one container. onCreate loads the students and evaluations, picks a current student,
 * then shows the list or opens that student's detail. The fields alumnos, alumno, evaluaciones and
 * dualPane are shared by refreshFragments, selectAlumno and the back handling, and the fragments
 * read the data through the ListaCallback methods. In a single pane, a list refresh asked for
 * while the detail is showing waits in listRefreshPending until the back stack changes.
 */
package com.brimelio.cuaderno;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.brimelio.cuaderno.database.DbQueries;
import com.brimelio.cuaderno.fragments.AlumnoListaAsistenciaFragment;
import com.brimelio.cuaderno.fragments.AsistenciaAlumnoFragment;
import com.brimelio.cuaderno.fragments.callbacks.ListaCallback;
import com.brimelio.cuaderno.lite.R;
import com.brimelio.cuaderno.modelo.alumnos.Alumno;
import com.brimelio.cuaderno.util.LogUtil;
import com.brimelio.cuaderno.util.TextFormats;

import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

public class AsistenciaActivity extends OrdenarAlumnosActivity
	implements FragmentManager.OnBackStackChangedListener, ListaCallback {
	
	/**
	 * Raw list of Alumno filled by loadAlumnos; it is null when no subject is selected, and it is
	 * sorted in place by reordenar.
	 */
	private List alumnos;
	Alumno alumno;
	private List evaluaciones;
	private boolean dualPane;
	/**
	 * Set when the list must refresh while a single pane shows the detail; onBackStackChanged
	 * applies it once the list is back in R.id.fragment.
	 */
	private boolean listRefreshPending;
    private View tituloLayout;
	private TextView tituloAlumno;
	private View colorIzquierdo, colorDerecho;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        tituloLayout = findViewById(R.id.asignatura_titulo_layout);
        if (tituloLayout != null) TextFormats.bindCourseSummary(
                getCurrentAsignatura(), tituloLayout);
		
		boolean noHaySeleccion;
		int idAlumno;
		// After a restore the saved student is selected, but noHaySeleccion stays true, so
		// selectAlumno does not push a new detail and refreshFragments updates the fragments
		// already present.
		if (savedInstanceState != null) {
			noHaySeleccion = true;
			idAlumno = savedInstanceState.getInt("id_alumno");			
		} else {
			// A missing extra gives 0, which counts as no selection.
			idAlumno = getIntent().getIntExtra("id_alumno", 0);
			noHaySeleccion = idAlumno <= 0;
		}
		
		// loadAlumnos falls back to the first student when the id is not found, so the check below
		// compares ids. Example: the intent asks for 7, the subject has no 7 and the first student
		// is 3; 7 != 3, so the list is shown with 3 as current.
		loadAlumnos(idAlumno);
		
		// Solo se abre el detalle si el intent indica un alumno existente
		if (noHaySeleccion || alumno == null || idAlumno != alumno.getId())
			noHaySeleccion = true;
		else
			noHaySeleccion = false;
		if (alumno != null)
			idAlumno = alumno.getId();
		
		// Dual pane is chosen by whether the inflated layout contains alumno_titulo_layout.
		View alumnoLayout = findViewById(R.id.alumno_titulo_layout);
		if (alumnoLayout != null) {
			dualPane = true;
			tituloAlumno = (TextView) alumnoLayout.findViewById(R.id.alumno_titulo);
			tituloAlumno.setOnClickListener(new AsistenciaClickListener(this));
			colorIzquierdo = alumnoLayout.findViewById(R.id.alumno_color_izq);
			colorDerecho = alumnoLayout.findViewById(R.id.alumno_color_der);
		} else {
			tituloAlumno = null;
		}
		
		// Registered before any transaction so that onBackStackChanged sees every later pop.
		getSupportFragmentManager().addOnBackStackChangedListener(this);
		if (noHaySeleccion) {
			refreshFragments(true, true);
		}	else {
			selectAlumno(idAlumno);
		}
	}

	@Override
	final void reordenar() {
		if (getComparadorOrden() != null && alumnos != null) {
			// Sorting in place is enough, because the fragments read this same list through
			// getListado.
			Collections.sort(alumnos, getComparadorOrden());
			refreshFragments(true, true);
		}
	}

	/**
	 * Existing fragments of the expected type are updated in place, and others are replaced; both
	 * replacements share one transaction committed at the end. In a single pane the one container
	 * holds either the list or the detail, and an empty container gets the list.
	 */
	private void refreshFragments(boolean refreshLista,
			boolean refreshDetalle) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = null;
		// 0 stands for no current student.
		int idAlumno = (alumno == null) ? 0 : alumno.getId();
		if (dualPane) {
			updateTitulo();
			if (refreshLista) {
				Fragment fragment = fm.findFragmentById(R.id.lista_fragment);
				if (fragment instanceof AlumnoListaAsistenciaFragment) {
					((AlumnoListaAsistenciaFragment) fragment).showAlumno(idAlumno);
				} else {
					transaction = fm.beginTransaction();
					transaction.replace(R.id.lista_fragment,
							AlumnoListaAsistenciaFragment.newInstance(idAlumno));
				}
			}
			if (refreshDetalle) {
				Fragment fragment = fm.findFragmentById(R.id.fragment);
				if (fragment instanceof AsistenciaAlumnoFragment) {
					((AsistenciaAlumnoFragment) fragment).setAlumno(alumno);
				} else {
					if (transaction == null) transaction = fm.beginTransaction();
					transaction.replace(R.id.fragment,
							AsistenciaAlumnoFragment.newInstance(idAlumno));
				}
			}
		}	else {			
			Fragment fragment = fm.findFragmentById(R.id.fragment);
			if (fragment instanceof AlumnoListaAsistenciaFragment) {
				if (refreshLista)
					((AlumnoListaAsistenciaFragment) fragment).showAlumno(idAlumno);
			} else if (fragment instanceof AsistenciaAlumnoFragment) {
				if (refreshDetalle)
					((AsistenciaAlumnoFragment) fragment).setAlumno(alumno);
				// The list is hidden behind the detail, so its refresh is deferred to
				// onBackStackChanged.
				if (refreshLista)
					listRefreshPending = true;
			} else {
				transaction = fm.beginTransaction();
				transaction.replace(R.id.fragment,
						AlumnoListaAsistenciaFragment.newInstance(idAlumno));
			}
		}
		if (transaction != null) transaction.commit();
	}
	
	// Con un solo panel, desde el detalle se vuelve a la lista de alumnos
	@Override
	public void onBackPressed() {
		if (!dualPane) {
			FragmentManager fm = getSupportFragmentManager();
			// With a back stack entry the default pop already returns to the list; with none, back
			// would leave the activity from the detail, so the list replaces it unless the
			// activity was opened for a given student, in which case it finishes.
			if (fm.getBackStackEntryCount() == 0) {
				Fragment frag = fm.findFragmentById(R.id.fragment);
				if (frag instanceof AsistenciaAlumnoFragment) {
					if (getIntent().hasExtra("id_alumno")) {
						finish();
						return;
					}
					int idAlumno = (alumno != null) ? alumno.getId() : 0;
					getSupportFragmentManager().beginTransaction()
						.replace(R.id.fragment,
							AlumnoListaAsistenciaFragment.newInstance(idAlumno))
						.commit();
					return;
				}
			}
		}
		super.onBackPressed();
	}

	/**
	 * Resets all three fields, then queries students and evaluations for the selected subject.
	 * With no subject (id 0) everything stays null. On SQLException the error is only logged, so
	 * evaluaciones can stay null while alumnos is set.
	 */
	private void loadAlumnos(int idAlumno) {
		int idAsignatura = (getCurrentAsignatura() == null)
				? 0 : getCurrentAsignatura().subjectId;
		alumnos = null;
		alumno = null;
		evaluaciones = null;
		if (idAsignatura > 0) {
			try {
				alumnos = DbQueries.findAlumnosByAsignatura(getDbHelper(), idAsignatura);
				if (alumnos != null && !alumnos.isEmpty()) {
					// The loop variable hides the field, so the match is stored through
					// this.alumno.
					for (Alumno alumno : ((List<Alumno>) alumnos)) {
						if (alumno.getId() == idAlumno) {
							this.alumno = alumno;
							break;
						}
					}
					// Here alumno is the field again; with no match the first student becomes
					// current.
					if (alumno == null) alumno = (Alumno) alumnos.get(0);
				}
				// Sorting after the choice does not change which student is current.
				if (getComparadorOrden() != null && alumnos != null)
					Collections.sort(alumnos, getComparadorOrden());
				evaluaciones = DbQueries.findEvaluacionesByAsignatura(
						getDbHelper().getEvaluacionDao(), idAsignatura);
			} catch (SQLException e) {
				LogUtil.error("AsistenciaFragment", e);
			}
		}
	}
		
	/**
	 * Only dual pane has tituloAlumno; with no current student the title is cleared and both
	 * colour bars go transparent.
	 */
	private void updateTitulo() {
		if (tituloAlumno != null) {
			if (alumno == null) {
				tituloAlumno.setText(null);
				colorIzquierdo.setBackgroundColor(Color.TRANSPARENT);
				colorDerecho.setBackgroundColor(Color.TRANSPARENT);
			} else {
			    TextFormats.setStudentName(tituloAlumno, alumno, false);
				colorIzquierdo.setBackgroundColor(
						TextFormats.colorOf(alumno.getColor1(), Color.TRANSPARENT));
				colorDerecho.setBackgroundColor(
						TextFormats.colorOf(alumno.getColor2(), Color.TRANSPARENT));
			}
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Read back in onCreate to restore the current student.
		if (alumno != null) outState.putInt("id_alumno", alumno.getId());
		super.onSaveInstanceState(outState);
	}

	@Override
	final int getContentLayout() {
		return R.layout.activity_asistencia;
	}

	@Override
	final MenuOption getSeccion() {
		return MenuOption.ASISTENCIA;
	}

	@Override
	final void popDetail() {
		// Called from BaseActivity.navigateTo when this section's own menu entry is chosen; pops
		// the "detail" entry and everything above it.
		if (!dualPane) {
			FragmentManager fm = getSupportFragmentManager();
			if (fm.getBackStackEntryCount() > 0) {
				fm.popBackStack("detail",
						FragmentManager.POP_BACK_STACK_INCLUSIVE);
			}
		}
	}

	@Override
	final void reloadData() {
		super.reloadData();
        if (tituloLayout != null) TextFormats.bindCourseSummary(
                getCurrentAsignatura(), tituloLayout);
		// Passing 0 drops the previous selection, so normally the first student of the new subject
		// becomes current.
		loadAlumnos(0);
		refreshFragments(true, true);
	}

	@Override
	public final List getListado() {
		return alumnos;
	}

	@Override
	public final List getEvaluaciones() {
		return evaluaciones;
	}

	@Override
	public final boolean isActivo() {
		return dualPane;
	}

	@Override
	public final void refreshAsistencias(boolean soloDetalle) {
		// Either only the detail or only the list refreshes.
		refreshFragments(!soloDetalle, soloDetalle);
	}

	@Override
	public final void openAlumno(int idAlumno) {
		Intent intent = new Intent(this, AlumnoActivity.class);
		intent.putExtra("id_alumno", idAlumno);
		// Brings a running AlumnoActivity to the front instead of stacking another one.
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
	}

	@Override
	public final void selectAlumno(int idAlumno) {
		int idNuevoAlumno = 0;
		for (Alumno alumno : ((List<Alumno>) alumnos)) {
			if (alumno.getId() == idAlumno) {
				this.alumno = alumno;
				break;
			}
		}
		
		updateTitulo();
		if (alumno != null) idNuevoAlumno = alumno.getId();
		
		FragmentManager fm = getSupportFragmentManager();

		FragmentTransaction tr = null;
		Fragment defaultFragment;
		Fragment fragment;
		if (dualPane) {
			defaultFragment = fm.findFragmentById(R.id.lista_fragment);
			if (defaultFragment instanceof AlumnoListaAsistenciaFragment) {
				((AlumnoListaAsistenciaFragment) defaultFragment).showAlumno(idNuevoAlumno);
			} else {
				tr = fm.beginTransaction();
				defaultFragment = AlumnoListaAsistenciaFragment.newInstance(idAlumno);
				tr.replace(R.id.lista_fragment, defaultFragment);
			}
			fragment = fm.findFragmentById(R.id.fragment);
		} else {
			// Forcing null makes a single pane always push a new detail fragment.
			fragment = null;
		}
		
		// In dual pane, a non-null R.id.fragment is cast to AsistenciaAlumnoFragment in the branch
		// below, so that container must hold only that type.
		if (fragment == null) {
			if (tr == null) tr = fm.beginTransaction();
			fragment = AsistenciaAlumnoFragment.newInstance(idNuevoAlumno);
			tr.replace(R.id.fragment, fragment);
			if (!dualPane) tr.addToBackStack("detail");
		} else {
			((AsistenciaAlumnoFragment) fragment).setAlumno(alumno);
		}
		if (tr != null) tr.commitAllowingStateLoss();
	}

	@Override
	public void onBackStackChanged() {		
		// Runs after every back stack change, but it acts only once the list is visible again, and
		// then it clears the flag.
		if (!dualPane && listRefreshPending) {
			FragmentManager fm = getSupportFragmentManager();
			Fragment fragment = fm.findFragmentById(R.id.fragment);
			if (fragment instanceof AlumnoListaAsistenciaFragment) {
				int idAlumno = (alumno == null) ? 0 : alumno.getId();
				((AlumnoListaAsistenciaFragment) fragment).showAlumno(idAlumno);
				listRefreshPending = false;
			}
		}
	}
}
