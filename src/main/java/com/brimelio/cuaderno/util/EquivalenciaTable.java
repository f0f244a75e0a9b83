package com.brimelio.cuaderno.util;

import com.brimelio.cuaderno.modelo.cursos.Equivalencia;

import java.util.Iterator;
import java.util.List;

/**
 * Tabla de equivalencias para el cálculo de las notas medias
 * 
 */
public final class EquivalenciaTable {
	private List equivalencias;
	/**
	 * Parallel arrays indexed like the equivalencias list.
	 */
	private double[] minimos, maximos, medias;
	
	public EquivalenciaTable(List equivalencias) {
		this.equivalencias = equivalencias;
		if (equivalencias != null && !equivalencias.isEmpty()) {
			int idx = 0;
			int count = equivalencias.size();
			
			this.minimos = new double[count];
			this.maximos = new double[count];
			this.medias = new double[count];
			
			for (Iterator it = equivalencias.iterator(); it.hasNext(); idx++) {
				Equivalencia equ = (Equivalencia) it.next();
				this.minimos[idx] = equ.getMinimo();
				this.maximos[idx] = equ.getMaximo();
				// Midpoint of each band; for example, min 5 and max 7 gives 6.
				this.medias[idx] = (equ.getMinimo() + equ.getMaximo()) / 2.0;
			}
		} else {
			// All three fields share one empty array when the list is null or empty.
			this.minimos = this.maximos = this.medias = new double[0];
		}
	}
	
	public final String abbreviationFor(double nota) {
		return abbreviationFor(nota, null);
	}
	
	public final String abbreviationFor(double nota, String defecto) {
		int idx = indexOf(nota);
		
		if (idx >= 0) {
			Equivalencia equ = (Equivalencia) this.equivalencias.get(idx);
			// Returns the abbreviation, or defecto when the band has none.
			return (equ.getAbreviatura() != null) ? equ.getAbreviatura() : defecto;
		} else {
			return defecto;
		}
	}

	/**
	 * Prefers the name, then the abbreviation, then defecto.
	 */
	public final String nameFor(double nota, String defecto) {
		int idx = indexOf(nota);
		
		if (idx >= 0) {
			Equivalencia equ = (Equivalencia) this.equivalencias.get(idx);
			if (equ.getNombre() != null) {
				return equ.getNombre();
			} else {
				return (equ.getAbreviatura() != null) ? equ.getAbreviatura() : defecto;
			}
		} else {
			return defecto;
		}
	}

	/**
	 * @return the medias
	 */
	public final double[] getMedias() {
		return medias;
	}
	
	/**
	 * Obtiene el índice correspondiente a la nota.
	 * 
	 * @param nota Nota
	 * @return Índice o -1 si no hay una equivalencia
	 */
	public final int indexOf(double nota) {
		int idx = -1;
		// Buscar la equivalencia
		for (int i = this.minimos.length - 1; i >= 0; i--) {
			if (nota >= this.minimos[i] && nota < this.maximos[i]) {
				idx = i;
				break;
			}
		}
		// Si se ha quedado en -1, se utiliza como límite superior el mismo extremo
		if (idx < 0) {
			for (int i = this.maximos.length - 1; i >= 0; i--) {
				if (nota == this.maximos[i]) {
					idx = i;
					break;
				}
			}
		}		
		return idx;
	}
}
