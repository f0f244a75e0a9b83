/*
 * Writes the students of one course as CSV: rows with the course's nivel, grupo and materia, a
 * blank line, a column-name row, then one row per student with personal and contact data. It
 * returns false when the course or its student list is missing, and true otherwise, even for a
 * course with no students.
 */
package com.brimelio.cuaderno.export;

import static com.brimelio.cuaderno.database.DbQueries.findAlumnosByAsignatura;
import static com.brimelio.cuaderno.export.CsvWriter.joinCsvFields;
import static com.brimelio.cuaderno.export.CsvWriter.joinCsvFieldsLine;
import static com.brimelio.cuaderno.util.TextFormats.formatDate;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.brimelio.cuaderno.AjustesActivity;
import com.brimelio.cuaderno.database.DatabaseHelper;
import com.brimelio.cuaderno.lite.R;
import com.brimelio.cuaderno.modelo.alumnos.Alumno;
import com.brimelio.cuaderno.modelo.alumnos.Contacto;
import com.brimelio.cuaderno.modelo.cursos.Asignatura;

import java.io.IOException;
import java.io.Writer;
import java.sql.SQLException;
import java.util.List;

/**
 * Clase para exportar la lista de alumnos de una asignatura
 */
public final class InformeListaAlumnos
{
	/**
	 * Escribe los nombres de los alumnos de una asignatura en un Writer
	 */
	public static boolean writeCourseStudentList(
		Context context, Writer writer, DatabaseHelper helper,
		int asignaturaId)
		throws IOException, SQLException
	{
		String separator = AjustesActivity.getSeparator(context);

		// Recuperar asignatura pedida
		Dao<Asignatura, Integer> asignaturaDao = helper.getAsignaturaDao();
		Asignatura asignatura = asignaturaDao.queryForId(asignaturaId);
		// Both failure checks run before anything is written, so a false result leaves the Writer
		// untouched.
		if (asignatura == null) return false;

		Dao<Contacto, Integer> contactoDao = helper.getContactoDao();
		List<Alumno> alumnos = findAlumnosByAsignatura(helper, asignaturaId);
		// The contact DAO is fetched before this check, but it is used only inside the student
		// loop.
		if (alumnos == null) return false;

		// Cabecera con los datos de la asignatura
		writer.write(joinCsvFields(
			separator, true,
			context.getString(R.string.informe_nivel),
			asignatura.getNivel()));
		writer.write(joinCsvFields(
			separator, true,
			context.getString(R.string.informe_grupo),
			asignatura.getGrupo()));
		writer.write(joinCsvFields(
			separator, true,
			context.getString(R.string.informe_materia),
			asignatura.getMateria()));
		// The blank line separates the course header from the student table.
		writer.write('\n');

		// Cabecera con los nombres de los datos de los alumnos
		writer.write(joinCsvFields(
			separator, true,
			"", "",
			context.getString(R.string.informe_apellido1),
			context.getString(R.string.informe_apellido2),
			context.getString(R.string.informe_nombre),
			context.getString(R.string.informe_especial),
			context.getString(R.string.informe_repetidor),
			context.getString(R.string.informe_fecha_nacimiento),
			context.getString(R.string.informe_padre),
			context.getString(R.string.informe_madre),
			context.getString(R.string.informe_tlf1),
			context.getString(R.string.informe_tlf2),
			context.getString(R.string.informe_mail1),
			context.getString(R.string.informe_mail2)));

		// Lista de alumnos
		String formatoFecha = context.getString(R.string.formato_fecha);
		// The yes and no strings are fetched once, before the loop, and reused for every student.
		String si = context.getString(R.string.informe_si);
		String no = context.getString(R.string.informe_no);
		for (Alumno alumno : alumnos)
		{
			// Si tiene contacto, refrescar sus datos
			if (alumno.getContacto() != null) {
				// refresh loads the contact's phone and mail columns before they are read.
				contactoDao.refresh(alumno.getContacto());
			}

			// Datos de Contacto
			StringBuilder builder = new StringBuilder();
			// Two separators are added by hand so each data row starts in the third column,
			// matching the header, whose two leading empty strings give the same two separators.
			builder.append(separator).append(separator);
			String especial = alumno.isAtencionEspecial() ? si : no;
			String repetidor = alumno.isRepetidor() ? si : no;
			// A missing contact or missing field becomes an empty string, written as an empty
			// cell.
			String telefono1 = "";
			String telefono2 = "";
			String correo1 = "";
			String correo2 = "";
			Contacto contacto = alumno.getContacto();
			if (contacto != null)
			{
				if (contacto.getTelefono1() != null) telefono1 = contacto.getTelefono1();
				if (contacto.getTelefono2() != null) telefono2 = contacto.getTelefono2();
				if (contacto.getCorreo1() != null) correo1 = contacto.getCorreo1();
				if (contacto.getCorreo2() != null) correo2 = contacto.getCorreo2();
			}

			String apellido2 = (alumno.getApellido2() == null) ? "" : alumno.getApellido2();
			// The twelve values must keep the order of the twelve column names in the header row;
			// null surnames, names or parents give empty cells because joinCsvFields skips null
			// columns.
			builder.append(joinCsvFieldsLine(
				separator,
				alumno.getApellido1(),
				apellido2,
				alumno.getNombre(),
				especial,
				repetidor,
				formatDate(alumno.getFechaNacimiento(), formatoFecha, ""),
				alumno.getPadre(),
				alumno.getMadre(),
				telefono1, telefono2,
				correo1, correo2));
			// Each student's row is written at once, so an exception partway through leaves the
			// rows already written in the Writer.
			writer.write(builder.toString());
		}

		return true;
	}
}
