/*
 * Retained headless fragment that runs a data export once. newInstance packs the chosen course ids
 * and three content flags with argBackup false, while newBackupInstance sets every content flag
 * and argBackup to true and packs no course ids. onActivityCreated chooses the storage directory
 * from the backup flag. It then either reports error code 4 when that directory is null or not
 * writable, or starts an ExportTask with the host's database helper. An error that arrives while
 * no ArchivoCallback host is attached is stored for getResult.
 */
package com.brimelio.cuaderno.fragments.tasks;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.brimelio.cuaderno.fragments.callbacks.ArchivoCallback;
import com.brimelio.cuaderno.util.StorageUtils;

import java.io.File;

public class ExportDataTaskFragment extends Fragment {

	ArchivoCallback	callbacks;
	ExportResult	result;
	boolean			started;

	public static ExportDataTaskFragment newInstance(int[] idCursos, boolean cursos, boolean datos, boolean alumnos) {
		Bundle args = new Bundle();
		args.putIntArray("argCursosIds", idCursos);
		args.putBoolean("argCursos", cursos);
		args.putBoolean("argDatos", datos);
		args.putBoolean("argAlumnos", alumnos);
		args.putBoolean("argBackup", false);
		ExportDataTaskFragment fragment = new ExportDataTaskFragment();
		fragment.setArguments(args);
		return fragment;
	}

	public static ExportDataTaskFragment newBackupInstance() {
		Bundle args = new Bundle();
		args.putBoolean("argCursos", true);
		args.putBoolean("argDatos", true);
		args.putBoolean("argAlumnos", true);
		args.putBoolean("argBackup", true);
		ExportDataTaskFragment fragment = new ExportDataTaskFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The instanceof check lets a host that does not implement ArchivoCallback attach;
		// callbacks then stays null.
		if (activity instanceof ArchivoCallback) {
			this.callbacks = (ArchivoCallback) activity;
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		this.callbacks = null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retain this fragment across configuration changes.
		setRetainInstance(true);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The retained instance runs the export only once.
		if (this.started) {
			return;
		}
		this.started = true;

		// A backup instance never puts argCursosIds, so idCursos is null for it.
		int[] idCursos = this.getArguments().getIntArray("argCursosIds");
		boolean cursos = this.getArguments().getBoolean("argCursos");
		boolean datosAsistencia = this.getArguments().getBoolean("argDatos");
		boolean alumnos = this.getArguments().getBoolean("argAlumnos");
		boolean backup = this.getArguments().getBoolean("argBackup");

		File dstDir = null;

		// Backups and plain exports go to different StorageUtils directories, 0 and 1
		// respectively.
		if (backup) {
			dstDir = StorageUtils.getDirectory(0);
		} else {
			dstDir = StorageUtils.getDirectory(1);
		}

		if (dstDir == null || !dstDir.canWrite()) {

			ExportResult result = new ExportResult();
			result.errorCode = 4; // NO hay directorio de almacenamiento seguro

			// With no host to notify, the error is kept in result for later retrieval through
			// getResult; otherwise the host is told directly with a null first argument and code
			// 4.
			if (this.callbacks == null) {
				this.result = result;
			} else {
				this.callbacks.onExportResult(null, 4);
			}

		} else {

			// This path calls callbacks directly, so it needs an attached ArchivoCallback host to
			// supply the database helper.
			ExportTask task = new ExportTask(this, this.callbacks.getDbHelper(), dstDir, idCursos);

			// ExportTask receives the flags by position in the order cursos, datosAsistencia,
			// alumnos, backup.
			task.execute(new Boolean[] { cursos, datosAsistencia, alumnos, backup });
		}
	}

	public final ExportResult getResult() {
		return this.result;
	}

}
