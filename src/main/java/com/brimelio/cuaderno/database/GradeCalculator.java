package com.brimelio.cuaderno.database;

import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.field.DataType;
import com.brimelio.cuaderno.modelo.INota;
import com.brimelio.cuaderno.modelo.cursos.Asignatura;
import com.brimelio.cuaderno.modelo.cursos.Criterio;
import com.brimelio.cuaderno.modelo.cursos.Evaluacion;
import com.brimelio.cuaderno.modelo.datos.Nota;
import com.brimelio.cuaderno.modelo.datos.NotaTarea;

import java.sql.SQLException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Computes grades, averages and attendance totals. Reads persisted grades
 * through the {@link DatabaseHelper} daos, finds the evaluations and criteria
 * to grade through {@link DbQueries}, and assembles the nested
 * {@link EvaluationGrades}/{@link SubjectGrades} structures.
 */
public final class GradeCalculator {

	/**
	 * Values are concatenated into SQL and are all ints. An evalId of 0 or less sums across every
	 * evaluation. The sum is read as INTEGER, so it is narrowed to int before widening to long.
	 */
	public static long sumAttendanceHours(
			Dao asistenciaDao, int type, int asigId,
			int evalId, int studentId) throws SQLException {
		StringBuilder sb = new StringBuilder();
		sb.append("SELECT sum(horas) FROM Asistencia");
		sb.append(" WHERE asignatura_id = " + asigId);
		sb.append(" AND alumno_id = " + studentId);
		sb.append(" AND asistencia = " + type);
		if (evalId > 0) {
			sb.append(" AND evaluacion_id = " + evalId);
		}
		DataType[] dataType = new DataType[1];
		dataType[0] = DataType.INTEGER;
		GenericRawResults<Object[]> rawResults = asistenciaDao.queryRaw(
				sb.toString(), dataType);
		Object[] values;
		int numHoras = 0;
		// SUM over no rows yields SQL NULL; the cast would then fail unless the mapper returns
		// null.
		if (rawResults != null && (values = rawResults.getFirstResult()) != null) {
			numHoras = (Integer) values[0];
		}

		return numHoras;
	}

	public static EvaluationGrades computeEvaluationGrades(
			DatabaseHelper db, int asignaturaId, int base, int evaluationId, int alumnoId)
			throws SQLException {
		EvaluationGrades eg = new EvaluationGrades();
		// allAboveCut starts true and is ANDed over the counted criteria only.
		eg.allAboveCut = true;
		eg.countByCriterion = new SparseIntArray();
		eg.gradeByCriterion = new SparseArray<>();
		eg.cutPassedByCriterion = new SparseBooleanArray();
		eg.criteria = DbQueries.findCriteriosByEvaluacion(
				db.getCriterioDao(), evaluationId, true);
		Set<Integer> todos = new HashSet<>();
		SparseIntArray recupOf = new SparseIntArray();
		Set<Integer> mayorRecup = new HashSet<>();
		for (Criterio crit : eg.criteria) {
			double promCrit;
			// A criterion without a task averages its own grades; one with a task averages that
			// task's grades for this student in the subject.
			if (crit.getTarea() == null) {
				List<Nota> notas = DbQueries.findNotasByCriterioAlumno(
						db.getNotaDao(), crit.getId(), alumnoId, false);
				eg.countByCriterion.put(crit.getId(), notas.size());
				promCrit = averageCriterion(base, crit, notas);
				eg.cutPassedByCriterion.put(crit.getId(),
						meetsCut(crit.getNotaCorte(), notas));
			} else {
				List<NotaTarea> notas = DbQueries.findNotasByAsignaturaTarea(
						db.getNotaTareaDao(), asignaturaId, crit.getTarea()
								.getId(), alumnoId);
				eg.countByCriterion.put(crit.getId(), notas.size());
				promCrit = averageTaskCriterion(base, crit, notas);
				eg.cutPassedByCriterion.put(crit.getId(),
						meetsCut(crit.getNotaCorte(), notas));
			}
			eg.gradeByCriterion.put(crit.getId(), promCrit);
			todos.add(crit.getId());
			if (crit.getRecuperacion() != null) {
				// The key is the criterion being recovered, and the value is the criterion that
				// recovers it.
				recupOf.put(crit.getRecuperacion().getId(), crit.getId());
				if (crit.isMayorRecuperacion()) {
					mayorRecup.add(crit.getId());
				}
			}
		}
		for (int i = 0; i < recupOf.size(); i++) {
			int original = recupOf.keyAt(i);
			int replacement = recupOf.get(original);
			// The recovery is kept when it has grades and either it is not "higher wins" or it
			// scored strictly higher; otherwise the original is kept. Example: original 4,
			// recovery 6, higher wins gives the recovery.
			if (eg.countByCriterion.get(replacement) > 0
					&& (!mayorRecup.contains(replacement) || eg.gradeByCriterion
							.get(replacement) > eg.gradeByCriterion
							.get(original))) {
				todos.remove(original);
			} else {
				todos.remove(replacement);
			}
		}
		for (Criterio crit : eg.criteria) {
			if (!todos.contains(crit.getId())) {
				continue;
			}
			double prom = eg.gradeByCriterion.get(crit.getId());
			// Type 0 is weighted by percentage. Example: 8 at weight 25 adds 2. Other types add
			// their raw sum unweighted.
			if (crit.getTipo() == Criterio.TIPO_NORMAL) {
				eg.finalGrade += prom * (crit.getPeso() / 100.0);
			} else {
				eg.rawSum += prom;
				eg.finalGrade += prom;
			}
			eg.hasGrades = eg.hasGrades
					|| eg.countByCriterion.get(crit.getId()) > 0;
			eg.allAboveCut = eg.allAboveCut
					&& eg.cutPassedByCriterion.get(crit.getId());
		}

		return eg;
	}

