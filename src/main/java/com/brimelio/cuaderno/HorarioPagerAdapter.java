/*
 * Supplies a seven-page pager whose pages are HorarioDiaFragment instances built from their
 * position, all with the width fraction given to the constructor.
 */
package com.brimelio.cuaderno;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.brimelio.cuaderno.fragments.HorarioDiaFragment;

final class HorarioPagerAdapter extends FragmentPagerAdapter
{
	private float pageWidth;

	public HorarioPagerAdapter(FragmentManager fm, float pageWidth)
	{
		super(fm);
		this.pageWidth = pageWidth;
	}

	/**
	 * ViewPager reads this as a fraction of its own width, so 0.5 shows two pages side by side.
	 */
	public final float getPageWidth(int position)
	{
		return this.pageWidth;
	}

	@Override
	public final Fragment getItem(int position)
	{
		return HorarioDiaFragment.newInstance(position);
	}

	@Override
	public final int getCount() {
		return 7;
	}
}
