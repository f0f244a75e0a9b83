/*
 * Previews an export file before import: opens the chosen uri, unzips it with UnzipTask, reads the
 * definition with DefinitionLoadTask and reports how many asignaturas and alumnos it holds. The
 * two static callbacks receive the fragment explicitly, and each reports to the host or, with none
 * attached, stores a PreviewState for later. Status 0 means success, 1 an unopenable stream or
 * unreadable definition, 2 an unzip that produced no file.
 */
package com.brimelio.cuaderno.fragments.tasks;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.brimelio.cuaderno.importacion.ListasCurso;
import com.brimelio.cuaderno.fragments.callbacks.ArchivoCallback;
import com.brimelio.cuaderno.util.StorageUtils;

import java.io.File;
import java.io.InputStream;

public class PreviewDataTaskFragment extends Fragment {

    ArchivoCallback host;
    PreviewState previewState;
    boolean started;

    public static PreviewDataTaskFragment newInstanceFromPath(String path) {
        return newInstance("file://" + path, null, null);
    }

    public static PreviewDataTaskFragment newInstance(String uri, String scheme, Uri data) {
        PreviewDataTaskFragment frag = new PreviewDataTaskFragment();
        Bundle args = new Bundle();
        args.putString("dataString", uri);
        // Optional extras are stored only when given, so reading them back yields null otherwise.
        if (scheme != null) args.putString("type", scheme);
        if (data != null) args.putParcelable("data", data);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof ArchivoCallback) {
            host = (ArchivoCallback) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        host = null;
    }

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        setRetainInstance(true);
    }

    @Override
    public void onActivityCreated(Bundle savedState) {
        super.onActivityCreated(savedState);
        // A retained instance gets onActivityCreated again after re-creation; started keeps the
        // file from being opened and unzipped twice.
        if (started) return;
        started = true;
        String uri = getArguments().getString("dataString");
        String scheme = getArguments().getString("type");
        Uri data = getArguments().getParcelable("data");
        InputStream inputStream = StorageUtils.openStream(getActivity(), uri, data);
        if (inputStream == null) {
            // An unopenable source is reported at once with status 1.
            host.onPreviewResult(0, 0, 1);
        }
        else {
            new UnzipTask(this).execute(inputStream);
        }
    }

    /**
     * Polled by a re-attached host; null unless a result arrived while detached.
     */
    public final PreviewState getPreviewState() {
        return previewState;
    }

    // Sin fichero se notifica el error; con fichero se lee su contenido
    static void onUnzipFinished(PreviewDataTaskFragment fragment, File file) {
        if (file == null) {
            // No host attached: keep status 2 for getPreviewState.
            if (fragment.host == null) {
                fragment.previewState = new PreviewState();
                fragment.previewState.status = 2;
            }
            else {
                fragment.host.onPreviewResult(0, 0, 2);
            }
        }
        else {
            new DefinitionLoadTask(fragment).execute(file);
        }
    }

    static void onPreviewFinished(PreviewDataTaskFragment fragment, ListasCurso preview) {
        // Null lists count as zero, so an empty preview still reports success; a null preview
        // (no readable definicion.xml) is reported as a read error, status 1.
        int status = preview == null ? 1 : 0;
        int groupCount = preview == null || preview.asignaturas == null ? 0 : preview.asignaturas.size();
        int itemCount = preview == null || preview.alumnos == null ? 0 : preview.alumnos.size();
        // For example, 3 asignaturas and null alumnos report (3, 0, 0).
        if (fragment.host == null) {
            fragment.previewState = new PreviewState();
            fragment.previewState.asignaturas = groupCount;
            fragment.previewState.alumnos = itemCount;
            fragment.previewState.status = status;
        }
        else {
            fragment.host.onPreviewResult(groupCount, itemCount, status);
        }
    }
}
