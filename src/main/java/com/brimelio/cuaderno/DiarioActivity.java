/*
 * Shows a diary list in one of two modes, chosen by the intent extra "tipoDiario". Value 1 shows a
 * class diary bound to the current subject, with a summary header. Any other value shows a general
 * diary with the header hidden. reloadData rebinds the header, and in class mode it refreshes or
 * replaces the list fragment.
 */
package com.brimelio.cuaderno;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.brimelio.cuaderno.fragments.DiarioListaFragment;
import com.brimelio.cuaderno.fragments.callbacks.BaseCallback;
import com.brimelio.cuaderno.lite.R;
import com.brimelio.cuaderno.util.TextFormats;

import java.util.List;

public class DiarioActivity extends BaseActivity implements BaseCallback {
    /**
     * -1 means the extra has not been read yet. getSeccion reads it itself in that case, so it
     * does not depend on onCreate having set it.
     */
    private int tipoDiario = -1;
    private View titleLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing intent or extra gives 0, the general mode.
        tipoDiario = getIntent() == null ? 0 :
                getIntent().getIntExtra("tipoDiario", 0);
        titleLayout = findViewById(R.id.asignatura_titulo_layout);
        if (titleLayout != null) {
            if (tipoDiario == 1) {
                TextFormats.bindCourseSummary(getCurrentAsignatura(), titleLayout);
            } else {
                titleLayout.setVisibility(View.GONE);
            }
        }
        FragmentManager fm = getSupportFragmentManager();
        // Only on first creation; after recreation the fragment manager restores the list.
        if (savedInstanceState == null) {
            fm.beginTransaction()
                    .replace(R.id.fragment, DiarioListaFragment.newInstance(tipoDiario == 1))
                    .commit();
        }
    }

    @Override
    final int getContentLayout() {
        return R.layout.activity_diario;
    }

    @Override
    final MenuOption getSeccion() {
        if (tipoDiario == -1) {
            tipoDiario = getIntent() == null ? 0 :
                    getIntent().getIntExtra("tipoDiario", 0);
        }
        return tipoDiario == 1 ? MenuOption.DIARIO_AULA : MenuOption.DIARIO_GENERAL;
    }

    @Override
    final void popDetail() {
    }

    @Override
    final void reloadData() {
        if (titleLayout != null) {
            if (tipoDiario == 1) {
                TextFormats.bindCourseSummary(getCurrentAsignatura(), titleLayout);
            } else {
                titleLayout.setVisibility(View.GONE);
            }
        }
        // Only the class diary depends on the current subject. An existing list is refreshed, and
        // anything else in the container is replaced with a new class-mode list.
        if (tipoDiario == 1) {
            FragmentManager fm = getSupportFragmentManager();
            Fragment f = fm.findFragmentById(R.id.fragment);
            if (f instanceof DiarioListaFragment) {
                ((DiarioListaFragment)f).refresh();
            } else {
                FragmentTransaction transaction = fm.beginTransaction();
                transaction.replace(R.id.fragment,
                        DiarioListaFragment.newInstance(true));
                transaction.commit();
            }
        }
    }

    @Override
    public final List getListado() {
        return null;
    }

    @Override
    public final boolean isActivo() {
        return false;
    }
}
