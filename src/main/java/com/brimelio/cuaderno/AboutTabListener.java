/*
 * Moves the about screen's pager to the position of the tab the user selects; unselect and
 * reselect do nothing. It covers the direction opposite to AboutPageListener, which moves tabs
 * when pages change.
 */
package com.brimelio.cuaderno;

import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;

final class AboutTabListener implements ActionBar.TabListener {
    final AboutActivity activity;

    AboutTabListener(AboutActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        activity.viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public final void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {

    }

    @Override
    public final void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {

    }
}
