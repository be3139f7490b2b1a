/*
 * Keeps a DataSet's tables in insertion order under their names, with a case-insensitive fallback
 * for lookups by name. add registers each table under its exact name and its lowercased name, then
 * binds the table to the owning DataSet and copies that set's EnforceConstraints flag.
 */
package com.drarorel.tika.asp.words.net.System.Data;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class DataTableCollection implements Iterable<DataTable> {
	@Override
	public Iterator<DataTable> iterator() {
		return tables.values().iterator();
	}

	public DataTable get(String tableName) {
		DataTable table = tables.get(tableName);
		// An exact match wins; otherwise "ORDERS" falls back through the key "orders" to the name
		// most recently added with that spelling.
		if (table == null && tableName != null)
			return tables.get(lowerCaseNames.get(tableName.toLowerCase()));
		return table;
	}

	public void add(DataTable table) {
		// A second table with the same name replaces the first but keeps the first one's position
		// in iteration and index order.
		tables.put(table.getTableName(), table);
		lowerCaseNames.put(table.getTableName().toLowerCase(), table.getTableName());
		table.setDataSet(dataSet);
		table.setEnforceConstraints(dataSet.getEnforceConstraints());
	}

	public DataTable add(String tableName) {
		DataTable table = new DataTable(tableName);
		add(table);
		return table;
	}

	public DataTable get(int index) {
		Iterator<Map.Entry<String, DataTable>> it = tables.entrySet().iterator();
		while (index >= 0 && it.hasNext()) {
			Map.Entry<String, DataTable> entry = it.next();
			if (index == 0)
				return entry.getValue();
			index--;
		}
		throw new IndexOutOfBoundsException("There is no table at index " + index);
	}

	public int getCount() {
		return tables.size();
	}

	public boolean contains(String name) {
		if (get(name) != null)
			return true;
		else
			return false;
	}

	/**
	 * add reads this DataSet's EnforceConstraints flag, so the owner must not be null.
	 */
	DataTableCollection(DataSet dataSet) {
		this.dataSet = dataSet;
	}

	private DataSet dataSet = null;
	private HashMap<String, DataTable> tables = new LinkedHashMap<String, DataTable>();
	private HashMap<String, String> lowerCaseNames = new HashMap<String, String>();
}
