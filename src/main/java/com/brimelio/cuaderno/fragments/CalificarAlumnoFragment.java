package com.brimelio.cuaderno.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.j256.ormlite.dao.Dao;
import com.brimelio.cuaderno.AjustesActivity;
import com.brimelio.cuaderno.database.CascadeDeleter;
import com.brimelio.cuaderno.database.DbCopier;
import com.brimelio.cuaderno.database.SubjectSnapshot;
import com.brimelio.cuaderno.fragments.callbacks.EvaluacionCallback;
import com.brimelio.cuaderno.fragments.dialogs.TextDialogFragment;
import com.brimelio.cuaderno.fragments.dialogs.TextDialogListener;
import com.brimelio.cuaderno.lite.R;
import com.brimelio.cuaderno.modelo.alumnos.Alumno;
import com.brimelio.cuaderno.modelo.cursos.Asignatura;
import com.brimelio.cuaderno.modelo.cursos.Criterio;
import com.brimelio.cuaderno.modelo.datos.Nota;
import com.brimelio.cuaderno.util.DialogHelper;
import com.brimelio.cuaderno.util.EquivalenciaTable;
import com.brimelio.cuaderno.util.FontUtil;
import com.brimelio.cuaderno.util.LogUtil;
import com.brimelio.cuaderno.util.TextFormats;
import com.brimelio.cuaderno.view.GraficoBarrasView;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

/**
 * Shows one student's selected grade for the current criterion and edits its value and note; the
 * host activity must implement EvaluacionCallback, which supplies the list, grades and database.
 */
public class CalificarAlumnoFragment extends Fragment implements View.OnClickListener, TextDialogListener {

	/**
	 * Same key serves the creation arguments and the saved state, so a restored fragment finds the
	 * student either way.
	 */
	private static final String ESTADO_ID_ALUMNO = "id_alumno";

	private static final String LOG_TAG = "CalificarAlumnoFragment";

	// Identificador del campo seleccionado
	static final String NUMERO_CAMPO = "campo_seleccionado";
	private static final String POSICION_OBSERVACION = "posicion_observacion";
	/**
	 * Values stored under NUMERO_CAMPO so onSelected knows whether the returned text is a
	 * grade or an observation.
	 */
	static final int CAMPO_NOTA = 0;
	private static final int CAMPO_OBSERVACIONES = 1;

	private EvaluacionCallback callbacks;

	private Alumno alumno;
	private TextView nombre;
	private ImageView foto;
	private View botonAnterior;
	private View botonSiguiente;
	private View colorIzq;
	private View colorDer;
	private TextView nota;
	private TextView equivalencia;
	private TextView notaBase;
	private TextView anotacionTexto;

	private TextView media;
	private TextView minMax;
	private TextView aprobados;
	private TextView suspensos;
	private GraficoBarrasView grafico;

	private List<String> observaciones;
	// Índice del alumno actual en la lista de alumnos
	private int posicion;

	private int criterioId;
	/** Nota seleccionada. */
	Nota notaActual;

	public static CalificarAlumnoFragment newInstance(int idAlumno) {
		// Añadir al fragmento el ID del alumno
		Bundle args = new Bundle();
		args.putInt(ESTADO_ID_ALUMNO, idAlumno);

		CalificarAlumnoFragment fragmento = new CalificarAlumnoFragment();
		fragmento.setArguments(args);
		return fragmento;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Comprobar que la actividad que incluye el fragmento implementa el interfaz callback
		if (!(activity instanceof EvaluacionCallback)) {
			// Fails at attach time so later calls through callbacks never meet a missing
			// interface.
			throw new IllegalStateException("Activity must implement fragment's callbacks.");
		}

		callbacks = (EvaluacionCallback) activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Cleared on detach; onClick checks it for null to ignore clicks that arrive after
		// detaching.
		callbacks = null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_calificar_alumno, container, false);

		botonAnterior = rootView.findViewById(R.id.alumno_anterior_boton);
		if (botonAnterior != null) {
			botonAnterior.setOnClickListener(this);
		}
		botonSiguiente = rootView.findViewById(R.id.alumno_siguiente_boton);
		if (botonSiguiente != null) {
			botonSiguiente.setOnClickListener(this);
		}

