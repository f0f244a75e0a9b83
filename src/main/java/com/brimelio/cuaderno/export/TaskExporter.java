/*
 * Writes a CSV report of task matrices, with one block per task. Before it writes anything it
 * checks that the subject exists and, when one task is asked for, that the task exists. A missing
 * record returns false with nothing written. For each task it loads the task's columns, its colors
 * by id, the cells by student and column, and the marks by student into SparseArrays. It then
 * writes a header row and one row per student of the subject, so every lookup while writing is by
 * id instead of by query.
 */
package com.brimelio.cuaderno.export;

import static com.brimelio.cuaderno.export.CsvWriter.joinCsvFields;

import android.content.Context;
import android.util.SparseArray;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.brimelio.cuaderno.AjustesActivity;
import com.brimelio.cuaderno.database.DatabaseHelper;
import com.brimelio.cuaderno.database.DbQueries;
import com.brimelio.cuaderno.lite.R;
import com.brimelio.cuaderno.modelo.alumnos.Alumno;
import com.brimelio.cuaderno.modelo.cursos.Asignatura;
import com.brimelio.cuaderno.modelo.cursos.ColorTarea;
import com.brimelio.cuaderno.modelo.cursos.ColumnaTarea;
import com.brimelio.cuaderno.modelo.cursos.Tarea;
import com.brimelio.cuaderno.modelo.datos.CeldaTarea;
import com.brimelio.cuaderno.modelo.datos.NotaTarea;
import com.brimelio.cuaderno.util.TextFormats;

import java.io.IOException;
import java.io.Writer;
import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

/**
 * Informe CSV de las matrices de tareas: una fila por alumno, una columna por columna de la
 * matriz con el color de su celda, y la nota de la tarea. Con tareaId 0, todas las tareas de la
 * evaluación (evaluación 0: las tareas sin evaluación).
 */
public final class TaskExporter
{
	public static boolean writeTaskReport(Context context, Writer writer, DatabaseHelper db, int asignaturaId, int evaluacionId, int tareaId)
		throws IOException, SQLException
	{
		String separator = AjustesActivity.getSeparator(context);
		Asignatura asignatura = db.getAsignaturaDao().queryForId(asignaturaId);
		if (asignatura == null) return false;

		Dao tareaDao = db.getTareaDao();
		List<Tarea> tareas;
		// An id above 0 reports that single task. Otherwise every task of the subject for
		// evaluacionId is listed.
		if (tareaId > 0)
		{
			Tarea tarea = (Tarea) tareaDao.queryForId(tareaId);
			if (tarea == null) return false;
			tareas = Collections.singletonList(tarea);
		}
		else
		{
			tareas = DbQueries.findTareasByAsignaturaEvaluacion(tareaDao, asignaturaId, evaluacionId);
		}
		// The same student list and order is used for every task block.
		List<Alumno> alumnos = DbQueries.findAlumnosByAsignatura(db, asignaturaId);

		writer.write(joinCsvFields(separator, true, context.getString(R.string.informe_nivel), asignatura.getNivel()));
		writer.write(joinCsvFields(separator, true, context.getString(R.string.informe_grupo), asignatura.getGrupo()));
		writer.write(joinCsvFields(separator, true, context.getString(R.string.informe_materia), asignatura.getMateria()));
		writer.write('\n');

		Dao celdaDao = db.getCeldaTareaDao();
		for (Tarea tarea : tareas)
		{
			List<ColumnaTarea> columnas = DbQueries.findColumnasByTarea(db.getColumnaTareaDao(), tarea.getId());

			// Colores de la tarea por id, también los no activos que aún tengan celdas
			SparseArray<ColorTarea> colores = new SparseArray<ColorTarea>();
			// The colors are looked up by their own id, so a cell's color reference can be
			// resolved to the full ColorTarea with its text and value.
			for (ColorTarea color : (List<ColorTarea>) db.getColorTareaDao().queryForEq(ColorTarea.C_TAREA_ID, tarea.getId()))
			{
				colores.put(color.getId(), color);
			}

			// Celdas por alumno y columna
			SparseArray<SparseArray<ColorTarea>> celdas = new SparseArray<SparseArray<ColorTarea>>();
			QueryBuilder qb = celdaDao.queryBuilder();
			// Only cells that belong to a student are read. Rows without a student id are filtered
			// out by the query itself.
			qb.setWhere(qb.where().eq(CeldaTarea.C_TAREA_ID, tarea.getId()).and().isNotNull(CeldaTarea.C_ALUMNO_ID));
			for (CeldaTarea celda : (List<CeldaTarea>) celdaDao.query(qb.prepare()))
			{
				// A cell missing its column or its color is skipped, so its position prints as an
				// empty field.
				if (celda.getColumnaTarea() == null || celda.getColorTarea() == null) continue;
				SparseArray<ColorTarea> fila = celdas.get(celda.getAlumno().getId());
				if (fila == null)
				{
					fila = new SparseArray<ColorTarea>();
					celdas.put(celda.getAlumno().getId(), fila);
				}
				// If the cell's color id is not among this task's colors, null is stored and that
				// cell prints empty below.
				fila.put(celda.getColumnaTarea().getId(), colores.get(celda.getColorTarea().getId()));
			}

			SparseArray<NotaTarea> notas = new SparseArray<NotaTarea>();
			for (NotaTarea nota : (List<NotaTarea>) DbQueries.findNotasByAsignaturaTarea(db.getNotaTareaDao(), asignaturaId, tarea.getId(), 0))
			{
				// Marks are looked up by student id. If the query returns several marks for one
				// student, the last one read replaces the others.
				notas.put(nota.getAlumno().getId(), nota);
			}

			writer.write(joinCsvFields(separator, true, tarea.getNombre()));
			List<String> cabecera = CourseExporter.studentColumns(context, null);
			for (ColumnaTarea columna : columnas)
			{
				// An unnamed column is headed by its 1-based position. For example, orden 0 gives
				// "1".
				cabecera.add(columna.getNombre() == null ? Integer.toString(columna.getOrden() + 1) : columna.getNombre());
			}
			cabecera.add(context.getString(R.string.informe_nota_final));
			writer.write(joinCsvFields(separator, true, cabecera.toArray(new String[cabecera.size()])));

			for (Alumno alumno : alumnos)
			{
				List<String> fila = CourseExporter.studentColumns(context, alumno);
				SparseArray<ColorTarea> celdasAlumno = celdas.get(alumno.getId());
				for (ColumnaTarea columna : columnas)
				{
					// The value is null both when the student has no cells at all and when there
					// is no cell in this column.
					ColorTarea color = celdasAlumno == null ? null : celdasAlumno.get(columna.getId());
					// El texto del color, o su valor si no tiene texto
					if (color == null) fila.add("");
					else if (color.getTexto() != null && color.getTexto().length() > 0) fila.add(color.getTexto());
					else fila.add(TextFormats.formatNumber(color.getValor(), ""));
				}
				NotaTarea nota = notas.get(alumno.getId());
				// A student with no mark for the task gets an empty final field.
				fila.add(nota == null ? "" : TextFormats.formatNumber(nota.getNota(), ""));
				writer.write(joinCsvFields(separator, true, fila.toArray(new String[fila.size()])));
			}
			writer.write('\n');
		}
		return true;
	}
}
