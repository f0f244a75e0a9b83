/*
 * Writes a CSV report of student annotations for one subject to a caller-supplied Writer, either
 * for the whole class or for a single student. Both public entry points read the field separator
 * from the app settings and hand off to one shared routine. That routine writes header rows
 * describing the student and subject. It then builds an ORMLite query filtered by subject, date
 * range and student, and writes one row per annotation through filaAnotacion. In the class-wide
 * layout each student is loaded from the database at most once per call and cached in a
 * SparseArray for later rows.
 */
package com.brimelio.cuaderno.export;

import android.content.Context;
import android.util.SparseArray;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.brimelio.cuaderno.AjustesActivity;
import com.brimelio.cuaderno.database.DatabaseHelper;
import com.brimelio.cuaderno.lite.R;
import com.brimelio.cuaderno.modelo.alumnos.Alumno;
import com.brimelio.cuaderno.modelo.cursos.Asignatura;
import com.brimelio.cuaderno.modelo.datos.AnotacionAlumno;
import com.brimelio.cuaderno.util.TextFormats;

import java.io.IOException;
import java.io.Writer;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class InformeAnotaciones
{
	/**
	 * Class-wide export: alumno_id 0 selects the layout with name columns, and ordenar_por is
	 * passed through, where 0 sorts by student surname and any other value by date.
	 */
	public static boolean escribirAnotacionesCurso(Context context, Writer salida, DatabaseHelper db, int asignatura_id, Date fecha_inicio, Date fecha_fin, int ordenar_por) throws IOException, SQLException
	{
		final String separador = AjustesActivity.getSeparator(context);
		return escribirAnotaciones(context, salida, separador, db, asignatura_id, 0, fecha_inicio, fecha_fin, ordenar_por);
	}
	
	/**
	 * Single-student export: ordering is fixed at 1, so rows come newest date first rather than
	 * grouped by name.
	 */
	public static boolean escribirAnotacionesAlumno(Context context, Writer salida, DatabaseHelper db, int asignatura_id, int alumno_id, Date fecha_inicio, Date fecha_fin) throws IOException, SQLException
	{
		final String separador = AjustesActivity.getSeparator(context);
		return escribirAnotaciones(context, salida, separador, db, asignatura_id, alumno_id, fecha_inicio, fecha_fin, 1);
	}
	
	/**
	 * Returns false, having written nothing, when the subject id matches no row or a positive
	 * student id matches no row; otherwise writes the whole report and returns true.
	 */
	private static boolean escribirAnotaciones(Context context, Writer salida, String separador, DatabaseHelper db, int asignatura_id, int alumno_id, Date fecha_inicio, Date fecha_fin, int ordenar_por) throws IOException, SQLException
	{
		final Asignatura asignatura = db.getAsignaturaDao().queryForId(asignatura_id);
		
		if (asignatura == null)
		{
			return false;
		}
		
		final String str_nombre = context.getString(R.string.informe_nombre);
		final String str_apellido1 = context.getString(R.string.informe_apellido1);
		final String str_apellido2 = context.getString(R.string.informe_apellido2);
		final String formato_fecha = context.getString(R.string.formato_fecha);
		final String str_fecha = context.getString(R.string.informe_fecha);
		final Dao<Alumno, Integer> alumnoDao = db.getAlumnoDao();
		
		// In the single-student report the student's surnames and name head the output as
		// label/value pairs, and a null second surname is written as an empty field.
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
		
		// Date rows, like the date filter below, apply only when both bounds are non-null; a
		// single bound is ignored.
		if (fecha_inicio != null && fecha_fin != null)
		{
			salida.write(CsvWriter.joinCsvFields(separador, true, new String[] { context.getString(R.string.informe_fecha_inicio), TextFormats.formatDate(fecha_inicio, formato_fecha, "-") }));
			salida.write(CsvWriter.joinCsvFields(separador, true, new String[] { context.getString(R.string.informe_fecha_fin), TextFormats.formatDate(fecha_fin, formato_fecha, "-") }));
		}
		
		// A bare newline separates the descriptive header block from the table that follows.
		salida.write('\n');
		
		final QueryBuilder<AnotacionAlumno, Integer> qbAnotaciones = db.getAnotacionAlumnoDao().queryBuilder();
		final Where<AnotacionAlumno, Integer> where = qbAnotaciones.where();
		// has_where records whether a clause already exists, because ORMLite needs an explicit
		// and() between consecutive clauses and none before the first one.
		boolean has_where = false;
		
		if (asignatura_id > 0)
		{
			where.eq("asignatura_id", asignatura_id);
			has_where = true;
		}
		
		// The range is inclusive at both ends: ge on the start date and le on the end date.
		if (fecha_inicio != null && fecha_fin != null)
		{
			if (has_where)
			{
				where.and();
			}
			
			where.ge("fecha", fecha_inicio).and().le("fecha", fecha_fin);
			has_where = true;
		}
		
		if (alumno_id > 0)
		{
			if (has_where)
			{
				where.and();
			}
			
			where.eq("alumno_id", alumno_id);
		}
		
		qbAnotaciones.setWhere(where);
		
		// Mode 0 joins the Alumno table and orders by first surname, second surname and name using
		// SQLite's LOCALIZED collation, so names sort by the device locale; any other value orders
		// by fecha with false meaning descending.
		if (ordenar_por == 0)
		{
			final QueryBuilder<Alumno, Integer> qbAlumnos = alumnoDao.queryBuilder();
			qbAlumnos.orderByRaw("apellido1 COLLATE LOCALIZED ASC, apellido2 COLLATE LOCALIZED ASC, nombre COLLATE LOCALIZED ASC");
			qbAnotaciones.join(qbAlumnos);
		}
		else
		{
			qbAnotaciones.orderBy("fecha", false);
		}
		
		final List<AnotacionAlumno> anotaciones = qbAnotaciones.query();
		final String str_tipo_si = context.getString(R.string.informe_si);
		final String str_tipo_no = context.getString(R.string.informe_no);
		
		// The single-student table has no name columns, so rows are built with fase_alumno false
		// and the student never needs refreshing.
		if (alumno_id > 0)
		{
			salida.write(CsvWriter.joinCsvFields(separador, true, new String[] { "", "", context.getString(R.string.informe_tutoria), str_fecha, context.getString(R.string.informe_anotacion) }));
			
			if (anotaciones != null && !anotaciones.isEmpty())
			{
				for (AnotacionAlumno anotacion : anotaciones)
				{
					salida.write(CsvWriter.joinCsvFields(separador, true, filaAnotacion(str_tipo_si, str_tipo_no, formato_fecha, anotacion, false)));
					// Flushing after each row pushes output to the underlying stream as it is
					// produced rather than only at the end.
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
							context.getString(R.string.informe_tutoria),
							str_fecha,
							context.getString(R.string.informe_anotacion)
					}));
			
			// Each student is refreshed from the database only once and then reused
			final SparseArray<Alumno> lista_alumnos = new SparseArray<Alumno>();
			
			if (anotaciones != null && !anotaciones.isEmpty())
			{
				for (AnotacionAlumno anotacion : anotaciones)
				{
					// The first annotation for a student refreshes its Alumno from the database
					// and caches that instance; later annotations with the same id are pointed at
					// the cached object, so their names are filled without another query.
					final int id_alumno = anotacion.getAlumno().getId();
					final Alumno alumno = lista_alumnos.get(id_alumno);
					
					if (alumno == null)
					{
						alumnoDao.refresh(anotacion.getAlumno());
						lista_alumnos.put(id_alumno, anotacion.getAlumno());
					}
					else
					{
						anotacion.setAlumno(lista_alumnos.get(id_alumno));
					}
					
					salida.write(CsvWriter.joinCsvFieldsLine(separador, filaAnotacion(str_tipo_si, str_tipo_no, formato_fecha, anotacion, true)));
					salida.flush();
				}
			}
		}
		
		return true;
	}
	
	/**
	 * Builds one table row: two empty leading cells under the header's two blank columns, then
	 * surnames and name when fase_alumno is true, the tutoria text (tipo 0 gives str_tipo_no, any
	 * other value str_tipo_si), the formatted date when fecha is set, and the annotation text. For
	 * example, a class-wide tutoria row is ["", "", apellido1, apellido2, nombre, str_tipo_si,
	 * date, texto], eight fields like its header.
	 */
	private static String[] filaAnotacion(String str_tipo_si, String str_tipo_no, String formato_fecha, AnotacionAlumno anotacion, boolean fase_alumno)
	{
		final List<String> campos = new ArrayList<String>();
		campos.add("");
		campos.add("");
		
		if (fase_alumno)
		{
			campos.add(anotacion.getAlumno().getApellido1());
			campos.add(anotacion.getAlumno().getApellido2() == null ? "" : anotacion.getAlumno().getApellido2());
			campos.add(anotacion.getAlumno().getNombre());
		}
		
		if (anotacion.getTipo() == 0)
		{
			campos.add(str_tipo_no);
		}
		else
		{
			campos.add(str_tipo_si);
		}
		
		if (anotacion.getFecha() != null)
		{
			campos.add(TextFormats.formatDate(anotacion.getFecha(), formato_fecha, "-"));
		}
		
		campos.add(anotacion.getTexto());
		return campos.toArray(new String[campos.size()]);
	}
}
