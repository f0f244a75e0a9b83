/*
 * Callback that receives the integer id of a selected item.
 */
package com.brimelio.cuaderno;

public interface IdSelectionListener
{
	void onIdSelected(int id);
}
