package com.brimelio.cuaderno.view;

import com.brimelio.cuaderno.modelo.cursos.ColumnaTarea;

/**
 * Listener para la lista de columnas de una tarea.
 */
public interface OpcionColumnaListener {
	/**
	 * Invocado cuando se selecciona una acción (OpcionColumna) sobre una columna de la lista.
	 */
	void onOpcionColumna(ColumnaTarea columna, int opcion);
}
