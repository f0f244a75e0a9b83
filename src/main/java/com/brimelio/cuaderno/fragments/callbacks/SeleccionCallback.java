package com.brimelio.cuaderno.fragments.callbacks;

import java.util.List;

/**
 * Host operations for selecting, moving and editing items. Some methods take ids, others
 * positions.
 */
public interface SeleccionCallback extends BaseCallback
{
	void selectItem(int position);

	void moveItem(int id, int steps);

	/**
	 * The varargs form forces at least one argument.
	 */
	void selectItems(int start, int... rest);
	
	void selectAll(int... ids);

	void unselectItem(int id);
	
	void swapItems(int id1, int id2);

	void unselectItems(int start, int... rest);

	void clearItem(int id);
	
	void copyItem(int id1, int id2);

	void dropItem(int id);

	List getSeleccion();
	
	/**
	 * Takes an item id plus the target position.
	 */
	void dropItemAt(int id, int position);

	void editItem(int position);

	void focusItem(int position);
	
	void clearSeleccion();

	void goToItem(int id);

	void refreshLista();

	void hideItem(int id);
}
