/*
 * A static helper called once per result-set row. Each call advances the cursor by one row and
 * maps the table's columns onto that row's columns, by label first and by position second. The
 * metadata is read again on every call.
 */
package com.drarorel.tika.asp.words.net.System.Data;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * Reads the rows of a JDBC result set into the value arrays of a DataTable's rows.
 */
final class RowReader {
	private RowReader() {
	}

	/**
	 * Moves the result set to its next row and returns that row's values, one per column of the
	 * table, in the table's column order; null when there is no next row. A column is matched to
	 * the result set column of the same name (case-insensitive, as JDBC labels are) and otherwise to
	 * the result set column at the same position; a table column with neither gets DBNull. SQL NULL
	 * gives null, which DataRow stores as "" for String columns.
	 */
	static Object[] readRow(ResultSet resultSet, DataTable table) throws SQLException {
		if (resultSet == null || !resultSet.next())
			return null;

		ResultSetMetaData metaData = resultSet.getMetaData();
		int sourceCount = metaData.getColumnCount();
		int count = table.getColumns().getCount();
		Object[] values = new Object[count];

		for (int i = 0; i < count; i++) {
			int source = findColumn(metaData, sourceCount, table.getColumns().get(i).getColumnName());
			// Fallback by position. With result columns (ID, NAME) and table columns (Key, Name),
			// Key finds no label and takes result column 1, while Name finds NAME at 2. A table
			// column past the result's column count gets 0.
			if (source == 0)
				source = i < sourceCount ? i + 1 : 0;

			// JDBC column indexes start at 1, so 0 can only mean "no source column".
			values[i] = source == 0 ? DBNull.Value : resultSet.getObject(source);
		}

		return values;
	}

	/** The 1-based index of the result set column with the name, or 0 when none has it. */
	private static int findColumn(ResultSetMetaData metaData, int sourceCount, String name) throws SQLException {
		if (name == null)
			return 0;

		for (int j = 1; j <= sourceCount; j++) {
			// When the result set repeats a label, the first column with it wins.
			if (name.equalsIgnoreCase(metaData.getColumnLabel(j)))
				return j;
		}

		return 0;
	}
}
