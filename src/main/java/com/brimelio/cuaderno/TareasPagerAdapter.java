/*
 * Pages a task's columns for TareasActivity. Each page is a new TareasAlumnoFragment given only
 * its index, and weak references to the live fragments let the activity reach one, such as the
 * last page, without keeping it alive. actualizarDatos recomputes the page count, and returning
 * POSITION_NONE from getItemPosition makes notifyDataSetChanged rebuild every page.
 */
package com.brimelio.cuaderno;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.brimelio.cuaderno.fragments.TareasAlumnoFragment;
import com.brimelio.cuaderno.modelo.cursos.Tarea;

import java.lang.ref.WeakReference;

final class TareasPagerAdapter extends FragmentStatePagerAdapter {
    private int numeroColumnas;
    /**
     * Weak references by page index; an entry is added when a page is created and removed when it
     * is destroyed.
     */
    private SparseArray fragmentos = new SparseArray();
    private int paginas;

    public TareasPagerAdapter(FragmentManager fm, Tarea tarea, int numeroTareas, int total) {
        super(fm);
        actualizarDatos(tarea, numeroTareas, total);
    }

    final void actualizarDatos(Tarea tarea, int numeroTareas, int total) {
        numeroColumnas = total;

        if (tarea == null) {
            paginas = 0;
        } else {
            // división entera redondeando hacia arriba
            paginas = (numeroColumnas + 2) / numeroTareas;
            if (paginas * numeroTareas < numeroColumnas + 2)
                paginas++;
        }
    }

    public final TareasAlumnoFragment getUltimoFragment() {
        // With no pages the index is -1, which finds no entry and returns null.
        return getFragment(paginas - 1);
    }


    public final TareasAlumnoFragment getFragment(int index) {
        WeakReference referencia = (WeakReference) fragmentos.get(index);
        return referencia == null ? null : (TareasAlumnoFragment) referencia.get();
    }

    @Override
    public final Fragment getItem(int index) {
        TareasAlumnoFragment fragment = TareasAlumnoFragment.newInstance(index);
        fragmentos.put(index, new WeakReference<>(fragment));
        return fragment;
    }

    @Override
    public final int getCount() {
        return paginas;
    }

    @Override
    public final int getItemPosition(Object object) {
        // POSITION_NONE, so the pages are recreated when notifyDataSetChanged is called
        return POSITION_NONE;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);

        fragmentos.remove(position);
    }
}
