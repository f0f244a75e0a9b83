package com.brimelio.cuaderno.export;

import static com.brimelio.cuaderno.database.DbQueries.findNotasByAsignaturaFecha;
import static com.brimelio.cuaderno.export.CsvWriter.joinCsvFields;
import static com.brimelio.cuaderno.util.TextFormats.formatDate;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.brimelio.cuaderno.AjustesActivity;
import com.brimelio.cuaderno.database.DatabaseHelper;
import com.brimelio.cuaderno.lite.R;
import com.brimelio.cuaderno.modelo.cursos.Asignatura;
import com.brimelio.cuaderno.modelo.datos.DiarioClase;

import java.io.IOException;
import java.io.Writer;
import java.sql.SQLException;
import java.util.Date;
import java.util.List;

/**
 * Clase para gestionar las notas del diario de clase
 */
public final class InformeDiario
{
	/**
	 * Escribe las notas sobre una asignatura en un rango fechas
	 */
	public static boolean writeCourseReport(
		Context context, Writer writer, DatabaseHelper helper,
		int asignaturaId, Date fechaInicio, Date fechaFin)
		throws IOException, SQLException
	{
		// Writes the subject header followed by its diary notes.
		return writeReport(context, writer, helper, asignaturaId, fechaInicio, fechaFin);
	}

	/**
	 * Escribe las notas del diario de todas las asignaturas en un rango fechas
	 */
	public static boolean writeAllCoursesReport(
		Context context, Writer writer, DatabaseHelper helper, Date fechaInicio, Date fechaFin)
		throws IOException, SQLException
	{
		// An id of 0 means no subject filter, so the subject header is omitted.
		return writeReport(context, writer, helper, 0, fechaInicio, fechaFin);
	}

	/**
	 * Escribe las notas sobre una asignatura en un rango fechas
	 */
	private static boolean writeReport(
		Context context, Writer writer, DatabaseHelper helper,
		int asignaturaId, Date fechaInicio, Date fechaFin)
		throws IOException, SQLException
	{
		// Returns false only when a specific subject is not found. The Writer is not closed here.
		String separator = AjustesActivity.getSeparator(context);
		if (asignaturaId != 0)
		{
			Dao<Asignatura, Integer> asignaturaDao = helper.getAsignaturaDao();
			Asignatura asignatura = asignaturaDao.queryForId(asignaturaId);
			// Nothing has been written when this returns false.
			if (asignatura == null) return false;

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
			if (asignatura.isTutor()) {
				writer.write(joinCsvFields(
					separator, true,
					context.getString(R.string.informe_tutor),
					context.getString(R.string.informe_si)));
			} else {
				writer.write(joinCsvFields(
					separator, true,
					context.getString(R.string.informe_tutor),
					context.getString(R.string.informe_no)));
			}
			if (asignatura.getDescripcion() != null) {
				// The description is written as its own CSV row.
				writer.write(joinCsvFields(
					separator, true,
					asignatura.getDescripcion()));
			}
		}

		// Buscar notas del diario de clase para esa asignatura
		String formatoFecha = context.getString(R.string.formato_fecha);
		// Queried before the date headers are written. Either date may be null, meaning that end
		// of the range is open.
		List<DiarioClase> diario =
			findNotasByAsignaturaFecha(helper.getDiarioClaseDao(), asignaturaId, fechaInicio, fechaFin);

		// A null bound writes no row.
		if (fechaInicio != null) {
			writer.write(joinCsvFields(
				separator, true,
				context.getString(R.string.informe_fecha_inicio), formatDate(fechaInicio, formatoFecha, "-")));
		}
		if (fechaFin != null) {
			writer.write(joinCsvFields(
				separator, true,
				context.getString(R.string.informe_fecha_fin), formatDate(fechaFin, formatoFecha, "-")));
		}
		// A blank line separates the header block from the table.
		writer.write('\n');

		// Cabecera con los datos de las notas
		writer.write(joinCsvFields(
			separator, true,
			"", "",
			context.getString(R.string.informe_fecha),
			context.getString(R.string.informe_texto)));

		// Escribir notas del diario
		if (diario != null)
		{
			for (DiarioClase nota : diario) {
				writer.write(joinCsvFields(separator, true,
					"", "",
					formatDate(nota.getFecha(), formatoFecha, "-"),
					nota.getTexto()));
			}
		}

		return true;
	}
}