	/**
	 * Every single grade must reach the cut, not the average. A null cut or an empty list passes.
	 */
	private static boolean meetsCut(Double notaCorte, List<? extends INota> notas) {
		if (notaCorte != null) {
			for (INota nota : notas) {
				if (nota.getNota() < notaCorte) {
					return false;
				}
			}
		}
		return true;
	}

	// this subject average is calculated live, as a sumatoria of weights
	public static SubjectGrades computeSubjectGrades(DatabaseHelper db,
			int asignaturaId, int alumnoId) throws SQLException {
		Asignatura asig = db.getAsignaturaDao().queryForId(asignaturaId);
		// The base defaults to 10 when the subject is not found.
		int base = 10;
		if (asig != null)
			base = asig.getBase();
		SubjectGrades sg = new SubjectGrades();
		sg.evaluationResults = new SparseArray<>();
		List<Evaluacion> ev = DbQueries.findEvaluacionesByAsignatura(
				db.getEvaluacionDao(), asignaturaId);
		SparseArray<Double> mediaPonderadaEvaluaciones = new SparseArray<>();
		SparseArray<Double> pesoEvaluaciones = new SparseArray<>();
		SparseIntArray recupOf = new SparseIntArray();
		SparseBooleanArray alumnGradedByEvaluacionId = new SparseBooleanArray();
		Set<Integer> mayorRecup = new HashSet<>();
		Double recuperarTodo = null;
		for (Evaluacion eva : ev) {
			EvaluationGrades evaG = computeEvaluationGrades(db, asignaturaId,
					base, eva.getId(), alumnoId);

			sg.anyGraded |= evaG.hasGrades;
			sg.evaluationResults.put(eva.getId(), evaG);

			if (eva.isRecuperarTodo()) {
				// a 'recuperar todo' evaluation is not averaged with the other
				// evaluations: its grade directly replaces the subject's grade
				if (evaG.hasGrades) {
					// The last graded "recover all" evaluation in list order wins, and it
					// overrides the weighted average entirely.
					recuperarTodo = evaG.finalGrade;
				}
				continue;
			}

			alumnGradedByEvaluacionId.put(eva.getId(), evaG.hasGrades);
			mediaPonderadaEvaluaciones.put(eva.getId(), evaG.finalGrade);
			if (eva.getRecuperacion() != null) {
				// The recovered evaluation is refreshed so its id and weight are loaded before
				// they are used.
				db.getEvaluacionDao().refresh(eva.getRecuperacion());
				recupOf.put(eva.getRecuperacion().getId(), eva.getId());
				// the weigth of the recup replaces the weigth of the replaced
				pesoEvaluaciones.put(eva.getId(), eva.getRecuperacion ().getPeso ());
				if (eva.isMayorRecuperacion()) {
					mayorRecup.add(eva.getId());
				}
			} else {
				pesoEvaluaciones.put(eva.getId(), eva.getPeso());
			}
		}

		if (recuperarTodo != null) {
			sg.grade = recuperarTodo;
		} else {
            sg.grade = computeWeightedAverage(mediaPonderadaEvaluaciones,
					pesoEvaluaciones, alumnGradedByEvaluacionId, recupOf,
					mayorRecup);
        }

		return sg;
	}

