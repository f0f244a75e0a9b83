/*
 * Keeps the lists in TareasActivity's pages aligned: on a page change, the new page's fragment
 * scrolls to the first visible item of the previous page, then the activity's posicion is updated.
 */
package com.brimelio.cuaderno;

import android.support.v4.view.ViewPager;

import com.brimelio.cuaderno.fragments.TareasAlumnoFragment;

final class TareasPageChangeListener implements ViewPager.OnPageChangeListener
{
	TareasPageChangeListener(TareasActivity activity) {
		this.activity = activity;
	}

	public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{
		// Intentionally empty implementation
	}

	public final void onPageSelected(int position)
	{
		if (activity.posicion != position)
		{
			TareasAlumnoFragment oldFragment = activity.adaptadorPaginas.getFragment(activity.posicion);
			// If the previous fragment is unavailable, the new page scrolls to the top.
			int firstVisible = (oldFragment == null) ? 0 : oldFragment.getFirstVisiblePosition();
			TareasAlumnoFragment newFragment = activity.adaptadorPaginas.getFragment(position);
			if (newFragment != null) newFragment.scrollToPosition(firstVisible);
			activity.posicion = position;
		}
	}

	public final void onPageScrollStateChanged(int state)
	{
		// Intentionally empty implementation
	}

	private final TareasActivity activity;
}
