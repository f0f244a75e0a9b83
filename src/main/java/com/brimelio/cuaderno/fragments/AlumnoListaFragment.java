/*
 * Shows the student list for an evaluation screen and passes row taps, long presses and taps on
 * each row's state and number views to the host activity through AlumnoEvaluacionCallback. That
 * callback also supplies all the data the list shows, and attaching to an activity without it
 * throws. The selected student id comes from the "id_alumno" argument or saved state and is
 * applied in onActivityCreated through selectAlumno. It is written back out on save, and the host
 * can call selectAlumno later to re-highlight or reload.
 */
package com.brimelio.cuaderno.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.brimelio.cuaderno.fragments.callbacks.AlumnoEvaluacionCallback;
import com.brimelio.cuaderno.lite.R;
import com.brimelio.cuaderno.modelo.alumnos.Alumno;
import com.brimelio.cuaderno.modelo.datos.EstadoAlumno;
import com.brimelio.cuaderno.util.LogUtil;
import com.brimelio.cuaderno.view.AlumnoAnotacionAdapter;

public class AlumnoListaFragment extends ListFragment implements View.OnClickListener,
        AdapterView.OnItemLongClickListener {

    /**
     * Set in onAttach and cleared in onDetach; every handler checks it for null, so events that
     * arrive after detach are dropped.
     */
    private AlumnoEvaluacionCallback callbacks;
    /**
     * Created on the first refreshing selectAlumno call and reused afterwards.
     */
    private AlumnoAnotacionAdapter adapter;

    /**
     * Last id passed to selectAlumno; onSaveInstanceState stores this value.
     */
    private int alumnoId;
    /**
     * Row most recently checked; -1 until a student has been found in the list.
     */
    private int checkedPosition = -1;

    public AlumnoListaFragment() {
        //empty constructor
    }

    /**
     * The id travels in the arguments bundle so it survives fragment re-creation; 0 means no
     * student is selected.
     */
    public static AlumnoListaFragment newInstance(int alumnoId) {
        Bundle args = new Bundle();
        args.putInt("id_alumno", alumnoId);
        AlumnoListaFragment f = new AlumnoListaFragment();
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

        ListView listView = getListView();
        listView.setOnItemLongClickListener(this);
        // Rows can only be checked when the host reports isActivo() at this moment; in
        // CHOICE_MODE_NONE setItemChecked has no effect.
        listView.setChoiceMode(callbacks != null && callbacks.isActivo() ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_NONE);

        int alumnoId = 0;
        // Saved state wins over the arguments, so the student chosen before a re-creation is
        // restored rather than the one the fragment was created with.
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
        if (activity instanceof AlumnoEvaluacionCallback) {
            callbacks = (AlumnoEvaluacionCallback) activity;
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
            // Row ids are student ids, so the host receives the tapped student's id.
            callbacks.showAlumnoDetalle((int) id);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView adapterView, View v, int i, long id) {
        if (callbacks != null) {
            callbacks.editFoto((int) id);
        }
        // Returning true consumes the long press, so the row's normal click is not fired as well.
        return true;
    }

    @Override
    public void onClick(View v) {
        if (callbacks != null) {
            if (v.getId() == R.id.alumno_abcd) {
                // The state and the student id are stored in each row view's tag. A
                // missing tag is ignored.
                EstadoAlumno estado = (EstadoAlumno) v.getTag();
                if (estado != null) {
                    // The host advances the state and returns the drawable resource for the new
                    // state, which replaces the icon directly without reloading the list.
                    int resId = callbacks.nextEstado(estado);
                    ((ImageView) v).setImageResource(resId);
                }

            } else if (v.getId() == R.id.alumno_numero) {
                Integer alumnoId = (Integer) v.getTag();
                if (alumnoId != null) {
                    callbacks.editNumero(alumnoId);
                }
            }
        }
    }

    /**
     * The id is recorded before the guard, so onSaveInstanceState still stores it when the view or
     * callbacks are missing. With refresh false only the highlight is updated.
     */
    public final void selectAlumno(int alumnoId, boolean refresh) {
        this.alumnoId = alumnoId;

        if (getView() != null && callbacks != null) {
            if (refresh) {
                // The first refresh builds the adapter from the host's list and its three data
                // sets, and registers this fragment for the row views' clicks; later refreshes
                // swap new data into the same adapter.
                if (adapter == null) {
                    adapter = new AlumnoAnotacionAdapter(
                            getActivity(),
                            callbacks.getListado(),
                            callbacks.getAlumnoAsignaturas(),
                            callbacks.getEstados(),
                            callbacks.getAnotaciones()
                    );
                    adapter.setClickListener(AlumnoListaFragment.this);
                    setListAdapter(adapter);
                } else {
                    adapter.setItems(callbacks.getListado());
                    adapter.setDatos(callbacks.getAlumnoAsignaturas(),
                            callbacks.getEstados(),
                            callbacks.getAnotaciones());
                    adapter.notifyDataSetChanged();
                }
            }

            int position = -1;

            // Linear search for the id's row; the counter starts at -1 and is bumped before the
            // compare, so positions are zero-based. For ids [7, 12, 30] and alumnoId 12 the
            // counter reaches 1 and position is 1.
            if (alumnoId != 0 && callbacks.getListado() != null) {
                int index = -1;
                for (Alumno a : callbacks.getListado()) {
                    index++;
                    if (a.getId() == alumnoId) {
                        position = index;
                        break;
                    }
                }
            }

            // When the id is 0 or not in the list, nothing is checked and checkedPosition keeps
            // its old value.
            if (position >= 0) {
                try {
                    if (position == -1) {
                        getListView().setItemChecked(checkedPosition, false);
                    } else {
                        getListView().setItemChecked(position, true);
                    }
                } catch (IllegalStateException e) {
                    // An IllegalStateException from the list view is only logged, and
                    // checkedPosition is still updated.
                    LogUtil.warn("AlumnoListaFragment", e);
                }

                checkedPosition = position;
            }
        }
    }
}
