package com.brimelio.cuaderno.database;

import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;

import com.brimelio.cuaderno.modelo.cursos.Criterio;

import java.util.List;

/** Computed grading result for one evaluation: per-criterion grades, counts and cut state. */
public final class EvaluationGrades {
	/**
	 * Holds the sum of non-percentage criteria only; finalGrade includes them as well.
	 */
	public double rawSum;
    public double finalGrade;
	/**
	 * True when any counted criterion has at least one grade.
	 */
	public boolean hasGrades;
	public boolean allAboveCut;
	public List<Criterio> criteria;
	public SparseIntArray countByCriterion;
    public SparseArray<Double> gradeByCriterion;
    public SparseBooleanArray cutPassedByCriterion;
}
