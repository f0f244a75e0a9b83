package com.brimelio.cuaderno;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.brimelio.cuaderno.database.DbQueries;
import com.brimelio.cuaderno.database.SubjectSnapshot;
import com.brimelio.cuaderno.fragments.AlumnoListaCalificarFragment;
import com.brimelio.cuaderno.fragments.CalificarAlumnoFragment;
import com.brimelio.cuaderno.fragments.callbacks.EvaluacionCallback;
import com.brimelio.cuaderno.fragments.dialogs.OnDatePickedListener;
import com.brimelio.cuaderno.lite.R;
import com.brimelio.cuaderno.modelo.alumnos.Alumno;
import com.brimelio.cuaderno.modelo.cursos.Criterio;
import com.brimelio.cuaderno.modelo.cursos.Evaluacion;
import com.brimelio.cuaderno.modelo.datos.Nota;
import com.brimelio.cuaderno.util.EquivalenciaTable;
import com.brimelio.cuaderno.util.FontUtil;
import com.brimelio.cuaderno.util.LogUtil;
import com.brimelio.cuaderno.util.TextFormats;
import com.brimelio.cuaderno.view.EmptyListAdapter;
import com.brimelio.cuaderno.view.SpinnerAdapter;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Actividad de calificación.
 * 
 * En dispositivos con pantalla grande, utiliza dos paneles de contenido donde aparecen
 * al mismo tiempo el listado de alumnos y las notas del alumno seleccionado.
 * 
 * En dispositivos de pantalla reducida utiliza navegación entre fragmentos de lista y de detalle.
 * 
 */
