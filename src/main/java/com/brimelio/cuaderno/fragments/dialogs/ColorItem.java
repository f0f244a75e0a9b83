/*
 * Wraps a single int color as an IColor whose getTexto always returns null.
 */
package com.brimelio.cuaderno.fragments.dialogs;

import com.brimelio.cuaderno.modelo.IColor;

final class ColorItem implements IColor {

	int color;

	ColorItem(int color) {
		this.color = color;
	}

	@Override
	public final int getColor() {
		return this.color;
	}

	@Override
	public final String getTexto() {
		return null;
	}

}
