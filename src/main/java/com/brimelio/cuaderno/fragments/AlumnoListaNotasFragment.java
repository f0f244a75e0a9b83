/*
 * Lists the students for an evaluation detail screen and tells the host activity which student was
 * tapped, through EvaluacionDetalleCallback, which also supplies the list. The selected id comes
 * from the "id_alumno" argument or saved state, is applied in onActivityCreated through
 * selectAlumno, and is saved again in onSaveInstanceState. Attaching to an activity that lacks the
 * callback throws.
 */
package com.brimelio.cuaderno.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.brimelio.cuaderno.fragments.callbacks.EvaluacionDetalleCallback;
import com.brimelio.cuaderno.lite.R;
import com.brimelio.cuaderno.modelo.alumnos.Alumno;
import com.brimelio.cuaderno.util.LogUtil;
import com.brimelio.cuaderno.view.AlumnoBaseAdapter;

public class AlumnoListaNotasFragment extends ListFragment {

    /**
     * Null between onDetach and the next onAttach; selectAlumno and the click handler do nothing
     * while it is null.
     */
    private EvaluacionDetalleCallback callbacks;
    private AlumnoBaseAdapter adapter;

    /**
     * Last id passed to selectAlumno, kept so onSaveInstanceState can store it.
     */
    private int alumnoId;
    private int checkedPosition = -1;

    public AlumnoListaNotasFragment() {
        //empty constructor
    }

    /**
     * An id of 0 means no student is highlighted.
     */
    public static AlumnoListaNotasFragment newInstance(int alumnoId) {
        Bundle args = new Bundle();
        args.putInt("id_alumno", alumnoId);
        AlumnoListaNotasFragment f = new AlumnoListaNotasFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.listview, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Single choice applies only if the host is active when the activity is created; the mode
        // is not changed afterwards.
        int choiceMode = callbacks != null && callbacks.isActivo() ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_NONE;
        getListView().setChoiceMode(choiceMode);

        int alumnoId = 0;
        // Saved state takes precedence over the creation arguments.
        if (savedInstanceState == null) {
            Bundle args = getArguments();
            if (args != null) {
                alumnoId = args.getInt("id_alumno", 0);
            }
        } else {
            alumnoId = savedInstanceState.getInt("id_alumno", 0);
        }
        selectAlumno(alumnoId, true);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof EvaluacionDetalleCallback) {
            callbacks = (EvaluacionDetalleCallback) activity;
        } else {
            throw new IllegalStateException("Activity must implement fragment's callbacks.");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callbacks = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("id_alumno", alumnoId);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        if (callbacks != null) {
            // The row id is the student id; it opens that student's evaluation detail.
            callbacks.showAlumnoDetalle((int) id);
        }
    }

    /**
     * The id is stored before the guard, so it is saved even if the view does not exist yet. The
     * first refreshing call creates the adapter, and later ones replace its items and notify it.
     * With refresh false only the highlight moves.
     */
    public final void selectAlumno(int alumnoId, boolean refresh) {
        this.alumnoId = alumnoId;

        if (getView() != null && callbacks != null) {
            if (refresh) {
                if (adapter == null) {
                    adapter = new AlumnoBaseAdapter(
                            getActivity(),
                            callbacks.getListado());
                    setListAdapter(adapter);
                } else {
                    adapter.setItems(callbacks.getListado());
                    adapter.notifyDataSetChanged();
                }
            }

            int position = -1;

            // Zero-based search with index bumped after the compare. For ids [4, 9] and alumnoId
            // 9, the first pass leaves index at 1 and the match sets position to 1.
            if (alumnoId != 0 && callbacks.getListado() != null) {
                int index = 0;
                for (Alumno a : callbacks.getListado()) {
                    if (a.getId() == alumnoId) {
                        position = index;
                        break;
                    }
                    index++;
                }
            }

            // An id of 0, or one not in the list, leaves the previous check mark and
            // checkedPosition unchanged.
            if (position >= 0) {
                try {
                    if (position == -1) {
                        getListView().setItemChecked(checkedPosition, false);
                    } else {
                        getListView().setItemChecked(position, true);
                    }
                } catch (IllegalStateException e) {
                    // Failures from setItemChecked are logged, and the position is still
                    // remembered.
                    LogUtil.warn("AlumnoListaNotasFragment", e);
                }

                checkedPosition = position;
            }
        }
    }
}