public class CalificarActivity extends OrdenarAlumnosActivity implements FragmentManager.OnBackStackChangedListener,
        AdapterView.OnItemSelectedListener, EvaluacionCallback, OnDatePickedListener {

    /** Selector de evaluación */
    private Spinner evaluacionSpinner;
    /** Selector de criterio */
    private Spinner criterioSpinner;
    /** Título con el alumno seleccionado (solo en el modo de dos paneles) */
    private TextView alumnoTitulo;
    /** Indica que el layout incluye un título con el alumno seleccionado y por tanto el listado de alumnos 
     * se muestra siempre en su propio panel */
    private boolean alumnoTituloVisible;
    /** Rellenador de color izquierdo del nombre de alumno */
    private View colorIzquierdo;
    /** Rellenador de color derecho del nombre de alumno */
    private View colorDerecho;
    /** Vista resumen de la asignatura (puede no estar incluida en el layout) */
    private View asignaturaTitulo;
    /** Selector de fecha */
    TextView fechaView;
    /** Indica que un cambio en ajustes ha dejado pendiente actualizar la interfaz en el próximo cambio de pila de fragmentos */
    private boolean backStackPendiente;
    /** Indica que se llama a la actividad para seleccionar un alumno en concreto que hay que seleccionar al recuperar los criterios*/
    private boolean alumnoPreseleccionado;
    /** Listado de los alumnos */
    private List alumnos;
    /** Alumno seleccionado */
    Alumno alumno;
    /** Listado de evaluaciones */
    private List evaluaciones;
    /** Listado de criterios */
    private List criterios;
    /** Notas en el criterio, agrupadas por id de alumno */
    private SparseArray notasPorAlumno;
    /** Notas con el criterio en la fecha, agrupadas por id de alumno */
    private SparseArray notasPorAlumnoFecha;
    /** Tabla de equivalencias de la asignatura */
    private EquivalenciaTable tablaEquivalencias;

    // Inicialización del layout de la actividad
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Recuperar alumno y fecha iniciales
        Date currentDate;
        int alumnoId;
        // A preselection is honoured only on a fresh start; after a restore the saved id still
        // picks the student, but no detail view is forced open.
        alumnoPreseleccionado = false;
        if (savedInstanceState == null) {
            // An id of 0 or a missing extra means no student was requested, and the first student
            // of the list is taken instead.
            alumnoId = getIntent().getIntExtra("id_alumno", 0);
            currentDate = new Date();
            alumnoPreseleccionado = (alumnoId > 0);
        } else {
            alumnoId = savedInstanceState.getInt("id_alumno");
            // If the saved state has no "fecha" entry, getLong returns 0 and the date becomes the
            // epoch rather than today.
            currentDate = new Date(savedInstanceState.getLong("fecha"));
        }
        
        fechaView = (TextView)findViewById(R.id.fecha);
        // The tag holds the selected Date; getFecha, onSaveInstanceState and actualizarNotas read
        // it back from here, so the tag must be set before any grades are loaded.
        fechaView.setTag(currentDate);
        fechaView.setText(TextFormats.formatDate(currentDate, getString(R.string.formato_fecha)));
        fechaView.setOnClickListener(new CalificarDateClickListener(this));
        
        FontUtil.applyDefaultFont(fechaView);

        evaluacionSpinner = (Spinner)findViewById(R.id.evaluacion);
        evaluacionSpinner.setOnItemSelectedListener(this);
        criterioSpinner = (Spinner)findViewById(R.id.criterio);
        criterioSpinner.setOnItemSelectedListener(this);

        View alumnoTituloLayout = findViewById(R.id.alumno_titulo_layout);
        // The presence of this layout decides two-pane mode; every later branch on
        // alumnoTituloVisible depends on this check.
        if (alumnoTituloLayout != null) {
            // Modo de dos columnas: asignatura y nombre de alumno mostrado siempre
            alumnoTituloVisible = true;

            alumnoTitulo = (TextView)alumnoTituloLayout.findViewById(R.id.alumno_titulo);
            alumnoTitulo.setOnClickListener(new CalificarSelectClickListener(this));

            colorIzquierdo = alumnoTituloLayout.findViewById(R.id.alumno_color_izq);
            colorDerecho = alumnoTituloLayout.findViewById(R.id.alumno_color_der);
        } else {
            // In single-pane mode the colour views stay null; actualizarCabeceraAlumno reaches
            // them only when alumnoTitulo is set.
            alumnoTitulo = null;
        }

        asignaturaTitulo = findViewById(R.id.asignatura_titulo_layout);
        if (asignaturaTitulo != null) {
            TextFormats.bindCourseSummary(getCurrentAsignatura(), asignaturaTitulo);
        }

        // Cargar lista de alumnos y evaluaciones de la asignatura
        cargarAlumnos(alumnoId);
        // The preselection is kept only when the requested id was actually found; if cargarAlumnos
        // fell back to the first student, the flag drops to false.
        alumnoPreseleccionado = alumnoPreseleccionado && alumno != null && alumnoId == alumno.getId();

        // Cargar selector de evaluación
        cargarEvaluaciones();
        getSupportFragmentManager().addOnBackStackChangedListener(this);
    }

    /**
     * Reordena el listado de alumnos tras modificar el criterio de ordenación.
     * Refresca los fragmentos con el nuevo orden.
     */
    @Override
    final void reordenar() {
        if (getComparadorOrden() != null && alumnos != null) {
            Collections.sort(alumnos, getComparadorOrden());
            refrescarFragmentos(true, true);
        }
    }

    /** En pantalla reducida, desde el detalle de un alumno vuelve al listado de alumnos */
    @Override
    public void onBackPressed() {
        if (!alumnoTituloVisible) {
            FragmentManager fm = getSupportFragmentManager();
            // With an empty back stack, the detail fragment was placed directly and not pushed, so
            // the default back action would leave the activity instead of returning to the list.
            if (fm.getBackStackEntryCount() == 0 && (fm.findFragmentById(R.id.fragment) instanceof CalificarAlumnoFragment)) {
                // When opened for a given student, back returns to the caller instead of showing
                // the list.
                if (getIntent().hasExtra("id_alumno")) {
                    finish();
                } else {
                    // Salir al listado de alumnos
                    int alumnoId = alumno == null ? 0 : alumno.getId();
                    getSupportFragmentManager().beginTransaction().replace(R.id.fragment,
                        AlumnoListaCalificarFragment.newInstance(alumnoId)).commit();
                }
                return;
            }
        }

        super.onBackPressed();
    }
    
    /**
     * Almacena la evaluación y el criterio seleccionados al salir de la actividad
     */
    @Override
    public void onStop() {
        super.onStop();
        
        // Al salir se guardan la evaluación y el criterio seleccionados
        SubjectSnapshot curso = this.getCurrentAsignatura();
        // Nothing is stored when there are no evaluations, because the spinner then holds an
        // EmptyListAdapter and its selected id has no meaning.
        if(curso != null && evaluaciones != null && !evaluaciones.isEmpty()) {
        	// Se guarda la evaluación seleccionada
        	AjustesActivity.setEvaluacion(this, curso.id, (int)this.evaluacionSpinner.getSelectedItemId());
        	if (criterios != null && !criterios.isEmpty()){
        		// Solo se guarda el criterio si hay criterios
        		AjustesActivity.setCriterio(this, curso.id,
        			(int)this.evaluacionSpinner.getSelectedItemId(), (int)this.criterioSpinner.getSelectedItemId());
        	}
        }
    }
    
    /* (non-Javadoc)
	 * @see com.brimelio.cuaderno.fragments.dialogs.OnDatePickedListener#onDateSelected(java.util.Date, android.os.Bundle)
	 */
	@Override
    public final void onDateSelected(Date date, Bundle bundle) {
        fechaView.setTag(date);
        fechaView.setText(TextFormats.formatDate(date, getString(R.string.formato_fecha)));
        // Notes are reloaded before the fragments are refreshed, so both panes read the maps for
        // the new date.
        actualizarNotas();
        refrescarFragmentos(true, true);
    }
    

    /**
     * Abre la actividad del alumno
     * @see EvaluacionCallback
     */
    @Override
    public final void openAlumno(int idAlumno) {
        Intent intent = new Intent(this, AlumnoActivity.class);
        intent.putExtra("id_alumno", idAlumno);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    /**
     * Actualiza el título del alumno y su color cuando pasa a estar seleccionado
     */
    private void actualizarCabeceraAlumno() {
        if (alumnoTitulo != null) {
            if (alumno == null) {
                // Sin alumno seleccionado
                alumnoTitulo.setText(null);
                colorIzquierdo.setBackgroundColor(Color.TRANSPARENT);
                colorDerecho.setBackgroundColor(Color.TRANSPARENT);
            } else {
                TextFormats.setStudentName(alumnoTitulo, alumno, false);                
                colorIzquierdo.setBackgroundColor(TextFormats.colorOf(alumno.getColor1(), Color.TRANSPARENT));
                colorDerecho.setBackgroundColor(TextFormats.colorOf(alumno.getColor2(), Color.TRANSPARENT));
            }
        }
    }

    /** 
     * Cargar el listado de alumnos y de evaluaciones de la asignatura. 
     * Busca el alumno con el id indicado; si no se encuentra en la asignatura toma el primer alumno.
     * @param alumnoId Id del alumno a seleccionar
     */
    private void cargarAlumnos(int alumnoId) {
        // Without a current subject the id is 0 and every list is left null.
        int idAsignatura = getCurrentAsignatura() == null ? 0 : getCurrentAsignatura().id;

        alumnos = null;
        alumno = null;
        evaluaciones = null;

        if (idAsignatura > 0) {
            // Cargar alumnos y evaluaciones de la asignatura
            Dao dao = getDbHelper().getEvaluacionDao();
            try {
                alumnos = DbQueries.findAlumnosByAsignatura(getDbHelper(), idAsignatura);
                if (alumnos != null && !alumnos.isEmpty()) {
                    for (Object obj : alumnos) {
                        Alumno candidato = (Alumno)obj;
                        if (candidato.getId() == alumnoId) {
                            alumno = candidato;
                            break;
                        }
                    }
                    // An unknown id falls back to the first student in database order, because the
                    // sort below runs only after this choice.
                    if (alumno == null) {
                        alumno = (Alumno)alumnos.get(0);
                    }
                }
                if (getComparadorOrden() != null && alumnos != null) {
                    Collections.sort(alumnos, getComparadorOrden());
                }
                evaluaciones = DbQueries.findEvaluacionesByAsignatura(dao, idAsignatura);
            } catch (SQLException e) {
                LogUtil.error("CalificarActivity", e);
            }
        }
    }

    /** Cargar los datos de las evaluaciones en el spinner de tipos */
    private void cargarEvaluaciones() {
        if (evaluaciones == null || evaluaciones.isEmpty()) {
            evaluacionSpinner.setEnabled(false);
            evaluacionSpinner.setAdapter(new EmptyListAdapter());
            // Long.MIN_VALUE marks that there is no evaluation, so cargarCriterios skips the query
            // and clears the criteria.
            cargarCriterios(Long.MIN_VALUE);
        } else {
            evaluacionSpinner.setEnabled(true);
            // Recuperar la evaluación seleccionada de los ajustes
            int posicion = 0, evaluacionId = AjustesActivity.getEvaluacion(this, getCurrentAsignatura().id);
            String[] titles = new String[evaluaciones.size()];
            int[] ids = new int[titles.length];
            int indice = 0;
            for (Object objAux: evaluaciones) {
            	Evaluacion e = (Evaluacion)objAux;
            	if(e.getId() == evaluacionId){
            		posicion = indice;
            	}
                titles[indice] = TextFormats.evaluationTitle(this, e);
                ids[indice] = e.getId();
                indice = indice + 1;
            }
            SpinnerAdapter adapter = new SpinnerAdapter(this, titles, ids);
            adapter.setDropDownResource(R.layout.spinner_dropdown_item);
            evaluacionSpinner.setAdapter(adapter);
            // Selecting a position triggers onItemSelected, which loads the criteria for this
            // evaluation.
            evaluacionSpinner.setSelection(posicion);
        }
    }

    /**
     * Cargar los datos de los criterios en el spinner de criterios y actualiza la vista de notas
     * @param evaluacionItemId Identificador de la evaluación de la que se cargan los criterios
     */
    private void cargarCriterios(long evaluacionItemId) {
        criterios = null;
        if (evaluacionItemId != Long.MIN_VALUE) {
            Dao dao = getDbHelper().getCriterioDao();
            try {
                // Spinner item ids are longs; this narrowing relies on the ids coming from the int
                // array passed to SpinnerAdapter.
                criterios = DbQueries.findCriteriosByEvaluacion(dao, (int)evaluacionItemId, false);
            } catch (SQLException e) {
                LogUtil.error("CalificarActivity", e);
            }
        }
        // With no criteria, onItemSelected is not fired for the criterion spinner, so the grades
        // and fragments are refreshed here directly.
        if (criterios == null || criterios.isEmpty()) {
            fechaView.setEnabled(false);
            criterioSpinner.setEnabled(false);
            criterioSpinner.setAdapter(new EmptyListAdapter());
            actualizarNotas();
            refrescarFragmentos(true, true);
        } else {
            //se habilita siempre la fecha
            fechaView.setEnabled(true);
            criterioSpinner.setEnabled(true);
            // Recuperar el criterio seleccionado de los ajustes
            int criterioId = AjustesActivity.getCriterio(this, getCurrentAsignatura().id, (int)evaluacionItemId), posicion = 0;
            String[] titles = new String[criterios.size()];
            int[] ids = new int[titles.length];
            int indice = 0;
            for (Object objAux : criterios) {
            	Criterio c = (Criterio)objAux;
            	// Buscamos el criterio seleccionado
            	if(c.getId() == criterioId){
            		posicion = indice;
            	}            	
                titles[indice] = TextFormats.criterionTitle(this, c);
                ids[indice]  = c.getId();
                indice = indice + 1;
            }
            SpinnerAdapter adapter = new SpinnerAdapter(this, titles, ids);
            adapter.setDropDownResource(R.layout.spinner_dropdown_item);
            criterioSpinner.setAdapter(adapter);
            // This triggers onItemSelected for the criterion spinner, which reloads the grades.
            criterioSpinner.setSelection(posicion);
        }
    }

    /**
     * Guarda los parámetros de estado de la actividad tras cerrarla:
     * 	- Identificador del alumno seleccionado
     *  - Fecha seleccionada para las notas
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (alumno != null) {
            outState.putInt("id_alumno", alumno.getId());
        }

        Date fecha = (Date)fechaView.getTag();
        if (fecha != null) {
            outState.putLong("fecha", fecha.getTime());
        }
    }


    /**
     * En pantalla reducida, al volver al listado selecciona el alumno si quedó pendiente.
     */
    @Override
    public void onBackStackChanged() {
        if (!alumnoTituloVisible) {
            if (backStackPendiente) {
                // A refresh of the list requested while the detail was showing is applied here,
                // once the list fragment is back on screen.
                Fragment f = getSupportFragmentManager().findFragmentById(R.id.fragment);
                if (f instanceof AlumnoListaCalificarFragment) {
                    int alumnoId = alumno == null ? 0 : alumno.getId();
                    ((AlumnoListaCalificarFragment)f).selectAlumno(alumnoId, true);
                    backStackPendiente = false;
                }
            }
        }
    }

    /* (non-Javadoc)
	 * @see com.brimelio.cuaderno.fragments.callbacks.EvaluacionCallback#getFecha()
	 */
	@Override
    public final Date getFecha() {
        return (Date)fechaView.getTag();
    }

    /* (non-Javadoc)
	 * @see com.brimelio.cuaderno.fragments.callbacks.EvaluacionCallback#getNotas()
	 */
	@Override
    public final SparseArray getNotas() {
        // The first request from a fragment builds the maps lazily; setModificado(false) loads the
        // grades and refreshes both fragments.
        if (notasPorAlumno == null) {
            // Primera carga
            setModificado(false);
        }

        return notasPorAlumno;
    }

    /* (non-Javadoc)
	 * @see com.brimelio.cuaderno.fragments.callbacks.EvaluacionCallback#getNotasFecha()
	 */
	@Override
    public final SparseArray getNotasFecha() {
        if (notasPorAlumnoFecha == null) {
            // Primera carga
            setModificado(false);
        }

        return notasPorAlumnoFecha;
    }

    /* (non-Javadoc)
	 * @see com.brimelio.cuaderno.fragments.callbacks.EvaluacionCallback#getEvaluacion()
	 */
	@Override
    public final Evaluacion getEvaluacion() {
        // Si no hay evaluaciones también se cancela el proceso
    	if(evaluaciones == null || evaluaciones.isEmpty())
    		return null; 
        // The selection is matched by the spinner item id, which is the evaluation id given to
        // SpinnerAdapter, and not by position.
        long evaluacionItemId = evaluacionSpinner.getSelectedItemId();
        for (Object obj : evaluaciones) {
        	Evaluacion evaluacion = (Evaluacion)obj;
            if (evaluacion.getId() == evaluacionItemId) {
                return evaluacion;
            }
        }
        return null;
    }

    /* (non-Javadoc)
	 * @see com.brimelio.cuaderno.fragments.callbacks.EvaluacionCallback#getCriterio()
	 */
	@Override
    public final Criterio getCriterio() {
        // Si no hay criterios también se cancela el proceso
    	if(criterios == null || criterios.isEmpty())
    		return null;
    	// Se extrae el criterio de la lista de criterios seleccionado
        long criterioItemId = criterioSpinner.getSelectedItemId();
        for (Object obj : criterios) {
        	Criterio criterio = (Criterio)obj;
            if (criterio.getId() == criterioItemId) {
                return criterio;
            }
        }
        return null;
    }

    /* (non-Javadoc)
	 * @see com.brimelio.cuaderno.fragments.callbacks.EvaluacionCallback#getTablaEquivalencias()
	 */
	@Override
    public final EquivalenciaTable getTablaEquivalencias() {
        // The table is loaded once and cached. If the subject has no table (id 0) or the query
        // fails, this returns null and the next call tries again.
        if (tablaEquivalencias == null) {
            SubjectSnapshot curso = this.getCurrentAsignatura();
            if (curso != null) {

                int equivalenciaId = curso.equivalenceTableId;
                if (equivalenciaId > 0) {
                    Dao dao = getDbHelper().getEquivalenciaDao();
                    try {
                        tablaEquivalencias = new EquivalenciaTable(DbQueries.findEquivalenciasByTabla(dao, equivalenciaId));
                    } catch (SQLException e) {
                        LogUtil.error("CalificarActivity", e);
                    }
                }
            }
        }

        return tablaEquivalencias;
    }
    
    /* (non-Javadoc)
     * @see com.brimelio.cuaderno.fragments.callbacks.EvaluacionCallback#getListado()
     */
    @Override
    public final List getListado() {
        return alumnos;
    }
    
    /**
     * Indica si se muestran a la vez el listado de alumnos y el detalle del alumno seleccionado
     */
    @Override
    public final boolean isActivo() {
        return alumnoTituloVisible;
    }

    /* (non-Javadoc)
	 * @see com.brimelio.cuaderno.fragments.callbacks.EvaluacionCallback#showAlumnoDetalle(int)
	 */
	@Override
    public final void showAlumnoDetalle(int alumnoId) {
        seleccionarAlumno(alumnoId, true);
    }
    
    /* (non-Javadoc)
	 * @see com.brimelio.cuaderno.fragments.callbacks.EvaluacionCallback#selectAlumno(int)
	 */
	@Override
    public final void selectAlumno(int alumnoId) {
        seleccionarAlumno(alumnoId, false);
    }

    /**
     * Selecciona el alumno especificado:
     *  - En dispositivos de pantalla reducida mostrando su detalle
     *  - En dispositivos de pantalla grande marcándolo en la lista y mostrando los controles de nota
     * @param alumnoId Identificador del alumno al que cambiar
     * @param forzarDetalle Indica que, en dispositivos de pantalla reducida, se abre siempre un nuevo fragmento de detalle
     */
    private void seleccionarAlumno(int alumnoId, boolean forzarDetalle) {
        // Buscar el alumno y establecerlo como seleccionado
        FragmentTransaction transaccion = null;
        // If the id is not in the list, the previous student stays selected; alumnos must not be
        // null here.
        for (Object obj : alumnos) {
        	Alumno candidato = (Alumno)obj;
            if (candidato.getId() == alumnoId) {
                alumno = candidato;
                break;
            }
        }

        actualizarCabeceraAlumno();

        int idAlumnoSelecc = alumno == null ? 0 : alumno.getId();

        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = null;

        // In two-pane mode the list highlights the student without scrolling the list (false) and
        // the detail fragment is updated in place.
        if (alumnoTituloVisible) {
            Fragment f = fm.findFragmentById(R.id.lista_fragment);
            if (f instanceof AlumnoListaCalificarFragment) {
                ((AlumnoListaCalificarFragment)f).selectAlumno(idAlumnoSelecc, false);
            } else {
                transaccion = fm.beginTransaction().replace(R.id.lista_fragment, AlumnoListaCalificarFragment.newInstance(alumnoId));
            }

            fragment = fm.findFragmentById(R.id.fragment);
        } else if (forzarDetalle) {
            // Modo selección en pantalla reducida
        } else {
            fragment = fm.findFragmentById(R.id.fragment);
        }

        if (fragment instanceof CalificarAlumnoFragment) {
            ((CalificarAlumnoFragment)fragment).setAlumno(alumno);
        } else {
            if (transaccion == null) {
                transaccion = fm.beginTransaction();
            }

            transaccion.replace(R.id.fragment, CalificarAlumnoFragment.newInstance(alumnoId));
            // Only in single pane is the detail added to the back stack under "detail", which
            // popDetail uses to return to the list.
            if (!alumnoTituloVisible) {
                transaccion.addToBackStack("detail");
            }
        }

      if (transaccion != null) {
          transaccion.commit();
      }
    }

    /* (non-Javadoc)
	 * @see com.brimelio.cuaderno.fragments.callbacks.EvaluacionCallback#setModificado(boolean)
	 */
	@Override
    public final void setModificado(boolean sinCambios) {
        actualizarNotas();
        // For example, sinCambios=true refreshes only the detail, while false refreshes only the
        // list.
        refrescarFragmentos(!sinCambios, sinCambios);
    }

    /**
     * Actualizar lista de notas y pesos leyendo los datos de la base de datos.
     */
    private void actualizarNotas() {

        if (notasPorAlumno == null) {
            notasPorAlumno = new SparseArray();
        } else {
            notasPorAlumno.clear();
        }

        if (notasPorAlumnoFecha == null) {
            notasPorAlumnoFecha = new SparseArray();
        } else {
            notasPorAlumnoFecha.clear();
        }

        Criterio criterio = getCriterio();
        Date fecha = getFecha();
        // Dates are compared by day: two grades on the same day but at different times both
        // produce the same ddMMyyyy string.
        SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy");
        // A null date gives "", which no formatted date equals, so the per-date map stays empty.
        String fechaStr = fecha == null ? "" : sdf.format(fecha);
        
        if (criterio != null) {
            Dao dao = getDbHelper().getNotaDao();
            try {
                // All grades of the criterion are read at once (student 0) and grouped by student
                // in memory.
                List notas = DbQueries.findNotasByCriterioAlumno(dao, criterio.getId(), 0, false);
                if (notas != null) {
                    for (Object obj : notas) {
                        Nota nota = (Nota)obj;
                        int alumnoId = nota.getAlumno().getId();
                        List valoresAlumno = (List)notasPorAlumno.get(alumnoId);
                        if (valoresAlumno == null) {
                            valoresAlumno = new ArrayList();
                            notasPorAlumno.put(alumnoId, valoresAlumno);
                        }
                        valoresAlumno.add(nota);
                        
                        // si una nota coincide con la fecha seleccionada se almacena en un lugar concreto
                		if(nota.getFecha() != null && fechaStr.equals(sdf.format(nota.getFecha()))){
                			List valoresAlumnoFecha = (List)notasPorAlumnoFecha.get(nota.getAlumno().getId());
		                    if (valoresAlumnoFecha == null) {
		                    	valoresAlumnoFecha = new ArrayList();
		                    	notasPorAlumnoFecha.put(nota.getAlumno().getId(), valoresAlumnoFecha);
		                    }
		                    valoresAlumnoFecha.add(nota);
                		}
                    }
                }
            } catch (SQLException e) {
                LogUtil.error("CalificarActivity", e);
            }
        }
    }

    /**
     * Volver a cargar el fragmento con los datos del alumno seleccionado si ya está creado.
     * En dispositivos de pantalla grande además carga el fragmento con el listado de alumnos, 
     * que permite seleccionarlos.
     * @param listado Indica si hay que refrescar al fragmento con el listado 
     * @param detalle Indica si hay que refrescar al fragmento con el alumno seleccionado 
     */
    private void refrescarFragmentos(boolean listado, boolean detalle) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = null;

        int alumnoId = alumno == null ? 0 : alumno.getId();

        if (alumnoTituloVisible) {
            actualizarCabeceraAlumno();

            if (listado) {
                Fragment f = fm.findFragmentById(R.id.lista_fragment);
                if (f instanceof AlumnoListaCalificarFragment) {
                    ((AlumnoListaCalificarFragment)f).selectAlumno(alumnoId, true);
                } else {
                    ft = fm.beginTransaction().replace(R.id.lista_fragment, AlumnoListaCalificarFragment.newInstance(alumnoId));
                }
            }

            if (detalle) {
                Fragment f = fm.findFragmentById(R.id.fragment);
                if (f instanceof CalificarAlumnoFragment) {
                    ((CalificarAlumnoFragment)f).setAlumno(alumno);
                } else {
                    if (ft == null) {
                        ft = fm.beginTransaction();
                    }
                    ft.replace(R.id.fragment, CalificarAlumnoFragment.newInstance(alumnoId));
                }
            }
        } else {
            Fragment f = fm.findFragmentById(R.id.fragment);
            if (f instanceof AlumnoListaCalificarFragment) {
                if (listado) {
                    ((AlumnoListaCalificarFragment)f).selectAlumno(alumnoId, true);
                }
            } else if (f instanceof CalificarAlumnoFragment) {
                if (detalle) {
                    ((CalificarAlumnoFragment)f).setAlumno(alumno);
                }

                if (listado) {
                    // The list is not visible, so its refresh is postponed until
                    // onBackStackChanged.
                    backStackPendiente = true;
                }
            } else {
                ft = fm.beginTransaction().replace(R.id.fragment, AlumnoListaCalificarFragment.newInstance(alumnoId));
            }
        }

        if (ft != null) {
            try {
                // Allowing state loss lets a refresh that arrives after onSaveInstanceState, such
                // as a date callback, still go through; an exception is only logged.
                ft.commitAllowingStateLoss();
            } catch (IllegalStateException ise) {
                LogUtil.debug("CalificarActivity", "Error committing changes", ise);
            }
        }
    }

    /**
     *  Al seleccionar un valor en evaluación refresca el de criterios y al seleccionar uno comprueba los pendientes. 
     */
    @Override
    public void onItemSelected(AdapterView parent, View view, int position, long id) {
        if (parent == evaluacionSpinner) {
            cargarCriterios(id);

        } else if (parent == criterioSpinner) {
            actualizarNotas();
            // The requested student is opened once, on the first criterion selection after
            // onCreate; later selections just refresh.
            if (alumnoPreseleccionado) {
                alumnoPreseleccionado = false;
                seleccionarAlumno(alumno == null ? 0 : alumno.getId(), false);
            } else {
                refrescarFragmentos(true, true);
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView parent) {
        // Ignore
    }


	@Override
	final MenuOption getSeccion() {
		return MenuOption.CALIFICAR;
	}


	@Override
	final int getContentLayout() {
		return R.layout.activity_calificar;
	}

	@Override
	final void popDetail() {
		if (!alumnoTituloVisible) {
		    FragmentManager fm = getSupportFragmentManager();
		    if (fm.getBackStackEntryCount() > 0) {
		        // This pops every entry up to and including the first one named "detail".
		        fm.popBackStack("detail", FragmentManager.POP_BACK_STACK_INCLUSIVE);
		    }
		}
	}

	@Override
	final void reloadData() {
		super.reloadData();
	    if (asignaturaTitulo != null) {
	        TextFormats.bindCourseSummary(getCurrentAsignatura(), asignaturaTitulo);
	    }
	    
	    // The current student is reselected after the reload if it still belongs to the subject.
	    int alumnoId = alumno == null ? 0 : alumno.getId();
	    // The subject may have changed, so its equivalence table is built again on demand.
	    tablaEquivalencias = null;
	    
	    // Cargar lista de alumnos y evaluaciones de la asignatura
	    cargarAlumnos(alumnoId);

	    // Cargar selector de evaluación
	    cargarEvaluaciones();
	}

}
