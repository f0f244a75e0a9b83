/*
 * Holds the data tagged onto one task cell: the student id, the cell's position key and the cell's
 * value TextView.
 */
package com.brimelio.cuaderno.fragments;

import android.widget.TextView;

final class CeldaTareaTag
{
	int alumnoId;
	int posicion;
	TextView vista;

	CeldaTareaTag(int id, int pos, TextView text)
	{
		alumnoId = id;
		posicion = pos;
		vista = text;
	}
}
