/*
 * Writes CSV grade reports to a Writer. Both public entry points resolve the students, either one
 * by id or every student of the subject, and pass them to writeGrades. writeGrades writes a
 * heading of level, group and subject, then one block per evaluation with a column per criterion
 * and the evaluation's final mark. When no single evaluation is asked for, it ends with a block of
 * each student's overall grade. Grades are computed once per student before any block is written,
 * and they are matched to students by list position. studentColumns is shared with TaskExporter so
 * both reports lay out the student fields the same way.
 */
package com.brimelio.cuaderno.export;

import static com.brimelio.cuaderno.export.CsvWriter.joinCsvFields;

import android.content.Context;

import com.brimelio.cuaderno.AjustesActivity;
import com.brimelio.cuaderno.database.DatabaseHelper;
import com.brimelio.cuaderno.database.DbQueries;
import com.brimelio.cuaderno.database.EvaluationGrades;
import com.brimelio.cuaderno.database.GradeCalculator;
import com.brimelio.cuaderno.database.SubjectGrades;
import com.brimelio.cuaderno.lite.R;
import com.brimelio.cuaderno.modelo.alumnos.Alumno;
import com.brimelio.cuaderno.modelo.cursos.Asignatura;
import com.brimelio.cuaderno.modelo.cursos.Criterio;
import com.brimelio.cuaderno.modelo.cursos.Evaluacion;
import com.brimelio.cuaderno.util.TextFormats;

import java.io.IOException;
import java.io.Writer;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Informes CSV de calificaciones: de un alumno o de toda la asignatura, por evaluación y
 * criterio. Un identificador de evaluación de 0 o menos incluye todas y la nota final.
 */
public final class CourseExporter
{
	public static boolean writeStudentReport(Context context, Writer writer, DatabaseHelper db, int asignaturaId, int evaluacionId, int alumnoId)
		throws IOException, SQLException
	{
		// An id with no row gives null here, and the method returns false before anything has been
		// written.
		Alumno alumno = (Alumno) db.getAlumnoDao().queryForId(alumnoId);
		if (alumno == null) return false;
		return writeGrades(context, writer, db, asignaturaId, evaluacionId, Collections.singletonList(alumno));
	}

	public static boolean writeCourseReport(Context context, Writer writer, DatabaseHelper db, int asignaturaId, int evaluacionId)
		throws IOException, SQLException
	{
		// A null list returns false. An empty list still writes the heading and every block
		// header, but no student rows.
		List<Alumno> alumnos = DbQueries.findAlumnosByAsignatura(db, asignaturaId);
		if (alumnos == null) return false;
		return writeGrades(context, writer, db, asignaturaId, evaluacionId, alumnos);
	}

