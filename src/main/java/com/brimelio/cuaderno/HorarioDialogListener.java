/*
 * Maps a choice in the schedule dialog to navigation: the chosen index is looked up in
 * HorarioActivity.menuLabels, and the label found is matched against four menu strings.
 */
package com.brimelio.cuaderno;

import android.content.DialogInterface;

import com.brimelio.cuaderno.lite.R;

final class HorarioDialogListener
	implements DialogInterface.OnClickListener
{
	HorarioDialogListener(HorarioActivity activity)
	{
		this.activity = activity;
	}

	final HorarioActivity activity;

	public final void onClick(DialogInterface dialog, int which)
	{
		// An index outside menuLabels throws ArrayIndexOutOfBoundsException, and a label matching
		// none of the four branches does nothing; each branch passes the matching MenuOption's
		// labelResId, the same string id, with null.
		if (HorarioActivity.menuLabels[which] == R.string.menu_diario_aula) {
			activity.navigateTo(MenuOption.DIARIO_AULA.labelResId, null);
		} else if (HorarioActivity.menuLabels[which] == R.string.menu_asistencia) {
			activity.navigateTo(MenuOption.ASISTENCIA.labelResId, null);
		} else if (HorarioActivity.menuLabels[which] == R.string.menu_calificar) {
			activity.navigateTo(MenuOption.CALIFICAR.labelResId, null);
		} else if (HorarioActivity.menuLabels[which] == R.string.menu_matriz) {
			activity.navigateTo(MenuOption.MATRIZ.labelResId, null);
		}
	}
}
