/*
 * Writes one student's report as CSV rows: surname and name rows, a row of enrolled courses, birth
 * date and contact rows, a blank line, then a table setting ordinary annotations beside tutoring
 * annotations. Every row is built with CsvWriter and the separator from AjustesActivity. It
 * returns false when the student id has no row, and true otherwise. IO and SQL exceptions reach
 * the caller, and the Writer is neither flushed nor closed here.
 */
package com.brimelio.cuaderno.export;

import static com.brimelio.cuaderno.export.CsvWriter.joinCsvFields;
import static com.brimelio.cuaderno.export.CsvWriter.joinCsvFieldsLine;
import static com.brimelio.cuaderno.util.TextFormats.formatDate;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.brimelio.cuaderno.AjustesActivity;
import com.brimelio.cuaderno.database.DatabaseHelper;
import com.brimelio.cuaderno.lite.R;
import com.brimelio.cuaderno.modelo.alumnos.Alumno;
import com.brimelio.cuaderno.modelo.alumnos.AlumnoAsignatura;
import com.brimelio.cuaderno.modelo.alumnos.Contacto;
import com.brimelio.cuaderno.modelo.cursos.Asignatura;
import com.brimelio.cuaderno.modelo.datos.AnotacionAlumno;

import java.io.IOException;
import java.io.Writer;
import java.sql.SQLException;
import java.util.List;

/**
 * Clase para gestionar las notas de los alumnos
 */
