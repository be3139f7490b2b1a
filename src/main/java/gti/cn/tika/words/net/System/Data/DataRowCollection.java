/*
 * Keeps a table's rows in insertion order and hands adding, inserting, removing and key lookups to
 * ResultBuilder, passing along the owning table and the live list. The varargs add builds a new
 * row through DataRow.set, so values are converted to column types before the row is added.
 */
package gti.cn.tika.words.net.System.Data;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 
 * @Description： System.Data.DataRowCollection
 */
public class DataRowCollection implements Iterable<DataRow> {

	private final ArrayList<DataRow> rows = new ArrayList<DataRow>();
	private final DataTable table;

	DataRowCollection(DataTable table) {
		this.table = table;
	}

	public void add(DataRow row) throws ConstraintException, InvalidConstraintException {
		ResultBuilder.addRow(this.table, this.rows, row);
	}

	public void add(Object... values) throws ConstraintException, InvalidConstraintException {
		// A value count different from the column count throws before any row is built.
		if (values.length != this.table.getColumnsCount()) {
			throw new IndexOutOfBoundsException(new StringBuilder("Table '").append(this.table.getTableName()).append("': ")
					.append("values length (").append(values.length).append(") should be equal to the DataTable columns count(")
					.append(this.table.getColumnsCount()).append(")!").toString());
		}

		int i = 0;
		DataRow row = new DataRow(this.table);
		for (Object val : values) {
			// Values are assigned by position, so their order must follow the table's column
			// order.
			row.set(i++, val);
		}
		this.add(row);
	}

	public DataRow get(int index) {
		return this.rows.get(index);
	}

	public int getCount() {
		return this.rows.size();
	}

	@Override
	public Iterator<DataRow> iterator() {
		return this.rows.iterator();
	}

	public void clear() {
		this.rows.clear();
	}

	public void insertAt(DataRow row, int idx) throws ConstraintException, InvalidConstraintException {
		ResultBuilder.insertRow(this.table, this.rows, row, idx);
	}

	public void removeAt(int idx) {
		ResultBuilder.removeRow(this.table, this.rows, idx);
	}

	/**
	 * Wraps a single value as a one-column key.
	 */
	public DataRow find(String primaryKeyValue) {
		return find(new Object[] { primaryKeyValue });
	}

	public DataRow find(Object[] keys) {
		// The number of key values must equal the number of primary key columns.
		if (table.getPrimaryKey() == null || table.getPrimaryKey().length != keys.length) {
			throw new IllegalArgumentException(new StringBuilder("Expecting ").append(table.getPrimaryKey().length).append(" value(s) for the key ")
					.append("being indexed, but received ").append(keys.length).append(" value(s).").toString());
		}

		return ResultBuilder.findRow(table, keys);
	}

	public DataRow get(Object[] values) {
		// A null or empty value array gives null without a lookup.
		if (values == null || values.length == 0) {
			return null;
		}

		return ResultBuilder.getRow(table, values);
	}

}
