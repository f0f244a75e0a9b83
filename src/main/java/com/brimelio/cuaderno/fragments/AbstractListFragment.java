package com.brimelio.cuaderno.fragments;

import android.os.Bundle;
import android.support.v4.app.ListFragment;

/**
 * Base of the menu lists: the subclass fills its list in loadItems() once the list view exists.
 */
public abstract class AbstractListFragment extends ListFragment {

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after super, so the list view already exists when the subclass fills it.
		loadItems();
	}

	abstract void loadItems();

}
