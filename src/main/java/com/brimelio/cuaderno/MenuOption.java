/*
 * Menu entries, each pairing a string resource id with a visibility flag; the one-argument
 * constructor makes an entry visible, so only entries that pass false are hidden.
 */
package com.brimelio.cuaderno;

import com.brimelio.cuaderno.lite.R;

enum MenuOption
{
	// OPCIONES_MENU
	HORARIOS(R.string.menu_horarios, false),
	DIARIO_AULA(R.string.menu_diario_aula),
	ASISTENCIA(R.string.menu_asistencia),
	CALIFICAR(R.string.menu_calificar),
	MATRIZ(R.string.menu_matriz),
	ALUMNOS(R.string.menu_alumnos),
	NOTAS(R.string.menu_notas),
	INFORMES(R.string.menu_informes),
	DIARIO_GENERAL(R.string.menu_diario_general, false),
	GOOGLE_CALENDAR(R.string.menu_google_calendar),
	COMUNIDAD(R.string.menu_comunidad, false),
	CONFIGURACION(R.string.menu_configuracion, false),
	COPIA_SEGURIDAD(R.string.menu_copia_seguridad, false),
	AYUDA(R.string.menu_ayuda, false);

	MenuOption(int nameId)
	{
		this(nameId, true);
	}
	
	MenuOption(int nameId, boolean visible)
	{
		this.labelResId = nameId;
		this.visible = visible;
	}
	
	/**
	 * Both fields are non-final and package-visible, so code in this package can change them at
	 * run time for every user of the constant.
	 */
	boolean visible;
	int labelResId;
}
