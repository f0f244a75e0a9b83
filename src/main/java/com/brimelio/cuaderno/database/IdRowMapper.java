package com.brimelio.cuaderno.database;

import com.j256.ormlite.dao.RawRowMapper;
import com.brimelio.cuaderno.util.TextFormats;

/**
 * Maps the first column of a raw result row to its {@code Integer} id. Used by
 * {@link CascadeDeleter} to collect student ids for bulk deletion.
 */
public final class IdRowMapper implements RawRowMapper<Integer> {
	@Override
	public Integer mapRow(String[] columnNames, String[] resultColumns) {
		// Non-numeric or missing values map to 0; only the first column is read.
		return TextFormats.parseIntOrZero(resultColumns[0]);
	}
}
