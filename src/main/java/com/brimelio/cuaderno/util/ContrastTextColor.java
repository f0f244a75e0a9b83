package com.brimelio.cuaderno.util;

import android.content.Context;
import android.graphics.Color;
import android.util.SparseBooleanArray;

import com.brimelio.cuaderno.lite.R;

/**
 * Clase que selecciona la mejor combinación de color para el texto en función al color de fondo
 * 
 */
public final class ContrastTextColor {
	private int lightTextColor, darkTextColor;
	private SparseBooleanArray luminanceCache;
	
	/**
	 * Constructor.
	 * 
	 * @param context
	 *            Contexto con el que obtener los colores por defecto
	 */
	public ContrastTextColor(Context context) {
		this.lightTextColor = context.getResources().getColor(R.color.texto_claro);
		this.darkTextColor = context.getResources().getColor(R.color.texto_oscuro);
		this.luminanceCache = new SparseBooleanArray();
	}

	/**
	 * Devuelve el color óptimo para el texto en función al color de fondo.
	 * 
	 * @param colorFondo
	 *            Color de fondo
	 * @return Color a aplicar al texto
	 */
	public final int getTextColorFor(int colorFondo) {
		boolean light;
		// Results are cached per exact colour value; the cache grows with each distinct
		// background.
		int idx = this.luminanceCache.indexOfKey(colorFondo);
		if (idx < 0) {
			int red = Color.red(colorFondo);
			int green = Color.green(colorFondo);
			int blue = Color.blue(colorFondo);
			// Weighted RGB brightness on a 0–255 scale. White gives about 255 and black 0.
			double lum = Math.sqrt(green * green * 0.691 + red * red * 0.241 + blue * blue * 0.068);
			// Backgrounds darker than 130 get the light text colour. Mid-grey (128,128,128) gives
			// about 128, so it gets light text.
			light = lum < 130;
			this.luminanceCache.put(colorFondo, light);
		} else {
			light = this.luminanceCache.valueAt(idx);
		}
		return light ? this.lightTextColor : this.darkTextColor; 
	}
}
