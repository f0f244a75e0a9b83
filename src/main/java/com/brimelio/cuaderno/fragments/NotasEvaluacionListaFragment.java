/*
 * Shows one student's evaluation grades for the current subject as an expandable list with a
 * final-grade footer. When the host's isActivo() is false, it also shows a header with the
 * student's name, photo, colours and previous/next buttons. The host activity, checked in
 * onAttach, supplies the student list, database helper, subject and equivalence table, and
 * receives selection and navigation requests. onActivityCreated resolves the student id from saved
 * state or arguments. showAlumno then recomputes the position, queries evaluations and grades,
 * fills the header and footer, and sets a new adapter. The previous/next buttons only update
 * position and ask the host to select the neighbouring student.
 */
package com.brimelio.cuaderno.fragments;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.brimelio.cuaderno.database.DatabaseHelper;
import com.brimelio.cuaderno.database.DbQueries;
import com.brimelio.cuaderno.database.GradeCalculator;
import com.brimelio.cuaderno.database.SubjectGrades;
import com.brimelio.cuaderno.database.SubjectSnapshot;
import com.brimelio.cuaderno.fragments.callbacks.EvaluacionDetalleCallback;
import com.brimelio.cuaderno.lite.R;
import com.brimelio.cuaderno.modelo.alumnos.Alumno;
import com.brimelio.cuaderno.util.EquivalenciaTable;
import com.brimelio.cuaderno.util.FontUtil;
import com.brimelio.cuaderno.util.LogUtil;
import com.brimelio.cuaderno.util.TextFormats;
import com.brimelio.cuaderno.view.CalificacionesAdapter;

import java.sql.SQLException;
import java.util.List;

/**
 * Notas de las evaluaciones de un alumno, con controles para pasar al alumno anterior o siguiente.
 */
