/*
 * Wraps a single colour int as an IColor that has no text.
 */
package com.brimelio.cuaderno.fragments;

import com.brimelio.cuaderno.modelo.IColor;

final class ColorItem implements IColor {
	int color;
	ColorItem(int color) {
		this.color = color;
	}
	
	@Override
	public final int getColor() {
		return color;
	}
	@Override
	public final String getTexto() {
		return null;
	}
}
