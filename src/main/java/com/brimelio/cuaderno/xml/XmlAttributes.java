package com.brimelio.cuaderno.xml;

import com.brimelio.cuaderno.modelo.cursos.Horario;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.xml.sax.Attributes;

/**
 * Lectura y escritura de los valores de los atributos XML de definición y datos. Las fechas se
 * escriben "yyyy-MM-dd HH:mm:ss", los días como Horario.DIAS y los tipos de anotación como TIPOS.
 */
public final class XmlAttributes {

	/**
	 * A day-only value is exactly as long as FORMATO_DIA, and getDate relies on that to pick the
	 * format.
	 */
	private static final String FORMATO_FECHA = "yyyy-MM-dd HH:mm:ss";
	private static final String FORMATO_DIA = "yyyy-MM-dd";
	/** Tipos de anotación de alumno: 0 anotación, 1 tutoría, 2 otra. */
	private static final String[] TIPOS = { "anotacion", "tutoria", "otra" };

	private XmlAttributes() {
	}

	/** Nombre del elemento: el local si lo hay, si no el cualificado. */
	public static String valueOrDefault(String value, String defaultValue) {
		// An empty string counts as missing: ("", "x") gives "x".
		return value != null && value.length() > 0 ? value : defaultValue;
	}

	/** Entero del atributo; 0 si falta o no es válido. */
	public static int getInt(Attributes attributes, String name) {
		// A missing attribute throws NullPointerException and text like "abc" throws
		// NumberFormatException; both end as 0, indistinguishable from a real zero. " 7 " gives 7.
		try {
			return Integer.parseInt(attributes.getValue(name).trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	public static double getDouble(Attributes attributes, String name) {
		return getDoubleOrDefault(attributes, name, 0.0);
	}

	/** Decimal del atributo (formato Double.toString); el valor por defecto si falta o no es válido. */
	public static double getDoubleOrDefault(Attributes attributes, String name, double defaultValue) {
		try {
			// Double.parseDouble also accepts forms such as "1e3", "NaN" and "Infinity".
			return Double.parseDouble(attributes.getValue(name).trim());
		} catch (RuntimeException e) {
			return defaultValue;
		}
	}

	public static boolean getBoolean(Attributes attributes, String name) {
		return getBooleanOrDefault(attributes, name, false);
	}

	public static boolean getBooleanOrDefault(Attributes attributes, String name, boolean defaultValue) {
		String value = attributes.getValue(name);
		// Any present value other than "true", in any case, gives false even when the default is
		// true: "yes" yields false.
		return value == null ? defaultValue : Boolean.parseBoolean(value.trim());
	}

	/** Fecha del atributo, con o sin hora; null si falta o no es válida. */
	public static Date getDate(Attributes attributes, String name) {
		String value = attributes.getValue(name);
		if (value == null) {
			return null;
		}
		value = value.trim();
		// Up to 10 characters parse as a day at midnight; longer values need the full time,
		// otherwise the result is null.
		String formato = value.length() > FORMATO_DIA.length() ? FORMATO_FECHA : FORMATO_DIA;
		// Locale.US keeps ASCII digits whatever the device locale; the default time zone applies
		// both here and in formatDate.
		SimpleDateFormat sdf = new SimpleDateFormat(formato, Locale.US);
		// Strict parsing rejects out-of-range fields, such as month 13, instead of rolling them
		// over.
		sdf.setLenient(false);
		try {
			return sdf.parse(value);
		} catch (ParseException e) {
			return null;
		}
	}

	/** Texto de la fecha; una fecha nula da la cadena vacía (que se vuelve a leer como null). */
	public static String formatDate(Date date) {
		return date == null ? "" : new SimpleDateFormat(FORMATO_FECHA, Locale.US).format(date);
	}

	public static String dayToString(int dia) {
		// Out-of-range days are written as their number, which getDayOfWeek then reads back as 0.
		return dia >= 0 && dia < Horario.DIAS.length ? Horario.DIAS[dia] : Integer.toString(dia);
	}

	/** Día de la semana (0 = lunes) por su nombre o su número; 0 si no se reconoce. */
	public static int getDayOfWeek(Attributes attributes, String name) {
		return indexOf(Horario.DIAS, attributes, name);
	}

	public static String tipoToString(int tipo) {
		// An unknown type is written as TIPOS[0], so it is read back as 0; the order of TIPOS is
		// the stored meaning.
		return tipo >= 0 && tipo < TIPOS.length ? TIPOS[tipo] : TIPOS[0];
	}

	/** Tipo de anotación (0..2) por su nombre o su número; 0 si falta o no se reconoce. */
	public static int getTipo(Attributes attributes, String name) {
		return indexOf(TIPOS, attributes, name);
	}

	/**
	 * Names match case-insensitively first, then any number in range is accepted: "TUTORIA" and
	 * "1" both give 1, and "7" gives 0.
	 */
	private static int indexOf(String[] values, Attributes attributes, String name) {
		String value = attributes.getValue(name);
		if (value != null) {
			for (int i = 0; i < values.length; i++) {
				if (values[i].equalsIgnoreCase(value.trim())) {
					return i;
				}
			}
		}
		int n = getInt(attributes, name);
		return n >= 0 && n < values.length ? n : 0;
	}
}