public class NotasEvaluacionListaFragment extends ListFragment implements View.OnClickListener,
		ExpandableListView.OnChildClickListener {

	/**
	 * Held only between onAttach and onDetach.
	 */
	private EvaluacionDetalleCallback callbacks;
	private Alumno alumno;
	//Posición del alumno en el listado.
	private int position;
	
	//Controles.
	private View anteriorButton;
	/**
	 * Header views exist only when isActivo() was false at inflation; otherwise they stay null and
	 * showAlumno skips them under the same check.
	 */
	private View siguienteButton;
	private TextView nameView;
	private ImageView photoView;
	private View colorLeftView;
	private View colorRightView;
	private TextView datosView;
	private TextView finalGradeView;
	
	/**
	 * onActivityCreated reads this id back when there is no saved state.
	 */
	public static NotasEvaluacionListaFragment newInstance(int alumnoId) {
		Bundle args = new Bundle();
		args.putInt("id_alumno", alumnoId);
		NotasEvaluacionListaFragment fragment = new NotasEvaluacionListaFragment();
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ExpandableListView view = (ExpandableListView) inflater.inflate(R.layout.expandable_listview, container, false);
		if (view != null) {
			
			// The header is built only if the host is attached and isActivo() is false. showAlumno
			// repeats the isActivo() check before touching these views.
			if (callbacks != null && !callbacks.isActivo()) {
				//Cabecera (alumno actual).
				View header = inflater.inflate(R.layout.fragment_lista_notas_evaluacion_alumno, view, false);
				if (header != null) {
					nameView = (TextView) header.findViewById(R.id.alumno_nombre);
					nameView.setOnClickListener(this);
					photoView = (ImageView) header.findViewById(R.id.alumno_foto);
					colorLeftView = header.findViewById(R.id.alumno_color_izq);
					colorRightView = header.findViewById(R.id.alumno_color_der);
					anteriorButton = header.findViewById(R.id.alumno_anterior_boton);
					anteriorButton.setOnClickListener(this);
					siguienteButton = header.findViewById(R.id.alumno_siguiente_boton);
					siguienteButton.setOnClickListener(this);
					
					// Added as non-selectable, so taps on the header are not treated as list item
					// clicks.
					view.addHeaderView(header, null, false);
				}
			}
			
			//Footer (nota final).
			View footer = inflater.inflate(R.layout.elemento_notas_criterio, view, false);
			if (footer != null) {
				TextView titulo = (TextView) footer.findViewById(R.id.titulo);
				titulo.setText(R.string.informe_nota_final);
				FontUtil.applyDefaultFont(titulo);
				datosView = (TextView) footer.findViewById(R.id.datos);
				FontUtil.applyDefaultFont(datosView);
				finalGradeView = (TextView) footer.findViewById(R.id.nota);
				FontUtil.applyFont(finalGradeView, "FuenteBold.ttf");
				
				view.addFooterView(footer);
			}
			
			view.setOnChildClickListener(this);
		}
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Fails at attach time, so later code can rely on the host implementing the interface.
		if (! (activity instanceof EvaluacionDetalleCallback)) {
			throw new IllegalStateException("Activity must implement fragment's callbacks.");
		}
		callbacks = (EvaluacionDetalleCallback) activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		callbacks = null;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		//Busca el alumno.
		if (alumno == null) {
			
			int selectedId;
			//Restaura.
			if (savedInstanceState != null) {
				selectedId = savedInstanceState.getInt("id_alumno");
			} 
			//O coge el que se pasó como parámetro al crear el fragment.
			else {
				selectedId = getArguments().getInt("id_alumno");
			}
			
			// Counts position while walking the host list. If no id matches, alumno stays null and
			// position ends equal to the list size.
			List<Alumno> listado = callbacks.getListado();
			position = 0;
			if (listado != null) {
				for (Alumno alumno : listado) {
					if (alumno.getId() == selectedId) {
						this.alumno = alumno;
						break;
					}
					++position;
				}
			}
		}
		// Called even when no match was found; showAlumno then returns before touching any view.
		showAlumno(alumno);
	}
	
	//Implementación OnSaveInstanceState.
	@Override
	public void onSaveInstanceState (Bundle outState) {
		if (alumno != null) {
			// Only the id is saved; on restore the student object is looked up again in the host
			// list.
			outState.putInt("id_alumno", alumno.getId());
		}
		
		super.onSaveInstanceState(outState);
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		if (callbacks != null) {
			callbacks.showCriterio((int) id);
		}
		// The click counts as handled only for positive row ids.
		return id > 0;
	}
	
	/**
	 * Position is recomputed by matching ids. With no match it equals the list size, which later
	 * disables the next button.
	 */
	public final void showAlumno(Alumno selected) {
		
		alumno = selected;
		
		//Posición seleccionada.
		List<Alumno> listado = callbacks.getListado();
		position = 0;
		if (listado != null && selected != null) {
			for (Alumno alumno : listado) {
				if (alumno.getId() == selected.getId()) {
					break;
				}
				++position;
			}
		}
		
		List<Alumno> list = callbacks == null ? null : callbacks.getListado();
		
		View view = getView();
		// Stops here before any query if there is no view, no list, an empty list or no student.
		if (view == null || list == null || list.isEmpty() || alumno == null) {
			return;
		}
		
		//Datos.
		DatabaseHelper helper = callbacks.getDbHelper();
		List listaEvaluaciones = null;
		SubjectGrades grades = null;
		SubjectSnapshot snapshot = callbacks.getCurrentAsignatura();
		// Without a current subject, evaluations and grades stay null, so the footer shows dashes
		// and the adapter gets base 0.
		if (snapshot != null) {
			try {
				listaEvaluaciones = DbQueries.findEvaluacionesByAsignatura(helper.getEvaluacionDao(), snapshot.subjectId);
				grades = GradeCalculator.computeSubjectGrades(helper, snapshot.subjectId, alumno.getId());
			} catch (SQLException e) {
				LogUtil.error("NotasListaFragment", e);
			}
		}
		
		if (! callbacks.isActivo()) {
			//Actualiza cabecera.
			int maxPosition = (callbacks.getListado() == null ? 0 : callbacks.getListado().size());
			// With 5 students, position 0 disables previous and enables next; at position 4 it is
			// the reverse.
			anteriorButton.setEnabled(position > 0);
			siguienteButton.setEnabled(position < maxPosition - 1);
			TextFormats.setStudentName(nameView, alumno);
			TextFormats.loadStudentPhoto(getActivity(), photoView, alumno);
			colorLeftView.setBackgroundColor(TextFormats.colorOf(alumno.getColor1(), Color.TRANSPARENT));
			colorRightView.setBackgroundColor(TextFormats.colorOf(alumno.getColor2(), Color.TRANSPARENT));
			
		}
		
		//Footer.
		EquivalenciaTable tabla = callbacks.getTablaEquivalencias();
		// A numeric grade is shown only when some evaluation was graded; its abbreviation also
		// needs an equivalence table.
		if (grades != null && grades.anyGraded) {
			if (tabla == null) {
				datosView.setText("-");
			} else {
				datosView.setText(tabla.abbreviationFor(grades.grade, null));
			}
			finalGradeView.setText(TextFormats.formatNumber(grades.grade));
		} else {
			datosView.setText("-");
			finalGradeView.setText("-");
		}
		
		//Sets list.
		ExpandableListView expandableListView = (ExpandableListView) getListView();
		// A new adapter is built on every call, so the list always reflects the latest query.
		SparseArray evaluationResults = grades == null ? null : grades.evaluationResults;
		ExpandableListAdapter adapter = new CalificacionesAdapter(getActivity(), 
				snapshot == null ? 0 : snapshot.base, listaEvaluaciones, evaluationResults, tabla);
		expandableListView.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		if (callbacks != null) {
			if (v.getId() == R.id.alumno_anterior_boton) {
				// Both bounds are checked because position can equal the list size when the
				// student was not found.
				if (position > 0 && position < callbacks.getListado().size()) {
					--position;
					alumno = callbacks.getListado().get(position);
					// No view is updated here; the change is handed to the host through
					// selectAlumno.
					callbacks.selectAlumno(alumno.getId());
				}
			} else 
			if (v.getId() == R.id.alumno_siguiente_boton) {
				if (position < callbacks.getListado().size() - 1 && position >= 0) {
					++position;
					alumno = callbacks.getListado().get(position);
					callbacks.selectAlumno(alumno.getId());
				}
			}
			else if (v.getId() == R.id.alumno_nombre) {
				if (alumno != null) {
					callbacks.openAlumno(alumno.getId());
				}
			}
		}
	}
	
}
