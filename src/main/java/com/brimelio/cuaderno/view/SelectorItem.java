package com.brimelio.cuaderno.view;

import android.content.Intent;
import android.graphics.drawable.Drawable;

/**
 * Elemento de selección utilizado para mostrar lo que se puede hacer con un
 * Intent.
 */
public final class SelectorItem {

	/**
	 * Fields are public and have no defaults; a null icon leaves the row without a drawable.
	 */
	public CharSequence text;
	public Drawable icon;
	public Intent intent;

}
