/*
 * Shows the current subject's students and their grades in either one pane or three panes at once,
 * depending on whether the inflated layout has the student title view. cargarDatos loads the
 * students, picks the selected student and groups the current criterion's grades by student id.
 * Fragments read that shared state through getListado, getNotas, getNotasTarea, getCriterio and
 * getTablaEquivalencias. Fragment callbacks change the selection, reload data, then either update
 * the fragment already in a pane or replace it. In single pane, the detail and grade editor are
 * stacked, and needsRefresh defers refreshing the detail until onBackStackChanged finds it
 * visible.
 */
package com.brimelio.cuaderno;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentManager.OnBackStackChangedListener;
import android.support.v4.app.FragmentTransaction;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.brimelio.cuaderno.fragments.AlumnoListaNotasFragment;
import com.brimelio.cuaderno.fragments.NotasAlumnoListaFragment;
import com.brimelio.cuaderno.fragments.NotasEvaluacionListaFragment;
import com.brimelio.cuaderno.fragments.callbacks.EvaluacionDetalleCallback;
import com.brimelio.cuaderno.database.DbQueries;
import com.brimelio.cuaderno.database.SubjectSnapshot;
import com.brimelio.cuaderno.lite.R;
import com.brimelio.cuaderno.modelo.alumnos.Alumno;
import com.brimelio.cuaderno.modelo.cursos.Criterio;
import com.brimelio.cuaderno.modelo.cursos.Evaluacion;
import com.brimelio.cuaderno.modelo.datos.Nota;
import com.brimelio.cuaderno.modelo.datos.NotaTarea;
import com.brimelio.cuaderno.util.EquivalenciaTable;
import com.brimelio.cuaderno.util.LogUtil;
import com.brimelio.cuaderno.util.TextFormats;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Pantalla de notas, hecha a base de fragments. Con un solo panel
 * (dualPane=false) se muestran, uno tras otro, en el mismo hueco:
 * <ol>
 * <li>lista de alumnos
 * {@link com.brimelio.cuaderno.fragments.AlumnoListaNotasFragment}
 * <li>detalle de evaluaciones (notas por criterios)
 * {@link com.brimelio.cuaderno.fragments.NotasEvaluacionListaFragment}
 * <li>notas del alumno para un criterio
 * {@link com.brimelio.cuaderno.fragments.NotasAlumnoListaFragment}
 * </ol>
 * Con varios paneles (dualPane=true), los tres se muestran a la vez.
 */
public class NotasActivity extends OrdenarAlumnosActivity implements OnBackStackChangedListener, EvaluacionDetalleCallback {

    /**
     * Contiene el criterio cuyos datos se están presentando ahora. Es un caché
     * del criterio.
     */
	private Criterio criterio;

    /**
     * Listado de alumnos
     */
    private List alumnos;
    /**
     * Notas del criterio actual, agrupadas por id de alumno.
     */
    private SparseArray notasPorAlumno;
    /**
     * Notas de la tarea del criterio actual, agrupadas por id de alumno.
     */
    private SparseArray notasTareaPorAlumno;

    /**
     * Alumno actualmente visualizado
     */
    Alumno selectedAlumno;
    
    /**
     * Panel único o triple.
     */
    private boolean dualPane;
    /**
     * Indica que el detalle de evaluaciones debe refrescarse cuando vuelva a
     * estar visible.
     */
    private boolean needsRefresh;
    
    /**
     * Built on first use by getTablaEquivalencias and reset to null by reloadData; stays null
     * while the subject has no table.
     */
    private EquivalenciaTable tablaEquivalencias;
    
    /**
     * Subject summary header; null when the layout does not contain it.
     */
    private View asignaturaTituloLayout;
    /**
     * These views are only looked up in the three-pane layout; in single pane they stay null, and
     * actualizarTitulo relies on alumnoTitulo being null there.
     */
    private TextView alumnoTitulo;
    private View alumnoColorIzq;
    private View alumnoColorDer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The superclass runs first, so the subject and the sort comparator are ready before
        // cargarDatos sorts the list.
        super.onCreate(savedInstanceState);

