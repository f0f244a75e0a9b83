/*
 * Turns the contact option picked in a dialog into a call to enviarAlerta, passing an address, a
 * method code and the note.
 */
package com.brimelio.cuaderno.fragments;

import android.content.DialogInterface;

import com.brimelio.cuaderno.modelo.INota;
import com.brimelio.cuaderno.util.OpcionesContacto;

final class NotaDialogListener implements DialogInterface.OnClickListener
{
	final NotasAlumnoListaFragment fragment;

	final OpcionesContacto opciones;
	final INota nota;

	NotaDialogListener(NotasAlumnoListaFragment fragment, OpcionesContacto opciones, INota nota)
	{
		this.fragment = fragment;
		this.opciones = opciones;
		this.nota = nota;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int id)
	{
		String direccion;
		int metodo = opciones.getTipos()[id];
		// Method codes 1 and 3 send no address and are lowered by one, so 3 becomes 2. Any other
		// code keeps the option text at the same index as the address.
		if (metodo != 1 && metodo != 3)
		{
			direccion = opciones.getOpciones()[id];
		}
		else
		{
			metodo--;
			direccion = null;
		}

		fragment.enviarAlerta(direccion, metodo, nota);
	}
}
