package com.brimelio.cuaderno;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;

import com.brimelio.cuaderno.lite.R;
import com.brimelio.cuaderno.modelo.alumnos.AlumnoAsignatura;
import com.brimelio.cuaderno.util.AlumnoComparator;
import com.brimelio.cuaderno.util.LogUtil;

import java.sql.SQLException;
import java.util.List;

/**
 * Activity basada en BaseActivity que añade una acción para acceso a un
 * desplegable con la elección del tipo de ordenación.
 */
public abstract class OrdenarAlumnosActivity extends BaseActivity {

	/**
	 * Identificadores de las opciones de orden
	 */
	static final int[] menuOrdenIds = {R.id.menu_ordenar_alfabeticamente, R.id.menu_ordenar_numero,
			R.id.menu_ordenar_color_izquierda, R.id.menu_ordenar_color_derecha };

	/**
	 * valor para el orden de la lista de las opciones de orden
	 */
	static final int[] ordenValores = { AlumnoComparator.COMPARATOR_NOMBRE, AlumnoComparator.COMPARATOR_ASIGNATURA,
			AlumnoComparator.COMPARATOR_PRIMARIO, AlumnoComparator.COMPARATOR_SECUNDARIO };
	
	/**
	 * Asociación entre los id de la base de datos y los datos cargados para
	 * esta asignatura.
	 */
	private SparseArray alumnoAsignaturas;

	private AlumnoComparator comparadorOrden;
	
	/**
	 * Student-subject data by student id, passed to the comparator factory for orderings based on
	 * subject data.
	 */
	public OrdenarAlumnosActivity() {
		super();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cargarAlumnoAsignaturas();
	}

	/**
	 * Carga los datos de los alumnos de la asignatura y el orden guardado
	 */
	private void cargarAlumnoAsignaturas() {
        int asignatura = getCurrentAsignatura() == null ? 0 : getCurrentAsignatura().subjectId;
        
		alumnoAsignaturas = new SparseArray();
        List<AlumnoAsignatura> datosAlumnoAsignaturas = null;
        if (asignatura > 0) {
        	try {
				// Only loaded for a real subject; on error or no subject the map stays empty.
				datosAlumnoAsignaturas = getDbHelper().getAlumnoAsignaturaDao().queryForEq("asignatura_id", asignatura);
			} catch (SQLException e) {
				LogUtil.error("OrdenarAlumnosActivity", e);
			}
        }
        if (datosAlumnoAsignaturas != null && !datosAlumnoAsignaturas.isEmpty()) {
            for (AlumnoAsignatura dato : datosAlumnoAsignaturas) {
                alumnoAsignaturas.put(dato.getAlumno().getId(), dato);
            }
        }
        // The sort type in use is kept; at creation the one saved in onStop is restored, or 0 when
        // none was saved.
        comparadorOrden = AlumnoComparator.create(comparadorOrden != null ? comparadorOrden.getTipo()
                : getPreferences(MODE_PRIVATE).getInt("orden", AlumnoComparator.COMPARATOR_NOMBRE), alumnoAsignaturas);
	}
	
	@Override
	public void onStop() {
        // Saved before super.onStop so the type persists even if the process is killed while
        // stopped.
        if (comparadorOrden != null) {
            // Grabamos las preferencias para usarlas más tarde
            SharedPreferences.Editor e = getPreferences(MODE_PRIVATE).edit();
            e.putInt("orden", comparadorOrden.getTipo());
            e.apply();
        }
        
		super.onStop();
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.ordenar_alumnos, menu);
        MenuItem ordenar = menu.findItem(R.id.menu_ordenar);
        if (ordenar != null && ordenar.getSubMenu() != null) {
        	// Exclusive checkable group: checking one option unchecks the rest.
        	ordenar.getSubMenu().setGroupCheckable(R.id.menu_ordenar_grupo, true, true);
        	if (comparadorOrden != null) {
	        	for (int i = 0; i < ordenValores.length; i++) {
	                if (comparadorOrden.getTipo() == ordenValores[i]) {
	                	menu.findItem(menuOrdenIds[i]).setChecked(true);
	                	break;
	                }
	        	}
        	}
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	if (comparadorOrden != null) {
	    	for (int i = 0; i < menuOrdenIds.length; i++) {
	    		if (item.getItemId() == menuOrdenIds[i]) {
	                // Choosing the option already active does nothing but is still consumed.
	                if (comparadorOrden.getTipo() != ordenValores[i]) {
	                	item.setChecked(true);
	                	comparadorOrden = AlumnoComparator.create(ordenValores[i], alumnoAsignaturas);
	                	reordenar();
	                }
	                return true;
	    		}
	    	}
    	}
        return super.onOptionsItemSelected(item);
    }

	abstract void reordenar();

	@Override
	void reloadData() {
		// The comparator is rebuilt with the new subject's data, keeping the type in use.
		cargarAlumnoAsignaturas();
	}

	
    public final SparseArray getAlumnoAsignaturas() {
		return alumnoAsignaturas;
	}

	public final AlumnoComparator getComparadorOrden() {
		return comparadorOrden;
	}
}
