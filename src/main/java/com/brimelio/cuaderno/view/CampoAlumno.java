/*
 * Read-only pair of a student field's raw value and its TipoCampo, passed from a tapped row to the
 * listener.
 */
package com.brimelio.cuaderno.view;

public final class CampoAlumno {

	private Object valor;
	private TipoCampo tipo;
	
	public CampoAlumno(Object valor, TipoCampo tipo) {
		
		this.valor = valor;
		this.tipo = tipo;
	}

	public final Object getValor() {
	
		return valor;
	}

	public final TipoCampo getTipo() {
	
		return tipo;
	}
	
}
