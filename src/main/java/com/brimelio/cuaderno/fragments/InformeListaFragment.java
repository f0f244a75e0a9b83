/*
 * Lists the available reports and opens the one chosen through the host activity, which must
 * implement InformeCallback. The list position is used as the report id, which also indexes
 * titles, the table that InformeFragment reads for its heading. In the lite version, only
 * positions 5 to 8 open. Any other choice shows a dialog the first time and a short message after
 * that.
 */
package com.brimelio.cuaderno.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brimelio.cuaderno.fragments.callbacks.InformeCallback;
import com.brimelio.cuaderno.lite.R;
import com.brimelio.cuaderno.util.AppUtils;
import com.brimelio.cuaderno.util.DialogHelper;
import com.brimelio.cuaderno.util.FontUtil;
import com.brimelio.cuaderno.util.LogUtil;

public class InformeListaFragment extends ListFragment
{
    private InformeCallback host;
    /**
     * Saved from onCreateView so that onActivityCreated can give it to the adapter.
     */
    private LayoutInflater inflater;

    /**
     * Read once in onActivityCreated and passed to the adapter, as well as used to block reports
     * on click.
     */
    private boolean lite;
    /**
     * Reset to false in onActivityCreated, so the full dialog shows again after the view is
     * recreated.
     */
    private boolean liteMessageShown;

    /**
     * Títulos para los informes, indexados por el identificador del informe.
     */
    public static final int[] titles = new int[]
    {
        R.string.informes_ficha_alumno,
        R.string.informes_ficha_alumno_calificaciones,
        R.string.informes_ficha_alumno_asistencia,
        R.string.informes_ficha_alumno_anotaciones,
        R.string.informes_listado_curso,
        R.string.informes_listado_curso_calificaciones,
        R.string.informes_listado_curso_asistencia,
        R.string.informes_listado_curso_anotaciones,
        R.string.informes_listado_curso_matriz,
        R.string.informes_diario
    };

    @Override
    public void onAttach(final Activity activity)
    {
        super.onAttach(activity);

        LogUtil.debug("AlumnoListFragment", "onAttach", null);

        // This makes sure that the host activity has implemented the callback interface  
        // If not, it throws an exception  
        if (activity instanceof InformeCallback)
        {
            host = (InformeCallback) activity;
        }
        else
        {
            throw new IllegalStateException("Activity must implement fragment's callbacks.");
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();

        LogUtil.debug("AlumnoListFragment", "onDetach", null);

        host = null;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState)
    {
        // Kept for later, because the adapter is built in onActivityCreated and not here.
        this.inflater = inflater;

        return inflater.inflate(R.layout.fragment_lista_informe, container, false);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        lite = AppUtils.isLiteVersion(getActivity());
        liteMessageShown = false;

        FontUtil.applyDefaultFont((TextView) getView().findViewById(R.id.titulo_informes));

        setListAdapter(new InformeAdapter(inflater, lite));
    }

    @Override
    public void onListItemClick(final ListView l, final View v, final int position, final long id)
    {
        super.onListItemClick(l, v, position, id);

        if (host != null)
        {
            // In lite mode, only positions 5, 6, 7 and 8 reach the host. For example, a click on
            // position 2 is blocked, while position 6 opens its report.
            if (lite && (position != 6 && position != 5 && position != 7 && position != 8))
            {
                // The first blocked click shows the dialog. Later blocked clicks show only a short
                // toast.
                if (!liteMessageShown)
                {
                    liteMessageShown = true;
                    DialogHelper.showLiteDialog(getActivity(),
                                                R.string.version_lite_dialogo_mensaje_informes);
                }
                else
                {
                    Toast.makeText(getActivity(),
                                   R.string.version_lite_dialogo_mensaje_informes_toast,
                                   Toast.LENGTH_SHORT).show();
                }
            }
            else
            {
                host.showInforme(position);
            }
        }
    }
}
