/*
 * Kinds of student field a CampoAlumno can carry; INFORMACION marks an extra information entry.
 */
package com.brimelio.cuaderno.view;

public enum TipoCampo {
	
	NOMBRE,
	APELLIDO_1,
	APELLIDO_2,
	FECHA,
	TUTOR_1,
	TUTOR_2,
	CORREO_1,
	CORREO_2,
	TELEFONO_1,
	TELEFONO_2,
	INFORMACION,

}
