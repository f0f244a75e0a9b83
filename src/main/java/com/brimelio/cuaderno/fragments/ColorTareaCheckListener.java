/*
 * Copies the checkbox's checked state into the ColorTarea stored as the button's tag. A button
 * with no tag is ignored.
 */
package com.brimelio.cuaderno.fragments;

import android.widget.CompoundButton;

import com.brimelio.cuaderno.modelo.cursos.ColorTarea;

final class ColorTareaCheckListener implements CompoundButton.OnCheckedChangeListener
{
	final ColorTareaAdapter adapter;

	ColorTareaCheckListener(ColorTareaAdapter adapter)
	{
		this.adapter = adapter;
	}

	@Override
	public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked)
	{
		ColorTarea colorTarea = (ColorTarea) compoundButton.getTag();
		if (colorTarea != null)
		{
			colorTarea.setActiva(isChecked);
		}
	}
}
