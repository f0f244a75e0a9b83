/*
 * Writes a CSV attendance report for one subject, covering either an evaluation or a date range,
 * for the whole class or for a single student. The two public entry points read the separator
 * setting and delegate to a shared routine. That routine validates the subject, evaluation and
 * student ids and writes descriptive header rows. It then asks DbQueries for the filtered and
 * ordered Asistencia records and writes one row per record through filaAsistencia. In the
 * class-wide layout each student is refreshed once and the cached instance is reused from a
 * SparseArray for later records of the same student.
 */
package com.brimelio.cuaderno.export;

import android.content.Context;
import android.util.SparseArray;

import com.j256.ormlite.dao.Dao;
import com.brimelio.cuaderno.AjustesActivity;
import com.brimelio.cuaderno.database.DatabaseHelper;
import com.brimelio.cuaderno.database.DbQueries;
import com.brimelio.cuaderno.lite.R;
import com.brimelio.cuaderno.modelo.alumnos.Alumno;
import com.brimelio.cuaderno.modelo.cursos.Asignatura;
import com.brimelio.cuaderno.modelo.cursos.Evaluacion;
import com.brimelio.cuaderno.modelo.datos.Asistencia;
import com.brimelio.cuaderno.util.TextFormats;

import java.io.IOException;
import java.io.Writer;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class InformeAsistencias
{
	/**
	 * Class-wide export: passes alumno_id 0, which selects the layout with name columns.
	 */
	public static boolean escribirAsistenciasEvaluacion(Context context, Writer salida, DatabaseHelper db, int asignatura_id, int evaluacion_id, Date fecha_inicio, Date fecha_fin, int ordenar_por) throws IOException, SQLException
	{
		final String separador = AjustesActivity.getSeparator(context);
		return escribirAsistencias(context, salida, separador, db, asignatura_id, evaluacion_id, 0, fecha_inicio, fecha_fin, ordenar_por);
	}

	/**
	 * Single-student export: unlike the annotation report, the caller still chooses ordenar_por.
	 */
	public static boolean escribirAsistenciasAlumno(Context context, Writer salida, DatabaseHelper db, int asignatura_id, int evaluacion_id, int alumno_id, Date fecha_inicio, Date fecha_fin, int ordenar_por) throws IOException, SQLException
	{
		final String separador = AjustesActivity.getSeparator(context);
		return escribirAsistencias(context, salida, separador, db, asignatura_id, evaluacion_id, alumno_id, fecha_inicio, fecha_fin, ordenar_por);
	}

	/**
	 * Returns false, having written nothing, when the subject is missing, a positive evaluation id
	 * is missing, a positive student id is missing, or there is no evaluation and either date
	 * bound is null; otherwise returns true after writing everything.
	 */
	private static boolean escribirAsistencias(Context context, Writer salida, String separador, DatabaseHelper db, int asignatura_id, int evaluacion_id, int alumno_id, Date fecha_inicio, Date fecha_fin, int ordenar_por) throws IOException, SQLException
	{
		final Asignatura asignatura = db.getAsignaturaDao().queryForId(asignatura_id);

		if (asignatura == null)
		{
			return false;
		}

		// evaluacion stays null when evaluacion_id is 0 or less, so each later use of it sits
		// behind the same evaluacion_id > 0 test.
		Evaluacion evaluacion = null;

		if (evaluacion_id > 0)
		{
			evaluacion = db.getEvaluacionDao().queryForId(evaluacion_id);

			if (evaluacion == null)
			{
				return false;
			}
		}
		else if (fecha_inicio == null || fecha_fin == null)
		{
			// Without an evaluation, a complete date range is the only remaining period filter, so
			// both bounds are required.
			return false;
		}

		final String str_nombre = context.getString(R.string.informe_nombre);
		final String str_apellido1 = context.getString(R.string.informe_apellido1);
		final String str_apellido2 = context.getString(R.string.informe_apellido2);
		final String formato_fecha = context.getString(R.string.formato_fecha);
		final String str_fecha = context.getString(R.string.informe_fecha);
		final Dao<Alumno, Integer> alumnoDao = db.getAlumnoDao();
		
		// The student's surnames and name head the single-student report as label/value pairs, and
		// a null second surname is written as an empty field.
		if (alumno_id > 0)
		{
			final Alumno alumno = alumnoDao.queryForId(alumno_id);

			if (alumno == null)
			{
				return false;
			}

			salida.write(CsvWriter.joinCsvFields(separador, true, new String[] { str_apellido1, alumno.getApellido1() }));
			salida.write(CsvWriter.joinCsvFields(separador, true, new String[] { str_apellido2, alumno.getApellido2() == null ? "" : alumno.getApellido2() }));
			salida.write(CsvWriter.joinCsvFields(separador, true, new String[] { str_nombre, alumno.getNombre() }));
		}

		salida.write(CsvWriter.joinCsvFields(separador, true, new String[] { context.getString(R.string.informe_nivel), asignatura.getNivel() }));
		salida.write(CsvWriter.joinCsvFields(separador, true, new String[] { context.getString(R.string.informe_grupo), asignatura.getGrupo() }));
		salida.write(CsvWriter.joinCsvFields(separador, true, new String[] { context.getString(R.string.informe_materia), asignatura.getMateria() }));

		// The evaluation row and the date rows are independent, so a report filtered by both shows
		// both.
		if (evaluacion_id > 0)
		{
			salida.write(CsvWriter.joinCsvFields(separador, true, new String[] { str_nombre, evaluacion.getNombre() }));
		}

		if (fecha_inicio != null && fecha_fin != null)
		{
			salida.write(CsvWriter.joinCsvFields(separador, true, new String[] { context.getString(R.string.informe_fecha_inicio), TextFormats.formatDate(fecha_inicio, formato_fecha, "-") }));
			salida.write(CsvWriter.joinCsvFields(separador, true, new String[] { context.getString(R.string.informe_fecha_fin), TextFormats.formatDate(fecha_fin, formato_fecha, "-") }));
		}

		salida.write('\n');

		// The filtering and ordering of the records are decided inside this query, including what
		// ordenar_por selects.
		final List<Asistencia> asistencias = DbQueries.findAsistenciasFiltradas(alumnoDao, db.getAsistenciaDao(), alumno_id, asignatura_id, evaluacion_id, fecha_inicio, fecha_fin, ordenar_por);
		final String str_tipo_falta = context.getString(R.string.informe_falta);
		final String str_tipo_retraso = context.getString(R.string.informe_retraso);
		final String str_si = context.getString(R.string.informe_si);
		final String str_no = context.getString(R.string.informe_no);

		// Seven header fields here, without name columns; each row is built with fase_alumno
		// false, so no student refresh is needed.
		if (alumno_id > 0)
		{
			salida.write(CsvWriter.joinCsvFields(separador, true,
					new String[] {
							"",
							"",
							context.getString(R.string.informe_tipo_falta),
							context.getString(R.string.informe_horas),
							str_fecha,
							context.getString(R.string.informe_es_falta_justificada),
							context.getString(R.string.informe_observacion)
			}));

			if (asistencias != null && !asistencias.isEmpty())
			{
				for (Asistencia asistencia : asistencias)
				{
					salida.write(CsvWriter.joinCsvFields(separador, true, filaAsistencia(str_tipo_falta, str_tipo_retraso, str_si, str_no, formato_fecha, asistencia, false)));
					salida.flush();
				}
			}
		}
		else
		{
			salida.write(CsvWriter.joinCsvFields(separador, true,
					new String[] {
							"",
							"",
							str_apellido1,
							str_apellido2,
							str_nombre,
							context.getString(R.string.informe_tipo_falta),
							context.getString(R.string.informe_horas),
							str_fecha,
							context.getString(R.string.informe_es_falta_justificada),
							context.getString(R.string.informe_observacion)
			}));

			// Each student is refreshed from the database only once and then reused
			final SparseArray<Alumno> lista_alumnos = new SparseArray<Alumno>();

			if (asistencias != null && !asistencias.isEmpty())
			{
				// Each row is flushed as soon as it is written.
				for (Asistencia asistencia : asistencias)
				{
					// The first record for a student refreshes its Alumno and caches that
					// instance; later records with the same id are pointed at the cached object,
					// so the names are present without another query.
					final int id_alumno = asistencia.getAlumno().getId();
					final Alumno alumno = lista_alumnos.get(id_alumno);

					if (alumno == null)
					{
						alumnoDao.refresh(asistencia.getAlumno());
						lista_alumnos.put(id_alumno, asistencia.getAlumno());
					}
					else
					{
						asistencia.setAlumno(lista_alumnos.get(id_alumno));
					}

					salida.write(CsvWriter.joinCsvFieldsLine(separador, filaAsistencia(str_tipo_falta, str_tipo_retraso, str_si, str_no, formato_fecha, asistencia, true)));
					salida.flush();
				}
			}
		}

		return true;
	}
	
	/**
	 * Builds one row after two empty leading cells: names when fase_alumno is true, str_tipo_falta
	 * when getAsistencia() is 0 and str_tipo_retraso otherwise, the hours, the formatted date if
	 * present, then the justification. For example, a class-wide record with asistencia 1, 2 hours
	 * and note "x" gives ["", "", apellido1, apellido2, nombre, str_tipo_retraso, "2", date,
	 * str_si, "x"], ten fields like its header.
	 */
	private static String[] filaAsistencia(String str_tipo_falta, String str_tipo_retraso, String str_si, String str_no, String formato_fecha, Asistencia asistencia, boolean fase_alumno)
	{
		final List<String> campos = new ArrayList<String>();
		campos.add("");
		campos.add("");

		if (fase_alumno)
		{
			campos.add(asistencia.getAlumno().getApellido1());
			campos.add(asistencia.getAlumno().getApellido2() == null ? "" : asistencia.getAlumno().getApellido2());
			campos.add(asistencia.getAlumno().getNombre());
		}

		if (asistencia.getAsistencia() == 0)
		{
			campos.add(str_tipo_falta);
		}
		else
		{
			campos.add(str_tipo_retraso);
		}

		// Hours are written as a plain decimal integer, e.g. 2 becomes "2".
		campos.add(Integer.toString(asistencia.getHoras()));

		if (asistencia.getFecha() != null)
		{
			campos.add(TextFormats.formatDate(asistencia.getFecha(), formato_fecha, "-"));
		}

		// A null or empty anotacion yields only str_no; a non-empty one yields str_si followed by
		// the note itself in the observation column.
		if (asistencia.getAnotacion() == null || asistencia.getAnotacion().length() == 0)
		{
			campos.add(str_no);
		}
		else
		{
			campos.add(str_si);
			campos.add(asistencia.getAnotacion());
		}
		
		return campos.toArray(new String[campos.size()]);
	}
}