        int idAlumno = 0;
        boolean hasAlumno = false;
        // On recreation the saved ids win over the intent, and hasAlumno stays false, so the
        // screen is rebuilt through the general path at the end of this method.
        if (savedInstanceState != null) {
            idAlumno = savedInstanceState.getInt("id_alumno");
            int idCriterio = savedInstanceState.getInt("idCriterio");
            // getInt gives 0 when no criterion was saved, which this check treats as no criterion.
            if (idCriterio > 0) {
                try {
                    criterio = (Criterio) getDbHelper().getCriterioDao().queryForId(idCriterio);
                    if (criterio != null) {
                        // The criterion's evaluation is refreshed from the database so its fields
                        // are filled in before getEvaluacion hands it to fragments.
                        getDbHelper().getEvaluacionDao().refresh(criterio.getEvaluacion());
                    }
                } catch (SQLException e) {
                    LogUtil.error("NotasActivity", e);
                }
            }

        } else {
            // A positive id_alumno extra means the screen was opened for one student.
            idAlumno = getIntent().getIntExtra("id_alumno", 0);
            hasAlumno = idAlumno > 0;
        }

        // cargarDatos falls back to the first loaded student when the id is absent, so
        // selectedAlumno may not be the requested student.
        cargarDatos(idAlumno);

        // Example: the intent asks for student 7 but the subject has no student 7; cargarDatos
        // selects another student, detailShown is false and the student list is shown instead.
        boolean detailShown = hasAlumno && selectedAlumno != null && idAlumno == selectedAlumno.getId();
        
        // From here on idAlumno follows the real selection, including a restored or fallback
        // student.
        if (selectedAlumno != null) {
        	idAlumno = selectedAlumno.getId();
        }

        // dualPane is assigned only here, so the layout alone decides the mode for the activity's
        // lifetime.
        View tituloAlumno = findViewById(R.id.alumno_titulo_layout);
        if (tituloAlumno != null) {
            dualPane = true;
            alumnoTitulo = (TextView) tituloAlumno.findViewById(R.id.alumno_titulo);
            alumnoTitulo.setOnClickListener(new NotasSelectClickListener(this));
            alumnoColorIzq = tituloAlumno.findViewById(R.id.alumno_color_izq);
            alumnoColorDer = tituloAlumno.findViewById(R.id.alumno_color_der);
        } else {
        	alumnoTitulo = null;
        }
        
        asignaturaTituloLayout = findViewById(R.id.asignatura_titulo_layout);
        if (asignaturaTituloLayout != null) {
        	TextFormats.bindCourseSummary(getCurrentAsignatura(), asignaturaTituloLayout);
        }
        // Registered so onBackStackChanged can apply refreshes deferred while the detail was
        // hidden.
        getSupportFragmentManager().addOnBackStackChangedListener(this);

