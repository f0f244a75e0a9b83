/*
 * When the pager settles on a page, selects the action bar navigation item at the same position,
 * so the tabs follow swipes.
 */
package com.brimelio.cuaderno;

import android.support.v4.view.ViewPager;

final class AboutPageListener extends ViewPager.SimpleOnPageChangeListener {
    final AboutActivity activity;

    AboutPageListener(AboutActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPageSelected(int position) {
        activity.getSupportActionBar().setSelectedNavigationItem(position);
    }
}