	/**
	 * Averages the weighted evaluation grades, counting only those with a
	 * non-negative weight; evaluations with weight 0 get an equal share of
	 * 100% / count. For each replaced evaluation in {@code recupOf}, the replacement
	 * is kept if the student has grades in it and either it is not in
	 * {@code mayorRecup} or its grade is higher than the replaced one's; otherwise
	 * the replaced one is kept. The final figure is rounded to 2 decimals.
	 *
	 * @param mediaPonderadaEvaluaciones final average grade per evaluation id
	 * @param pesoEvaluaciones weight % per evaluation id
	 * @param alumnGradedByEvaluacionId whether this student has grades
	 * @param recupOf map of replaced evaluation id to its replacement
	 * @param mayorRecup replacement evaluation ids where the higher grade is kept
	 * @return the weighted average grade, rounded to 2 decimals
	 */
	private static double computeWeightedAverage(
			SparseArray<Double> mediaPonderadaEvaluaciones,
			SparseArray<Double> pesoEvaluaciones,
			SparseBooleanArray alumnGradedByEvaluacionId,
			SparseIntArray recupOf, Set<Integer> mayorRecup) {
		double notaFinal;
		Set<Integer> evaluacionesToAvg = new HashSet<>();
		// firstly get evaluations with a non-negative weight
		for (int i = 0; i < mediaPonderadaEvaluaciones.size(); i++) {
			Integer evaluation_id = mediaPonderadaEvaluaciones.keyAt(i);
			// Negative weights exclude an evaluation from the average; get would fail on a missing
			// weight.
			if (pesoEvaluaciones.get(evaluation_id) >= 0) {
				evaluacionesToAvg.add(evaluation_id);
			}
		}
		// now drop either the replaced evaluation or its replacement
		for (int i = 0; i < recupOf.size(); i++) {
			int replaced_id = recupOf.keyAt(i);
			int replacement_id = recupOf.get(replaced_id);
			if (alumnGradedByEvaluacionId.get(replacement_id)
					&& (!mayorRecup.contains(replacement_id) || mediaPonderadaEvaluaciones
							.get(replacement_id) > mediaPonderadaEvaluaciones
							.get(replaced_id))) {
				evaluacionesToAvg.remove(replaced_id);
			} else {
				evaluacionesToAvg.remove(replacement_id);
			}
		}
		// evaluations with weight 0 are weighted equally
		if (!evaluacionesToAvg.isEmpty()) {
			notaFinal = 0;
			// The equal share uses every counted evaluation, including weighted ones. Example:
			// with 3 counted, a zero-weight evaluation gets 33.3%.
			double total = 100.0 / evaluacionesToAvg.size();
			for (Integer id : evaluacionesToAvg) {
				double peso = pesoEvaluaciones.get(id);
				if (peso == 0) { // if weight is 0, put the default total
											// weight defined
					peso = total;
				}
				notaFinal += mediaPonderadaEvaluaciones.get(id) * peso / 100.0;
			}
		} else {
            notaFinal = 0;
		}
		// Example: 6.456 becomes 6.46.
		notaFinal = Math.round(notaFinal * 100.0) / 100.0;
		return notaFinal;
	}

	public static double averageCriterion(int base, Criterio crit, List<Nota> notas) {
		double media = 0;
		if (notas != null && !notas.isEmpty()) {
			for (Nota nota : notas) {
				media += nota.getNota();
			}
			if (crit.getTipo() == Criterio.TIPO_NORMAL) {
				// Only type 0 averages and rescales. Example: 7 on base 10 with a subject base of
				// 20 becomes 14. Other types return the raw sum. A criterion base of 0 divides by
				// zero.
				media = media / notas.size ();
				if (crit.getBase() != base) {
					// ajustamos la nota según la nueva base si es distinta
					media *= ((double) base / crit.getBase());
				}
			}
		}
		return media;
	}

	public static double averageTaskCriterion(int base, Criterio crit, List<NotaTarea> notas) {
		double media = 0;
		if (notas != null && !notas.isEmpty()) {
			for (NotaTarea nota : notas) {
				media += nota.getNota();
			}
			if (crit.getTipo() == Criterio.TIPO_NORMAL) {
				// Same rules as averageCriterion, but applied to task grades.
				media = media / notas.size ();
				if (crit.getBase() != base) {
					// ajustamos la nota según la nueva base si es distinta
					media *= ((double) base /  crit.getBase());
				}
			}
		}
		return media;
	}
}