		// Referencias a entidades/vistas necesarias para mostrar los datos del alumno
		nombre = (TextView) rootView.findViewById(R.id.alumno_nombre);
		if (nombre != null) {
			nombre.setOnClickListener(this);
		}
		foto = (ImageView) rootView.findViewById(R.id.alumno_foto);
		colorIzq = rootView.findViewById(R.id.alumno_color_izq);
		colorDer = rootView.findViewById(R.id.alumno_color_der);

		// Referencias a las entidades/vistas necesarias para mostrar la nota seleccionada
		nota = (TextView) rootView.findViewById(R.id.alumno_nota);
		if (nota != null) {
			// The click goes on the surrounding layout, not the TextView, and only when this
			// layout has a grade view.
			rootView.findViewById(R.id.alumno_nota_layout).setOnClickListener(this);
		}
		equivalencia = (TextView) rootView.findViewById(R.id.alumno_nota_equivalencia);
		notaBase = (TextView) rootView.findViewById(R.id.alumno_nota_base);
		rootView.findViewById(R.id.anotacion).setOnClickListener(this);
		anotacionTexto = (TextView) rootView.findViewById(R.id.anotacion_texto);

		// Referencias a las entidades/vistas necesarias para mostrar la estadística del criterio
		FontUtil.applyDefaultFont((TextView) rootView.findViewById(R.id.titulo_estadistica));
		media = (TextView) rootView.findViewById(R.id.media);
		minMax = (TextView) rootView.findViewById(R.id.min_max);
		aprobados = (TextView) rootView.findViewById(R.id.aprobados);
		suspensos = (TextView) rootView.findViewById(R.id.suspensos);
		grafico = (GraficoBarrasView) rootView.findViewById(R.id.grafico);

		FontUtil.applyFont(nota, "FuenteBold.ttf");
		FontUtil.applyDefaultFont(equivalencia);
		FontUtil.applyDefaultFont(notaBase);
		FontUtil.applyDefaultFont(anotacionTexto);
		FontUtil.applyDefaultFont(media);
		FontUtil.applyDefaultFont(minMax);
		FontUtil.applyDefaultFont(aprobados);
		FontUtil.applyDefaultFont(suspensos);

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Skipped when alumno survived (fragment retained), so the saved or argument ID is only
		// read for a fresh instance.
		if (alumno == null) {
			// Último alumno seleccionado (para los casos en los que el fragmento ya existía)
			int idAlumno;
			if (savedInstanceState != null) {
				idAlumno = savedInstanceState.getInt(ESTADO_ID_ALUMNO);
			} else {
				idAlumno = getArguments().getInt(ESTADO_ID_ALUMNO);
			}

			// If the ID is not in the list, alumno stays null and posicion ends equal to the list
			// size.
			List<Alumno> alumnos = callbacks.getListado();
			// Calcular posición inicial
			posicion = 0;
			if (alumnos != null) {
				for (Alumno al : alumnos) {
					if (al.getId() == idAlumno) {
						alumno = al;
						break;
					}
					posicion++;
				}
			}
		}

		// Leer la lista de observaciones guardada por el usuario
		observaciones = AjustesActivity.getObservaciones(getActivity());