public final class InformeAlumno
{
	/**
	 * Escribe los datos de alumno en un Writer
	 */
	public static boolean writeStudentReport(Context context, Writer writer, DatabaseHelper helper, int alumnoId)
		throws IOException, SQLException
	{
		// The same separator is used for every row, so the whole report follows the user's current
		// setting.
		String separator = AjustesActivity.getSeparator(context);
		Dao<AlumnoAsignatura, Integer> alumnoAsignaturaDao = helper.getAlumnoAsignaturaDao();
		Dao<Asignatura, Integer> asignaturaDao = helper.getAsignaturaDao();
		Dao<Alumno, Integer> alumnoDao = helper.getAlumnoDao();
		Dao<Contacto, Integer> contactoDao = helper.getContactoDao();
		Dao<AnotacionAlumno, Integer> anotacionDao = helper.getAnotacionAlumnoDao();
		Alumno alumno = alumnoDao.queryForId(alumnoId);
		if (alumno != null)
		{
			// Si encontrado, pero sin contacto, buscar por alumno
			if (alumno.getContacto() == null)
			{
				// With no contact linked, the first Contacto whose alumno_id matches is linked and
				// saved with update, so producing a report can change the database.
				QueryBuilder<Contacto,Integer> queryBuilder = contactoDao.queryBuilder();
				queryBuilder.setWhere(queryBuilder.where().eq("alumno_id", alumnoId));
				Contacto contacto = contactoDao.queryForFirst(queryBuilder.prepare());
				if (contacto != null)
				{
					alumno.setContacto(contacto);
					alumnoDao.update(alumno);
				}
			} else {
				// refresh reloads the linked contact's columns from the database before its fields
				// are read.
				contactoDao.refresh(alumno.getContacto());
			}
		}
		// Nothing has been written at this point, so a false result leaves the Writer untouched.
		if (alumno == null) return false;

		// Encabezado con los datos personales
		writer.write(joinCsvFields(
			separator, true,
			context.getString(R.string.informe_apellido1),
			alumno.getApellido1()));
		// Each header row is a label then a value; with ";" as separator, label L and value V give
		// "L";"V" followed by a newline.
		String apellido2 = (alumno.getApellido2() == null) ? "" : alumno.getApellido2();
		writer.write(joinCsvFields(
			separator, true,
			context.getString(R.string.informe_apellido2),
			apellido2));
		writer.write(joinCsvFields(
			separator, true,
			context.getString(R.string.informe_nombre),
			alumno.getNombre()));

		List<AlumnoAsignatura> matriculas =
			alumnoAsignaturaDao.query(
				alumnoAsignaturaDao.queryBuilder().where().eq("alumno_id", alumnoId).prepare());
		if (matriculas != null)
		{
			// Fila con las asignaturas en las que figura
			String[] row = new String[matriculas.size() + 1];
			String tutor = " (" + context.getString(R.string.informe_tutor) + ")";
			row[0] = context.getString(R.string.informe_cursos);
			int i = 1;
			for (AlumnoAsignatura matricula : matriculas)
			{
				// The course is refreshed so that nivel, grupo, materia and the tutor flag are
				// loaded before the cell is built.
				asignaturaDao.refresh(matricula.getAsignatura());
				// A cell reads "nivel - grupo - materia", with " (tutor label)" appended when the
				// student's course has the tutor flag set.
				row[i] = (matricula.getAsignatura().getNivel() + " - " +
					matricula.getAsignatura().getGrupo() + " - " +
					matricula.getAsignatura().getMateria());
				if (matricula.getAsignatura().isTutor()) row[i] += tutor;
				i++;
			}
			writer.write(joinCsvFieldsLine(separator, row));
		}

		// Datos de Contacto
		if (alumno.getContacto() != null) {
			contactoDao.refresh(alumno.getContacto());
		}
		String si = context.getString(R.string.informe_si);
		String no = context.getString(R.string.informe_no);
		// Boolean flags are written as the localized yes and no strings.
		String especial = alumno.isAtencionEspecial() ? si : no;
		String repetidor = alumno.isRepetidor() ? si : no;
		// A missing contact or missing contact field becomes an empty string, which joinCsvFields
		// writes as an empty, unquoted cell.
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

		writer.write(joinCsvFieldsLine(
			separator,
			context.getString(R.string.informe_fecha_nacimiento),
			formatDate(alumno.getFechaNacimiento(), context.getString(R.string.formato_fecha), "")));
		writer.write(joinCsvFieldsLine(
			separator,
			context.getString(R.string.informe_especial), especial));
		writer.write(joinCsvFieldsLine(
			separator,
			context.getString(R.string.informe_repetidor), repetidor));
		// A null padre or madre also gives an empty cell, because joinCsvFields skips null
		// columns.
		writer.write(joinCsvFieldsLine(
			separator,
			context.getString(R.string.informe_padre),
			alumno.getPadre()));
		writer.write(joinCsvFieldsLine(
			separator,
			context.getString(R.string.informe_madre),
			alumno.getMadre()));
		writer.write(joinCsvFieldsLine(
			separator,
			context.getString(R.string.informe_tlf1), telefono1));
		writer.write(joinCsvFieldsLine(
			separator,
			context.getString(R.string.informe_tlf2), telefono2));
		writer.write(joinCsvFieldsLine(
			separator,
			context.getString(R.string.informe_mail1), correo1));
		writer.write(joinCsvFieldsLine(
			separator,
			context.getString(R.string.informe_mail2), correo2));
		// The blank line separates the personal block from the annotations table.
		writer.write('\n');

		// Buscar anotaciones y anotaciones de tutoría para ese alumno
		QueryBuilder<AnotacionAlumno,Integer> queryBuilder = anotacionDao.queryBuilder();
		// Rows with tipo 0 and non-null texto, oldest fecha first, fill the left-hand annotation
		// columns.
		queryBuilder.setWhere(queryBuilder.where().eq("alumno_id", alumnoId).and().eq("tipo", 0).and().isNotNull("texto"));
		queryBuilder.orderBy("fecha", true);
		List<AnotacionAlumno> anotaciones = anotacionDao.query(queryBuilder.prepare());
		// reset clears the where clause and ordering, so the second query does not inherit the
		// first one's conditions.
		queryBuilder.reset();

		// Rows with tipo 1 fill the right-hand tutoring columns, ordered the same way.
		queryBuilder.setWhere(queryBuilder.where().eq("alumno_id", alumnoId).and().eq("tipo", 1).and().isNotNull("texto"));
		queryBuilder.orderBy("fecha", true);
		List<AnotacionAlumno> tutorias = anotacionDao.query(queryBuilder.prepare());

		// Cabecera con los datos de las anotaciones
		writer.write(joinCsvFieldsLine(
			separator, "", "",
			context.getString(R.string.informe_fecha),
			context.getString(R.string.informe_anotacion),
			context.getString(R.string.informe_fecha),
			context.getString(R.string.informe_anotacion_tutoria)));
		// The table has as many rows as the longer list: 3 annotations and 5 tutoring entries give
		// 5 rows, with the annotation cells empty in the last two.
		int numAnotaciones, numFilas;
		numFilas = numAnotaciones = 0;
		if (anotaciones != null) {
			numAnotaciones = anotaciones.size();
		}
		if (tutorias != null && tutorias.size() > numAnotaciones) {
			numFilas = tutorias.size();
		} else {
			numFilas = numAnotaciones;
		}
		String formatoFecha = context.getString(R.string.formato_fecha);
		// One array is reused for every row, which works because each row is written out before
		// the next overwrites cells 2 to 5; cells 0 and 1 stay empty so the table starts in the
		// third column, under its header.
		String[] row = new String[6];
		row[0] = "";
		row[1] = "";
		for (int i = 0; i < numFilas; i++)
		{
			if (anotaciones != null && i < anotaciones.size()) {
				AnotacionAlumno nota = anotaciones.get(i);
				row[2] = formatDate(nota.getFecha(), formatoFecha, "");
				row[3] = nota.getTexto();
			} else {
				row[2] = "";
				row[3] = "";
			}
			if (tutorias != null && i < tutorias.size()) {
				AnotacionAlumno tutoria = tutorias.get(i);
				row[4] = formatDate(tutoria.getFecha(), formatoFecha, "");
				row[5] = tutoria.getTexto();
			} else {
				row[4] = "";
				row[5] = "";
			}
			writer.write(joinCsvFieldsLine(
				separator,
				row));
		}

		return true;
	}
}
