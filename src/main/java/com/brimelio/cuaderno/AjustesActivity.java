/*
 * Provides a settings screen built from the preferences XML, plus static helpers that other code
 * uses to read and write values in the default SharedPreferences. Numeric settings are keyed by
 * joining their numbers to a fixed suffix, and observations occupy a fixed set of numbered slots.
 * Two clickable entries run actions: one removes duplicate student-subject rows through a database
 * helper that is obtained on first use and released in onDestroy; the other clears all stored
 * observations.
 */
package com.brimelio.cuaderno;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.brimelio.cuaderno.database.DatabaseHelper;
import com.brimelio.cuaderno.database.DbCopier;
import com.brimelio.cuaderno.lite.R;
import com.brimelio.cuaderno.util.LogUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AjustesActivity extends PreferenceActivity implements
		Preference.OnPreferenceClickListener {
	
	/**
	 * Slot count for observations; keys run from PREF_OBSERVACIONES + 0 to PREF_OBSERVACIONES + 9.
	 */
	private static final int NUMERO_OBSERVACIONES = 10;
	private static final String PREF_OBSERVACIONES = "observacionesPref_";
	/**
	 * Stays null until the first duplicate check; once set, it holds a reference from
	 * OpenHelperManager that onDestroy must release.
	 */
	private DatabaseHelper databaseHelper = null;
			
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);

		// These keys must match those declared in the preferences XML.
		Preference comprobarAlumnosPreference = findPreference("comprobarAlumnosPref");
		comprobarAlumnosPreference.setOnPreferenceClickListener(this);

		Preference eliminarObservacionesPref = findPreference("eliminarObservacionesPref");
		eliminarObservacionesPref.setOnPreferenceClickListener(this);
		
		Preference separadorPref = findPreference("separadorPref");
		// The summary shows the current separator as soon as the screen opens.
		separadorPref.setSummary(getString(R.string.ajustes_separador_resumen, getSeparator(this)));
		separadorPref.setOnPreferenceChangeListener(new SeparadorChangeListener(this));
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases only if the helper was acquired, so each getHelper call is paired with one
		// release.
		if (databaseHelper != null) {
			OpenHelperManager.releaseHelper();
			databaseHelper = null;
		}
	}

	public static boolean isKeyboardEnabled(Context context) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		// An unset key yields false.
		if (sharedPreferences.contains("tecladoPref")) {
			return sharedPreferences.getBoolean("tecladoPref", false);
		}
		return false;
	}
	
	public static String getSeparator(Context context) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		// Returns ";" when no separator has ever been chosen.
		return sharedPreferences.getString("separadorPref", ";");
	}

	public static int getEvaluacion(Context context, int evaluacion) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		// For evaluacion 2 the key is "2evaluacionPref"; an unset key yields 0.
		return sharedPreferences
				.getInt(evaluacion + "evaluacionPref", 0);
	}

	public static void setEvaluacion(Context context, int evaluacion, int valor) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sharedPreferences.edit();

		editor.putInt(evaluacion + "evaluacionPref", valor);
		// commit writes synchronously before returning.
		editor.commit();
	}

	public static int getEvaluacionTarea(Context context, int tarea) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		// For tarea 5 the key is "5evaluacionTareaPref"; an unset key yields 0.
		return sharedPreferences.getInt(tarea
				+ "evaluacionTareaPref", 0);
	}

	public static void setEvaluacionTarea(Context context, int tarea, int valor) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sharedPreferences.edit();

		editor.putInt(tarea + "evaluacionTareaPref", valor);
		editor.commit();
	}

	public static int getCriterio(Context context, int evaluacion, int criterio) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		// For evaluacion 1 and criterio 3 the key is "1_3criterioPref"; the underscore keeps 1 and
		// 23 apart from 12 and 3.
		return sharedPreferences.getInt(evaluacion + "_" + criterio
				+ "criterioPref", 0);
	}

	public static void setCriterio(Context context, int evaluacion,
			int criterio, int valor) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sharedPreferences.edit();

		editor.putInt(evaluacion + "_" + criterio + "criterioPref", valor);
		editor.commit();
	}
	
	public static List getObservaciones(Context context) {
		// Collects the stored strings in slot order, skipping absent slots, so it returns an empty
		// list when nothing is stored.
		List observations = new ArrayList();
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		for (int i = 0; i < NUMERO_OBSERVACIONES; i++) {
			if (sharedPreferences.contains(PREF_OBSERVACIONES + i)) {
				observations.add(sharedPreferences.getString(PREF_OBSERVACIONES + i, ""));
			}
		}
		return observations;
	}
	
	public static void setObservaciones(Context context, List observations) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// A null or empty list clears all ten slots.
		if (observations == null || observations.isEmpty()) {
			for (int i=0; i<NUMERO_OBSERVACIONES; i++) {
				editor.remove(PREF_OBSERVACIONES + i);
			}
		}
		else {
			// Non-empty observations are stored in consecutive slots, up to the limit
			int count = 0;			
			Iterator iterObservations = observations.iterator();
			// Elements must be Strings; empty ones are skipped. For example, ["a", "", "b"] puts
			// "a" in slot 0 and "b" in slot 1. Once ten non-empty entries are stored, any
			// remaining ones are dropped.
			while (count != NUMERO_OBSERVACIONES && iterObservations.hasNext()) {
				String observacion = (String) iterObservations.next();
				if (!TextUtils.isEmpty(observacion)) {
					editor.putString(PREF_OBSERVACIONES + count, observacion);
					count++;
				}
			}
			// Clears the slots after the last one written, so a shorter list leaves no stale
			// entries from an earlier, longer one.
			for (int i = count; i < NUMERO_OBSERVACIONES; i++) {
				editor.remove(PREF_OBSERVACIONES + i);
			}
		}
		// One commit applies every put and remove together.
		editor.commit();
	}
	
	@Override
	public boolean onPreferenceClick(Preference preference) {
		// Only the duplicate-check key sets this to true; the clear-observations branch runs but
		// still returns false.
		boolean handled = false;
		if ("comprobarAlumnosPref".equals(preference.getKey())) {
			handled = true;
			try {
				if (databaseHelper == null) {
					databaseHelper = OpenHelperManager.getHelper(this, DatabaseHelper.class);
				}
				// The returned number of deleted rows is passed into the success toast text.
				int deleted = DbCopier.removeDuplicateAlumnoAsignaturas(databaseHelper);
				Toast.makeText(this, getString(R.string.ajustes_comprobar_alumnos_exito, deleted), Toast.LENGTH_SHORT).show();
			}
			catch (SQLException e) {
				Toast.makeText(this, R.string.ajustes_comprobar_alumnos_error, Toast.LENGTH_SHORT).show();
				LogUtil.error("AjustesActivity", e);
			}
		}
		else if ("eliminarObservacionesPref".equals(preference.getKey())) {
			// Passing null takes the clear-all branch of setObservaciones.
			AjustesActivity.setObservaciones(this, null);
			Toast.makeText(this, R.string.ajustes_eliminar_observaciones_exito, Toast.LENGTH_SHORT).show();
		}
		return handled;
	}

}