		// Recomputes posicion again and redraws with the first grade selected.
		setAlumno(alumno);
	}

	public final void setAlumno(Alumno al) {
		alumno = al;

		List<Alumno> listado = callbacks.getListado();
		// Calcular número de orden en el listado
		posicion = 0;
		if (listado != null && al != null) {
			Alumno otro;
			int id = al.getId();
			// Buscar alumno dentro del listado
			for (Iterator<Alumno> iterator = listado.iterator(); iterator.hasNext(); posicion++) {
				otro = iterator.next();
				if (otro.getId() == id)
					break;
			}
		}

		actualizarVista(0);
	}

	/**
	 * Actualiza los datos del alumno asociado al fragmento en caso de haberse producido algún cambio.
	 * 
	 * @param posNota
	 *            Posición de la nota a seleccionar
	 */
	final void actualizarVista(int posNota) {
		// Called before the view exists or before a student is set; nothing to draw then.
		if (getView() == null || alumno == null) {
			return;
		}

		// Student header and navigation only refresh when the host is not active.
		if (!callbacks.isActivo()) {
			// Calcular el último índice del listado
			int ultimo = callbacks.getListado() == null ? 0 : callbacks.getListado().size();
			botonAnterior.setEnabled(posicion > 0);
			// Pre-decrement turns the size into the last index: with 5 students ultimo becomes 4,
			// so "next" is off at posicion 4.
			botonSiguiente.setEnabled(posicion < --ultimo);

			TextFormats.setStudentName(nombre, alumno);
			TextFormats.loadStudentPhoto(getActivity(), foto, alumno);
			int color1 = TextFormats.colorOf(alumno.getColor1(), Color.TRANSPARENT);
			int color2 = TextFormats.colorOf(alumno.getColor2(), Color.TRANSPARENT);
			colorIzq.setBackgroundColor(color1);
			colorDer.setBackgroundColor(color2);
		}

		SubjectSnapshot datosAsignatura = callbacks.getCurrentAsignatura();
		// Without a subject the display base defaults to 10.
		int base = datosAsignatura == null ? 10 : datosAsignatura.base;
		Criterio criterio = callbacks.getCriterio();
		SparseArray notasPorAlumno = callbacks.getNotas();
		EquivalenciaTable equivalencias = callbacks.getTablaEquivalencias();

		// Actualizar datos de la estadística si no se había inicializado aún o se ha cambiado el criterio de evaluación
		if (criterio != null && criterioId != criterio.getId()) {
			criterioId = criterio.getId();
			TextFormats.showNotaStats(notasPorAlumno, equivalencias, criterio, media, minMax, aprobados, suspensos, grafico);
		}

		// Grades of this student for the current criterion, keyed by student ID; null means none
		// yet.
		List<Nota> notasAlumno = (List<Nota>) callbacks.getNotasFecha().get(alumno.getId());
		// Número de notas de este alumno
		int tam = notasAlumno == null ? 0 : notasAlumno.size();
		if (tam > 0) {
			// Si hay notas registradas para esta evaluación
			if (posNota < tam)
				notaActual = notasAlumno.get(posNota);
			else
				// Por defecto, seleccionar la primera nota de la evaluación
				notaActual = notasAlumno.get(0);
		} else {
			notaActual = null;
		}
		// Mostrar datos de la nota
		if (notaActual != null && criterio != null) {
			if (nota != null) {
				nota.setText(TextFormats.formatNumber(notaActual.getNota()));
				// The abbreviation is only set when the subject and criterion use the same base;
				// otherwise the previous text stays.
				if (equivalencias != null && base == criterio.getBase()) {
					equivalencia.setText(equivalencias.abbreviationFor(notaActual.getNota(), null));
				}
				// Rescales to the subject base: 7 on a criterion of base 5 with subject base 10
				// gives 14.
				double notaCalculada = notaActual.getNota() * base / criterio.getBase();
				notaBase.setText("B" + base + " - " + TextFormats.formatNumber(notaCalculada));
			}
			anotacionTexto.setText(notaActual.getAnotacion());
		} else {
			if (nota != null) {
				nota.setText("-");
				equivalencia.setText("-");
				notaBase.setText("-");
			}
			anotacionTexto.setText(null);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Guardar la lista de observaciones del usuario
		if (getActivity() != null) {
			// Persists the edited observation list, which only lives in memory while the fragment
			// runs.
			AjustesActivity.setObservaciones(getActivity(), observaciones);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Guardar el ID del alumno actual por si se destruye el fragmento
		if (alumno != null) {
			outState.putInt(ESTADO_ID_ALUMNO, alumno.getId());
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onClick(View view) {
		// Sólo procesar el evento si el fragmento está asociado a la actividad
		if (callbacks == null) {
			return;
		}
		if (view.getId() == R.id.alumno_nombre) {
			if (alumno != null) {
				callbacks.openAlumno(alumno.getId());
			}
			return;
		}
		// Mostrar el mensaje en caso de que no exista un criterio seleccionado
		if (callbacks.getCriterio() == null) {
			AlertDialog.Builder builder = DialogHelper.createBuilder(getActivity());
			builder.setTitle(R.string.atencion);
			builder.setMessage(R.string.calificar_sin_criterios);
			builder.setPositiveButton(android.R.string.ok, null);
			builder.show();
			return;
		}
		if (alumno == null) {
			return;
		}

		List<Nota> notasAlumno = (List<Nota>) callbacks.getNotasFecha().get(alumno.getId());
		int numNotas = notasAlumno == null ? 0 : notasAlumno.size();
		// Si se ha seleccionado la nota de una evaluación
		if (view.getId() == R.id.alumno_nota_layout) {
			if (numNotas == 0) {
				// Crear una nueva nota e indicar la evaluación correspondiente
				notaActual = new Nota();
				// Assumes a current subject here; onSelected checks for it before saving.
				notaActual.setAsignatura(new Asignatura(callbacks.getCurrentAsignatura().subjectId));
				notaActual.setEvaluacion(callbacks.getEvaluacion());
				notaActual.setCriterio(callbacks.getCriterio());
				notaActual.setAlumno(alumno);
				notaActual.setFecha(callbacks.getFecha());

				// Indicar el campo que se desea editar
				Bundle args = new Bundle();
				args.putInt(NUMERO_CAMPO, CAMPO_NOTA);

				String titulo = getString(R.string.calificar_dialogo_nota);
				TextDialogFragment.newCapitalizedTextDialog(titulo, null, args, this, getFragmentManager());
			} else {
				// Crear un dialogo donde elegir entre nueva nota o las notas existentes
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				// Two fixed entries precede one per existing grade, numbered from 1: grades 6 and
				// 8 give "1: 6" and "2: 8" at indexes 2 and 3.
				String[] opciones = new String[numNotas + 2];
				opciones[0] = getString(R.string.nueva_nota);
				opciones[1] = getString(R.string.editar_nota);
				// Rellenar las opciones con las notas numéricas de la evaluación
				if (numNotas > 0) {
					int i = 2, contador = 1;
					for (Nota notaExistente : notasAlumno) {
						opciones[i++] = (contador++) + ": " + TextFormats.formatNumber(notaExistente.getNota());
					}
				}
				builder.setItems(opciones, new CalificarNotaListener(this));
				builder.show();
			}
		} else if (view.getId() == R.id.anotacion) {
			// No mostrar opciones si no existe nota actual
			if (notaActual == null) {
				Toast.makeText(getActivity(), R.string.calificar_observaciones_nota_vacia, Toast.LENGTH_SHORT).show();
				return;
			}
			String observacionActual = anotacionTexto.getText().toString();
			// Si no hay observaciones guardadas, asignar directamente al item actual
			if (observaciones.isEmpty()) {
				mostrarDialogoObservacion(observacionActual, -1);
			} else {
				// Index 0 is "new", so saved observation i appears at index i + 1.
				String[] opciones = new String[observaciones.size() + 1];
				AlertDialog.Builder builder = DialogHelper.createBuilder(getActivity());
				opciones[0] = getString(R.string.calificar_observaciones_nuevo);

				int x = 1;
				for (String obs : observaciones) {
					opciones[x++] = obs;
				}
				builder.setItems(opciones, new CalificarOpcionListener(this, observacionActual, opciones));
				builder.show();
			}
		} else if (view.getId() == R.id.alumno_anterior_boton) {
			// The upper check guards a stale posicion after the list shrank; the host is told so
			// it reselects and redraws.
			if (posicion > 0 && posicion < callbacks.getListado().size()) {
				// Asignar el alumno actual y actualizar el panel lateral
				posicion--;
				alumno = callbacks.getListado().get(posicion);
				callbacks.selectAlumno(alumno.getId());
			}
		} else if (view.getId() == R.id.alumno_siguiente_boton) {
			if (posicion < callbacks.getListado().size() - 1 && posicion >= 0) {
				// Asignar el alumno actual y actualizar el panel lateral
				posicion++;
				alumno = callbacks.getListado().get(posicion);
				callbacks.selectAlumno(alumno.getId());
			}
		}
	}

	/**
	 * Muestra un dialogo donde editar o seleccionar una observación.
	 * 
	 * @param texto
	 *            Texto de la observación
	 * @param posicion
	 *            Posición (cuando sea mayor o igual que 0 se está editando una anotación existente)
	 */
	final void mostrarDialogoObservacion(String texto, int posicion) {
		if (getActivity() != null) {
			Bundle args = new Bundle();
			args.putInt(NUMERO_CAMPO, CAMPO_OBSERVACIONES);
			args.putInt(POSICION_OBSERVACION, posicion);

			String titulo = getString(R.string.calificar_dialogo_observacion);
			TextDialogFragment.newMultilineTextDialog(titulo, texto, args, this, getFragmentManager());
		}
	}

	@Override
	public final void onSelected(String texto, String texto2, Bundle argumentos) {
		// En caso de ser nulo volver inmediatamente, no se estaba trabajando con la nota de ningún alumno
		if (alumno == null) {
			return;
		}

		// Campo que se estaba editando
		int edicion = argumentos.getInt(NUMERO_CAMPO, CAMPO_NOTA);
		if (edicion == CAMPO_NOTA) {
			// En caso de que el usuario haya eliminado el valor asignado
			if (TextUtils.isEmpty(texto)) {
				if (notaActual != null) {
					if (notaActual.getId() > 0) {
						Dao<Nota, Integer> dao = callbacks.getDbHelper().getNotaDao();
						try {
							// Si se trata de una nota grupal eliminar todas las notas individuales asociadas
							if (callbacks.getCriterio().isGrupo()) {
								CascadeDeleter.deleteMatchingNotas(callbacks.getDbHelper(), notaActual);
							}
							dao.delete(notaActual);
						} catch (SQLException e) {
							LogUtil.error(LOG_TAG, e);
						}
					}
					callbacks.setModificado(false);
					actualizarVista(0);
				}
			} else if (callbacks.getCurrentAsignatura() != null) {
				// Text from the dialog that is not a number is ignored.
				double valor;
				try {
					valor = Double.parseDouble(texto);
				} catch (NumberFormatException e) {
					LogUtil.error(LOG_TAG, e);
					return;
				}
				if (notaActual == null) {
					notaActual = new Nota();
					notaActual.setAsignatura(new Asignatura(callbacks.getCurrentAsignatura().subjectId));
					notaActual.setEvaluacion(callbacks.getEvaluacion());
					notaActual.setCriterio(callbacks.getCriterio());
					notaActual.setAlumno(alumno);
					notaActual.setFecha(callbacks.getFecha());
				}
				notaActual.setNota(valor);
				Dao<Nota, Integer> dao = callbacks.getDbHelper().getNotaDao();
				try {
					// Si se trata de una nota grupal actualizar todas las notas individuales asociadas
					if (callbacks.getCriterio().isGrupo()) {
						// Group grades are copied to individual grades before the group grade is
						// saved.
						DbCopier.propagateNota(callbacks.getDbHelper(), notaActual);
					}
					dao.createOrUpdate(notaActual);
				} catch (SQLException e) {
					LogUtil.error(LOG_TAG, e);
				}

				callbacks.setModificado(false);
				actualizarVista(0);
			}
		} else if (edicion == CAMPO_OBSERVACIONES) {
			if (notaActual != null) {
				notaActual.setAnotacion(texto);
				// Guardar la anotación en la nota existente
				try {
					// update, not createOrUpdate: the observation is only persisted on a grade
					// already stored.
					callbacks.getDbHelper().getNotaDao().update(notaActual);
				} catch (SQLException e) {
					LogUtil.error(LOG_TAG, e);
				}

				// Actualizar la vista con la nueva anotación
				anotacionTexto.setText(texto);

				// Actualizar la lista de observaciones
				int pos = argumentos.getInt(POSICION_OBSERVACION, 0);
				// Negative or out-of-range positions add the text as a new saved observation.
				if (pos >= 0 && !observaciones.isEmpty()) {
					if (pos < observaciones.size()) {
						// En caso de que el usuario haya eliminado la observación guardada
						if (TextUtils.isEmpty(texto)) {
							// Clearing a saved observation's text removes it from the list.
							observaciones.remove(pos);
						} else {
							observaciones.set(pos, texto);
						}
					} else {
						observaciones.add(texto);
					}
				} else {
					observaciones.add(texto);
				}
				// Guardar como máximo las 10 primeras observaciones de la lista
				if (observaciones.size() > 10) {
					// Keeps the first 10; the result is a view of the previous list, saved in
					// onStop.
					observaciones = observaciones.subList(0, 10);
				}
			}
		}
	}

}
