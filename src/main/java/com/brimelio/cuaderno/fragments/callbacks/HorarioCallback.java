/*
 * Host contract letting a screen pass back a selected Horario and fetch the subject list.
 */
package com.brimelio.cuaderno.fragments.callbacks;

import com.brimelio.cuaderno.modelo.cursos.Horario;

import java.util.List;

public interface HorarioCallback extends BaseCallback
{
	void selectHorario(Horario horario);

	List getAsignaturas();
}
