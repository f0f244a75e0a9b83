/*
 * On confirmation, deletes the selected notes through NotasAlumnoListaFragment.eliminarNotas. The
 * listener holds the caller's set itself, so changes made to it before the click are included.
 */
package com.brimelio.cuaderno.fragments;

import android.content.DialogInterface;

import java.util.Set;

final class NotasDeleteListener implements DialogInterface.OnClickListener
{
	final NotasAlumnoListaFragment fragment;

	final Set seleccion;

	NotasDeleteListener(NotasAlumnoListaFragment fragment, Set seleccion)
	{
		this.fragment = fragment;
		this.seleccion = seleccion;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int id)
	{
		NotasAlumnoListaFragment.eliminarNotas(fragment, seleccion);
	}
}
