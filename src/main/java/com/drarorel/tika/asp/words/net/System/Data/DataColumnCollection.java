/*
 * Holds a table's columns in insertion order alongside a case-insensitive name map, and keeps the
 * list, the map, each column's ordinal and the table's rows in step. Adding a column assigns it
 * the table and the next ordinal, then notifies the table. Removing a column renumbers the later
 * ordinals, drops the matching cell from every row and notifies the table. Lookups by name go
 * through the map, then scan the list by reference to find the position.
 */
package com.drarorel.tika.asp.words.net.System.Data;

import com.drarorel.tika.asp.words.internal.MessageFormatter;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DataColumnCollection implements Iterable<DataColumn> {
	DataColumnCollection(DataTable table) {
		this.table = table;
	}

	public void add(DataColumn column) {
		// Rejects null or empty names, and names that collide with an existing column after
		// normalization, before any state changes.
		if (MessageFormatter.isNullOrEmpty(column.getColumnName())) {
			throw new IllegalArgumentException("Column name cannot be null or empty");
		}
		String colName = normalizeName(column.getColumnName());
		if (columnsByName.containsKey(colName)) {
			throw new IllegalArgumentException("Column with the same name already exists");
		}
		column.setTable(table);
		// The ordinal equals the list position the column is about to take.
		column.setOrdinal(columns.size());
		columns.add(column);
		columnsByName.put(colName, column);
		table.onDataColumnInserted(column);
	}

	public void add(String columnName) {
		add(columnName, String.class);
	}

	public DataColumn add(String name, Class dataType) {
		DataColumn column = new DataColumn(name, dataType, table);
		add(column);
		return column;
	}

	public int indexOf(String columnName) {

		if (MessageFormatter.isNullOrEmpty(columnName)) {
			return -1;
		}
		String colName = normalizeName(columnName);
		// The map gives the column, but its position still needs a reference scan of the list, so
		// each lookup by name costs linear time.
		DataColumn dc = columnsByName.get(colName);
		if (dc != null) {
			int columnCount = columns.size();
			for (int i = 0; i < columnCount; i++) {
				if (columns.get(i) == dc) {
					return i;
				}
			}
		}
		return -1;
	}

	public int indexOf(DataColumn column) {
		if (column == null) {
			return -1;
		}
		return indexOf(column.getColumnName());
	}

	public DataColumn get(int index) {
		return columns.get(index);
	}

	public DataColumn get(String name) {

		int index = indexOf(name);
		if (index >= 0) {
			return get(index);
		}

		return null;
	}
	
	public boolean contains(String name) {
		if (indexOf(name) >= 0) {
			return true;
		}
		return false;
	}
	
	public void remove(String columnName) {
		int index = indexOf(columnName);
		if (index >= 0) {
			DataColumn column = columns.remove(index);
			columnsByName.remove(normalizeName(column.getColumnName()));			
			// Columns after the removed one shift left by one, so their ordinals are rewritten.
			// Each row drops its value at the same index so that it stays aligned with the column
			// list.
			for (int i = index; i < columns.size(); i++) {
				columns.get(i).setOrdinal(i);
			}
			for (DataRow row : table.getRows()) {
				row.remove(index);
			}
			table.onDataColumnDeleted(column);
		}
	}
	
	public void remove(DataColumn column) {
		remove(column.getColumnName());
	}

	public int getCount() {
		return columns.size();
	}

	@Override
	public Iterator<DataColumn> iterator() {
		return columns.iterator();
	}

	public void clear() {
		columnsByName.clear();
		columns.clear();
	}
	
	final DataColumn[] toArray2() {
		List<DataColumn> lst = new ArrayList<DataColumn>(columns);
		return lst.toArray(new DataColumn[lst.size()]);		
	}
	final void renameColumn(String newName, DataColumn column) {
		if (contains(newName)) {
			throw new IllegalArgumentException("Column with the same name already exists");
		}

		int columnCount = columns.size();
		// The map changes only if the column belongs to this collection. The old key comes from
		// the name the column still holds.
		for (int i = 0; i < columnCount; i++) {
			DataColumn c = columns.get(i);
			if (c == column) {
				String newColumnName = normalizeName(newName);
				String oldColumnName = normalizeName(column.getColumnName());
				columnsByName.remove(oldColumnName);
				columnsByName.put(newColumnName, column);
				break;
			}
		}
	}

	private static String normalizeName(String columnName) {
		// Lower-cases the name and then applies NFD decomposition, so Name and NAME share one key.
		return Normalizer
	            .normalize(columnName.toLowerCase(), Normalizer.Form.NFD);
	}

	private final ArrayList<DataColumn> columns = new ArrayList<DataColumn>();
	private final Map<String, DataColumn> columnsByName = new HashMap<String, DataColumn>(); // names are not case sensitive		
	private DataTable table;
}
