/*
 * Supplies the pages of the about screen to a pager. The page count and titles come from the
 * string resource ids in AboutActivity.tabTitles, resolved through the stored context, and each
 * requested page is a fresh fragment chosen by its position.
 */
package com.brimelio.cuaderno;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.brimelio.cuaderno.fragments.acerca.AcercaFragment;
import com.brimelio.cuaderno.fragments.acerca.AplicacionesFragment;
import com.brimelio.cuaderno.fragments.acerca.ContactoFragment;

/**
 * Adapter que genera las páginas de la actividad AboutActivity: acerca de, contacto y
 * aplicaciones
 */
final class AboutPagerAdapter extends FragmentPagerAdapter {
    final AboutActivity activity;
    private Context contexto;

    public AboutPagerAdapter(AboutActivity activity, Context contexto, FragmentManager fm) {
        super(fm);
        this.activity = activity;
        this.contexto = contexto;
    }

    @Override
    public final int getCount() {
        return AboutActivity.tabTitles.length;
    }

    @Override
    public final CharSequence getPageTitle(int position) {
        // The position must index into tabTitles, which getCount keeps true for positions the
        // pager asks for.
        return contexto.getString(AboutActivity.tabTitles[position]);
    }

    @Override
    public final Fragment getItem(int position) {
        // Positions 0 and 1 map to fixed fragments; every other position, 2 included, yields
        // AplicacionesFragment, so extra titles would all get that page.
        return position == 0 ? new AcercaFragment() : position == 1 ? new ContactoFragment() : new AplicacionesFragment();
    }
}
