package com.brimelio.cuaderno.export;

/**
 * Escritura de ficheros CSV
 */
public final class CsvWriter
{
	/**
	 * Popular fila con columnas de strings
	 */
	public static String joinCsvFields(
		String separator, boolean terminator, String... columns)
	{
		// Joins the columns with the separator and wraps each non-empty value in double quotes.
		// Null or empty values become empty fields, but the separators are kept.
		StringBuilder builder = new StringBuilder();

		// A null array gives an empty string with no terminator, even when terminator is true.
		if (columns != null)
		{
			for (int i = 0; i < columns.length; i++)
			{
				if (i > 0) builder.append(separator);
				if (columns[i] != null && columns[i].length() > 0)
				{
					builder.append('"');
					// Quotes inside a value are not escaped.
					builder.append(columns[i]);
					builder.append('"');
				}
			}
			// For example, ("a", "", "b") joined with ";" gives "a";;"b" followed by a newline.
			if (terminator) builder.append('\n');
		}

		return builder.toString();
	}

	/**
	 * Popular fila con columnas de strings
	 */
	public static String joinCsvFieldsLine(
		String separator, String... columns)
	{
		return joinCsvFields(separator, true, columns);
	}
}
