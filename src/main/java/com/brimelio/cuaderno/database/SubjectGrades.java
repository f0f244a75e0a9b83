package com.brimelio.cuaderno.database;

import android.util.SparseArray;

/** Computed result for one subject: its final grade and the per-evaluation results behind it. */
public final class SubjectGrades {
	public SparseArray<EvaluationGrades> evaluationResults;
	public double grade;
	/**
	 * Includes evaluations marked "recover all".
	 */
	public boolean anyGraded;
}
