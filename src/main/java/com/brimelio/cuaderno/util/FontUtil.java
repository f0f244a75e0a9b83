package com.brimelio.cuaderno.util;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * Utilidades para definir fuentes personalizadas
 * 
 */
public final class FontUtil {
	/**
	 * Shared unsynchronised cache across all callers; UI-thread use is assumed.
	 */
	private static final Map cache = new HashMap();
	
	/**
	 * Aplica la fuente predeterminada al TextView especificado.
	 * 
	 * @param view TextView
	 */
	public static void applyDefaultFont(TextView view) {
		applyFont(view, "Fuente.ttf");
	}
	
	/**
	 * Aplica la fuente especificada al componente.
	 * 
	 * @param view TextView
	 * @param font Nombre de la fuente
	 */
	public static void applyFont(TextView view, String font) {
		if (view == null || view.getContext() == null) {
			return;
		} else {
			Typeface typeFace = loadTypeface(view.getContext(), font);
			if (typeFace != null) {
				view.setTypeface(typeFace);
			}
		}		
	}
	
	/**
	 * Carga la fuente indicada.
	 * 
	 * @param context Contexto
	 * @param fuente Nombre de la fuente
	 * @return Fuente o null si no se puede localizar
	 */
	private static Typeface loadTypeface(Context context, String fuente) {
		// Fonts that fail to load are not cached, so every later call tries to load them again.
		if (!cache.containsKey(fuente)) {
			try {
				Typeface typeFace = Typeface.createFromAsset(context.getAssets(), fuente);
				cache.put(fuente, typeFace);
			} catch (Exception e) {
				Log.w("FontLoader", "Error loading font " + fuente + " from assets. Error: " + e.getMessage());
			}
		}
		// Returns null when the load failed, and applyFont then leaves the view's typeface
		// unchanged.
		return (Typeface) cache.get(fuente);
	}
}