	private static boolean writeGrades(Context context, Writer writer, DatabaseHelper db, int asignaturaId, int evaluacionId, List<Alumno> alumnos)
		throws IOException, SQLException
	{
		// The separator comes from the settings and is used for every row of the report.
		String separator = AjustesActivity.getSeparator(context);
		Asignatura asignatura = db.getAsignaturaDao().queryForId(asignaturaId);
		if (asignatura == null) return false;

		List<Evaluacion> evaluaciones;
		// An id above 0 limits the report to that evaluation. An id of 0 or less takes all of the
		// subject's evaluations and also turns on the overall block written further down.
		if (evaluacionId > 0)
		{
			Evaluacion evaluacion = db.getEvaluacionDao().queryForId(evaluacionId);
			if (evaluacion == null) return false;
			evaluaciones = Collections.singletonList(evaluacion);
		}
		else
		{
			evaluaciones = DbQueries.findEvaluacionesByAsignatura(db.getEvaluacionDao(), asignaturaId);
		}

		// Every check that can return false has already run, so from here the method either writes
		// the whole report or stops on an exception.
		writer.write(joinCsvFields(separator, true, context.getString(R.string.informe_nivel), asignatura.getNivel()));
		writer.write(joinCsvFields(separator, true, context.getString(R.string.informe_grupo), asignatura.getGrupo()));
		writer.write(joinCsvFields(separator, true, context.getString(R.string.informe_materia), asignatura.getMateria()));
		writer.write('\n');

		// Las notas de cada alumno se calculan una sola vez para todas las evaluaciones
		List<SubjectGrades> notas = new ArrayList<SubjectGrades>();
		for (Alumno alumno : alumnos)
		{
			// notas is filled in the same order as alumnos, so notas.get(i) below always belongs
			// to alumnos.get(i).
			notas.add(GradeCalculator.computeSubjectGrades(db, asignaturaId, alumno.getId()));
		}

		for (Evaluacion evaluacion : evaluaciones)
		{
			List<Criterio> criterios = DbQueries.findCriteriosByEvaluacion(db.getCriterioDao(), evaluacion.getId(), true);
			writer.write(joinCsvFields(separator, true, evaluacion.getNombre()));
			// The header row has the five student fields, one title per criterion and the
			// final-mark title. For example, three criteria give nine columns.
			List<String> cabecera = studentColumns(context, null);
			for (Criterio criterio : criterios)
			{
				cabecera.add(criterio.getNombre());
			}
			cabecera.add(context.getString(R.string.informe_nota_final));
			writer.write(joinCsvFields(separator, true, cabecera.toArray(new String[cabecera.size()])));

			for (int i = 0; i < alumnos.size(); i++)
			{
				// evaluationResults is looked up by evaluation id. When it gives null the student
				// has no results for this evaluation, and every grade cell of the row is left
				// empty.
				EvaluationGrades grades = notas.get(i).evaluationResults.get(evaluacion.getId());
				List<String> fila = studentColumns(context, alumnos.get(i));
				for (Criterio criterio : criterios)
				{
					// Un criterio sin notas queda vacío
					boolean conNotas = grades != null && grades.countByCriterion.get(criterio.getId()) > 0;
					// A criterion with a count of 0 prints "" rather than a number, so an ungraded
					// criterion cannot be read as a zero.
					fila.add(conNotas ? TextFormats.formatNumber(grades.gradeByCriterion.get(criterio.getId()), "") : "");
				}
				// The evaluation's final mark is printed only when hasGrades is set. Otherwise the
				// cell is empty.
				fila.add(grades != null && grades.hasGrades ? TextFormats.formatNumber(grades.finalGrade, "") : "");
				writer.write(joinCsvFields(separator, true, fila.toArray(new String[fila.size()])));
			}
			writer.write('\n');
		}

		// The overall block is written only when all evaluations were listed, which mirrors the
		// test at the top of the method.
		if (evaluacionId <= 0)
		{
			List<String> cabecera = studentColumns(context, null);
			cabecera.add(context.getString(R.string.informe_nota_final));
			writer.write(joinCsvFields(separator, true, cabecera.toArray(new String[cabecera.size()])));
			for (int i = 0; i < alumnos.size(); i++)
			{
				List<String> fila = studentColumns(context, alumnos.get(i));
				// The overall grade is printed only when anyGraded is set on the student's
				// precomputed SubjectGrades.
				fila.add(notas.get(i).anyGraded ? TextFormats.formatNumber(notas.get(i).grade, "") : "");
				writer.write(joinCsvFields(separator, true, fila.toArray(new String[fila.size()])));
			}
		}
		return true;
	}

	/**
	 * Dos columnas vacías y el nombre del alumno; con alumno null, los títulos de esas columnas.
	 */
	static List<String> studentColumns(Context context, Alumno alumno)
	{
		// The list always has five fields in the same order, whether it is the header or a
		// student, so header and data rows line up column by column.
		List<String> campos = new ArrayList<String>();
		campos.add("");
		campos.add("");
		if (alumno == null)
		{
			campos.add(context.getString(R.string.informe_apellido1));
			campos.add(context.getString(R.string.informe_apellido2));
			campos.add(context.getString(R.string.informe_nombre));
		}
		else
		{
			campos.add(alumno.getApellido1());
			// A missing second surname becomes "" so that the row still has exactly five fields.
			campos.add(alumno.getApellido2() == null ? "" : alumno.getApellido2());
			campos.add(alumno.getNombre());
		}
		return campos;
	}
}