        if (detailShown && !dualPane) {
            // Opened for one student in a single pane: the detail is the root, so it is not stacked.
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment, NotasEvaluacionListaFragment.newInstance(idAlumno)).commit();
        } else if (detailShown) {
            // In three panes, mostrarAlumno also marks the student in the list and empties the
            // grade editor pane.
            mostrarAlumno(idAlumno, false);
        } else {
            actualizarFragmentos();
        }
    }

    /**
     * Called by the superclass after the user picks another sort type; the shared list is sorted
     * in place and then pushed back into the fragments. Nothing happens when no subject is loaded.
     */
    @Override
	final void reordenar() {
    	if (getComparadorOrden() != null && alumnos != null) {
            Collections.sort(alumnos, getComparadorOrden());
            actualizarFragmentos();
    	}
	}

    @Override
    public void onBackPressed() {
        // Three panes close the screen directly. In single pane, a detail at the root with an
        // empty back stack either closes the screen when opened for a student or swaps to the
        // student list with the current student preselected; otherwise the default back handling
        // pops the stack.
        FragmentManager fm = getSupportFragmentManager();

        if (dualPane) {
            finish();

        } else if (fm.getBackStackEntryCount() == 0 && fm.findFragmentById(R.id.fragment) instanceof NotasEvaluacionListaFragment) {
            if (getIntent().hasExtra("id_alumno")) {
                finish();

            } else {
                int id = selectedAlumno == null ? 0 : selectedAlumno.getId();
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment, AlumnoListaNotasFragment.newInstance(id)).commit();
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Actualiza el nombre del alumno en el título, en los paneles dobles
     */
    private void actualizarTitulo() {
    	// Only the three-pane layout has a title; missing student colours fall back to transparent
    	// through TextFormats.colorOf.
    	if (alumnoTitulo != null) {
            if (selectedAlumno == null) {
                alumnoTitulo.setText(null);
                alumnoColorIzq.setBackgroundColor(Color.TRANSPARENT);
                alumnoColorDer.setBackgroundColor(Color.TRANSPARENT);
            } else {
                TextFormats.setStudentName(alumnoTitulo, selectedAlumno, false);
                alumnoColorIzq.setBackgroundColor(TextFormats.colorOf(selectedAlumno.getColor1(), Color.TRANSPARENT));
                alumnoColorDer.setBackgroundColor(TextFormats.colorOf(selectedAlumno.getColor2(), Color.TRANSPARENT));
            }
    	}
	}

	/**
     * Guarda los identificadores del alumno y del criterio actuales.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The keys written here are the ones onCreate reads back.
        super.onSaveInstanceState(outState);

        if (selectedAlumno != null) {
            outState.putInt("id_alumno", selectedAlumno.getId());
        }
        if (criterio != null) {
            outState.putInt("idCriterio", criterio.getId());
        }
    }

	@Override
	final int getContentLayout() {
		return R.layout.activity_notas;
	}

	@Override
	final MenuOption getSeccion() {
		return MenuOption.NOTAS;
	}
	
	/**
	 * Vuelve al primer fragment en el modo de panel único.
	 */
	@Override
	final void popDetail() {
        // Popping the first entry inclusively clears everything stacked above the list; with stack
        // [criterios, notas], both entries go and the student list is shown again.
        if (!dualPane) {
        	FragmentManager fm = getSupportFragmentManager();
	        if (fm.getBackStackEntryCount() > 0) {
	        	fm.popBackStack(fm.getBackStackEntryAt(0).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
	        }
        }
	}

	@Override
	final void reloadData() {
		// The superclass rebuilds the sort comparator with the new subject's data, keeping the
		// sort type in use.
		super.reloadData();
		
        if (asignaturaTituloLayout != null) {
        	TextFormats.bindCourseSummary(getCurrentAsignatura(), asignaturaTituloLayout);
        }

	    // The current student's id is kept so the same student is reselected if the new data
	    // contains him.
	    int idAlumno = selectedAlumno == null ? 0 : selectedAlumno.getId();

        // With no criterion, cargarDatos loads no criterion grades and, in single pane,
        // actualizarFragmentos pops an open grade editor.
        criterio = null;
        // The subject may have changed, so its equivalence table is built again on demand.
        tablaEquivalencias = null;
        
		// Data must be reloaded before the fragments are updated, because they receive
		// selectedAlumno and criterio.
		cargarDatos(idAlumno);
		actualizarFragmentos();
	}

    @Override
    public final void openAlumno(int idAlumno) {
    	// REORDER_TO_FRONT brings an existing AlumnoActivity instance forward instead of starting
    	// another one.
    	Intent i = new Intent(this, AlumnoActivity.class);
        i.putExtra("id_alumno", idAlumno);
        i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(i);
    }
 
    /**
     * Pushes the current student and criterion into the fragments. A fragment of the expected type
     * is updated in place; otherwise it is replaced, and all replacements share one transaction
     * committed at the end.
     */
    private void actualizarFragmentos() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = null;
        
        int idAlumno = selectedAlumno == null ? 0 : selectedAlumno.getId();
        int idCriterio = criterio == null ? 0 : criterio.getId();

        if (dualPane) {
        	actualizarTitulo();

        	Fragment fragmentLista = fm.findFragmentById(R.id.lista_fragment);
            if (fragmentLista instanceof AlumnoListaNotasFragment) {
            	((AlumnoListaNotasFragment) fragmentLista).selectAlumno(idAlumno, true);
            } else {
                ft = fm.beginTransaction();
                ft.replace(R.id.lista_fragment, AlumnoListaNotasFragment.newInstance(idAlumno));
            }
            
            Fragment fragmentDetalle = fm.findFragmentById(R.id.fragment);
            if (fragmentDetalle instanceof NotasEvaluacionListaFragment) {
                ((NotasEvaluacionListaFragment) fragmentDetalle).showAlumno(selectedAlumno);

            } else {
                if (ft == null) {
                    ft = fm.beginTransaction();
                }
                ft.replace(R.id.fragment, NotasEvaluacionListaFragment.newInstance(idAlumno));
            }

            Fragment fragmentEdicion = fm.findFragmentById(R.id.fragment_2);
            if (fragmentEdicion instanceof NotasAlumnoListaFragment) {
                ((NotasAlumnoListaFragment) fragmentEdicion).setAlumnoCriterio(selectedAlumno, criterio);
            } else {
                if (ft == null) {
                    ft = fm.beginTransaction();
                }
                ft.replace(R.id.fragment_2, NotasAlumnoListaFragment.newInstance(idAlumno, idCriterio));
            }

        } else {
            // Panel único: se actualiza el fragment que esté visible.
            Fragment current = fm.findFragmentById(R.id.fragment);

            if (current instanceof AlumnoListaNotasFragment) {
            	((AlumnoListaNotasFragment) current).selectAlumno(idAlumno, true);

            } else if (current instanceof NotasEvaluacionListaFragment) {
            	((NotasEvaluacionListaFragment) current).showAlumno(selectedAlumno);
                // The flag makes the next back stack change call showAlumno on the detail again.
                needsRefresh = true;

            } else if (current instanceof NotasAlumnoListaFragment) {
            	// With no criterion the grade editor has nothing to show, so the screen returns to
            	// the student list.
            	if (criterio == null) {
                    popDetail();
                } else {
                    ((NotasAlumnoListaFragment) current).setAlumnoCriterio(selectedAlumno, criterio);
                }

           } else {
                // An empty pane, as on first launch, gets the student list.
                ft = fm.beginTransaction();
                ft.replace(R.id.fragment, AlumnoListaNotasFragment.newInstance(idAlumno));
           }
        }

        if (ft != null) {
            ft.commit();
        }
    }

    /**
     * Carga los alumnos de la asignatura actual y las notas del criterio
     * actual.
     */
    private void cargarDatos(int idAlumno) {
        // With no current subject every list and map is cleared to null, and fragments see null
        // from the getters.
        int idAsignatura = getCurrentAsignatura() == null ? 0 : getCurrentAsignatura().subjectId;

        if (idAsignatura == 0) {
            alumnos = null;
            selectedAlumno = null;
            notasPorAlumno = null;
            notasTareaPorAlumno = null;
        } else {
        	// The selection is reset first so a student from earlier data never survives a reload.
        	selectedAlumno = null;
            try {
                alumnos = DbQueries.findAlumnosByAsignatura(getDbHelper(), idAsignatura);

                if (alumnos != null && !alumnos.isEmpty()) {
                	for (Alumno alumno : (List<Alumno>) alumnos) {
                		if (alumno.getId() == idAlumno) {
                			selectedAlumno = alumno;
                			break;
                		}
                	}
                	
                	if (selectedAlumno == null) {
                		// The fallback is the first student in query order, since sorting happens
                		// only afterwards.
                		selectedAlumno = (Alumno) alumnos.get(0);
                	}
                }

                if (getComparadorOrden() != null && alumnos != null) {
                    Collections.sort(alumnos, getComparadorOrden());
                }
                
                // Fresh maps on each call drop the previous criterion's grades; with no criterion
                // they stay empty rather than null.
                notasPorAlumno = new SparseArray();
                notasTareaPorAlumno = new SparseArray();
                
                if (criterio != null) { 
                	// Grades are grouped by their student's id; three grades of student 5 end up
                	// in one list stored under key 5.
                	List<Nota> notas = DbQueries.findNotasByCriterioAlumno(getDbHelper().getNotaDao(), criterio.getId(), 0, false);
                	if (notas != null) {
                		for (Nota nota : notas) {
                			int notaAlumnoId = nota.getAlumno().getId();
                			List<Nota> notasDeAlumno = (List<Nota>) notasPorAlumno.get(notaAlumnoId);
                			if (notasDeAlumno == null) {
                				notasDeAlumno = new ArrayList<Nota>();
                				notasPorAlumno.put(notaAlumnoId, notasDeAlumno);
                			}
                			notasDeAlumno.add(nota);
                		}
                	}
                	
                    // notas de la tarea asociada al criterio
                    if (criterio.getTarea() != null) {
                    	// The task grades for the subject and the criterion's task are grouped the
                    	// same way; entries without a student are skipped.
                    	List<NotaTarea> notasSubTarea = DbQueries.findNotasByAsignaturaTarea(getDbHelper().getNotaTareaDao(), getCurrentAsignatura().subjectId, criterio.getTarea().getId(), 0);
                        if (notasSubTarea != null) {
                            for (NotaTarea notaDatos : notasSubTarea) {
                                if (notaDatos.getAlumno() != null) {
                                    int notaAlumnoId = notaDatos.getAlumno().getId();
                                    List<NotaTarea> datosDeAlumno = (List<NotaTarea>) notasTareaPorAlumno.get(notaAlumnoId);
                                    if (datosDeAlumno == null) {
                                    	datosDeAlumno = new ArrayList<NotaTarea>();
                                    	notasTareaPorAlumno.put(notaAlumnoId, datosDeAlumno);
                                    }
                                    datosDeAlumno.add(notaDatos);
                                }
                            }
                        }
                    }
                }
            } catch (SQLException e) {
                // The error is only logged: fields assigned before the failure keep their new
                // values, and the rest keep their previous ones.
                LogUtil.error("NotasActivity", e);
            }
        }
    }

	@Override
	public final List getListado() {
		// These getters expose the activity's shared state to the fragments without copying it.
		return alumnos;
	}

	@Override
	public final SparseArray getNotas() {
		return notasPorAlumno;
	}

	@Override
	public final SparseArray getNotasTarea() {
		return notasTareaPorAlumno;
	}


    @Override
    public final boolean isActivo() {
        // Reports whether the three-pane layout is in use.
        return dualPane;
    }

    @Override
    public final void showNotas(int idAlumno, int criterioId) {
        try {
            // The criterion is queried again only when it changes, and its evaluation is refreshed
            // like in onCreate; an unknown id leaves criterio null.
            if (criterio == null || criterio.getId() != criterioId) {
                criterio = (Criterio) getDbHelper().getCriterioDao().queryForId(criterioId);
                if (criterio != null) {
                	getDbHelper().getEvaluacionDao().refresh(criterio.getEvaluacion());
                }
            }

            // cargarDatos must follow the criterion change, because it loads the grades of
            // criterio.
            cargarDatos(idAlumno);

            Fragment current;
            FragmentManager fm = getSupportFragmentManager();
            // The grade editor lives in the third pane with three panes, and in the only pane
            // otherwise.
            int id = dualPane ? R.id.fragment_2 : R.id.fragment;
            if ((current = fm.findFragmentById(id)) instanceof NotasAlumnoListaFragment) {
            	((NotasAlumnoListaFragment) current).setAlumnoCriterio(selectedAlumno, criterio);
            } else {
                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(id, NotasAlumnoListaFragment.newInstance(idAlumno, criterioId));
                // In single pane the editor is stacked as "notas", so back returns to the previous
                // fragment.
                if (!dualPane) {
                    ft.addToBackStack("notas");
                }
                ft.commit();       	
            }
        } catch (SQLException e) {
            LogUtil.error("NotasActivity", e);
        }
    }

	@Override
	public final void showCriterio(int idCriterio) {
		// The currently selected student is kept, or 0 when none is selected.
		showNotas(selectedAlumno == null ? 0 : selectedAlumno.getId(), idCriterio);
	}

	@Override
	public final void showAlumnoDetalle(int idAlumno) {
        // Forcing the detail stacks a new evaluation detail even if one is already showing in
        // single pane.
        mostrarAlumno(idAlumno, true);
	}

	/**
     * Selecciona el alumno indicado y muestra su detalle de evaluaciones.
     */
    @Override
    public final void selectAlumno(int idAlumno) {
        // Without forcing, a visible evaluation detail is reused and only told the new student.
        mostrarAlumno(idAlumno, false);
    }
    
    /**
     * forzarDetalle=true skips reuse of the current single-pane fragment, always stacking a new evaluation
     * detail.
     */
    private void mostrarAlumno(int idAlumno, boolean forzarDetalle) {
        FragmentTransaction ft = null;
        
        // If the id is not in the list, selectedAlumno stays null and the detail is created for id
        // 0.
        selectedAlumno = null;
    	for (Alumno alumno : (List<Alumno>) alumnos) {
    		if (alumno.getId() == idAlumno) {
    			selectedAlumno = alumno;
    			break;
    		}
    	}
    	actualizarTitulo();

    	int idAlumnoSel = selectedAlumno == null ? 0 : selectedAlumno.getId();

        FragmentManager fm = getSupportFragmentManager();
        Fragment current = null;

        if (dualPane) {
        	Fragment lista = fm.findFragmentById(R.id.lista_fragment);
            if (lista instanceof AlumnoListaNotasFragment) {
            	((AlumnoListaNotasFragment) lista).selectAlumno(idAlumno, false);
            }
            // The editor in the third pane is removed in the same transaction as the detail
            // change, leaving that pane empty until showNotas fills it.
            Fragment seleccion = fm.findFragmentById(R.id.fragment_2);
            if (seleccion != null) {
                ft = fm.beginTransaction();
                ft.remove(seleccion);
            }
            // In three panes current is always looked up; in single pane only when not forcing, so
            // forcing leaves it null and a new detail replaces the pane.
            current = fm.findFragmentById(R.id.fragment);
        } else if (!forzarDetalle) {
    	    current = fm.findFragmentById(R.id.fragment);
        }
        if (current instanceof NotasEvaluacionListaFragment) {
        	((NotasEvaluacionListaFragment) current).showAlumno(selectedAlumno);
        } else {
            if (ft == null) {
                ft = fm.beginTransaction();
            }
            ft.replace(R.id.fragment, NotasEvaluacionListaFragment.newInstance(idAlumnoSel));
            if (!dualPane) {
                // The stacked detail is named "criterios"; popDetail pops from the first stack
                // entry whatever its name.
                ft.addToBackStack("criterios");
            }
        }
        if (ft != null) {
            ft.commit();
        }
    }

	
	@Override
	public final void setModificado(boolean modificado) {
    	// In three panes the detail is refreshed or recreated at once; in single pane the refresh
    	// waits for onBackStackChanged.
    	if (dualPane) {
    		int idAlumno = selectedAlumno == null ? 0 : selectedAlumno.getId();
    		FragmentManager fm = getSupportFragmentManager();
    		Fragment notaTareaLista = fm.findFragmentById(R.id.fragment);
    		if (notaTareaLista instanceof NotasEvaluacionListaFragment) {
    			((NotasEvaluacionListaFragment) notaTareaLista).showAlumno(selectedAlumno);
    		} else {
    			FragmentTransaction ft = fm.beginTransaction();
    			ft.replace(R.id.fragment, NotasEvaluacionListaFragment.newInstance(idAlumno));
    			ft.commit();
    		}
    	} else {
			needsRefresh = true;
    	}
	}

	@Override
	public final EquivalenciaTable getTablaEquivalencias() {
        // Built once and cached; when the subject has no table or the query fails, it stays null
        // and the next call tries again.
        if (tablaEquivalencias == null) {
            SubjectSnapshot curso = getCurrentAsignatura();
            if (curso != null && curso.equivalenceTableId > 0) {
                Dao dao = getDbHelper().getEquivalenciaDao();
                try {
                    List tablasDeEquivalencia = DbQueries.findEquivalenciasByTabla(dao, curso.equivalenceTableId);
                    tablaEquivalencias = new EquivalenciaTable(tablasDeEquivalencia);
                } catch (SQLException e) {
                    LogUtil.error("NotasActivity", e);
                }
            }
        }
        return tablaEquivalencias;
	}

	@Override
	public final Evaluacion getEvaluacion() {
		// Null when no criterion is selected.
		return criterio == null ? null : criterio.getEvaluacion();
	}

	@Override
	public final Criterio getCriterio() {
		return criterio;
	}
	
	@Override
	public void onBackStackChanged() {
		// The flag is cleared only once the detail is found in the pane, so a pending refresh
		// survives stack changes that show other fragments.
		if (!dualPane && needsRefresh) {
			FragmentManager fm = getSupportFragmentManager();
			Fragment current = fm.findFragmentById(R.id.fragment);
	    	if (current instanceof NotasEvaluacionListaFragment) {
				((NotasEvaluacionListaFragment) current).showAlumno(selectedAlumno);
				needsRefresh = false;
	    	}
        } 
	}

}
