/*
 * Holds one table row as an array of values, one slot per column, and converts each incoming value
 * to its column's data type before storing it. Reads and writes go through an index check that
 * first resizes the array to the table's current column count. Each public setter stores the value
 * and then notifies the owning table of the change. Relation lookups find child and parent rows in
 * the owning data set by comparing column values with equals. Loading from a result set, deletion
 * and row insertion are handed off to SortKey and ResultBuilder.
 */
package gti.cn.tika.words.net.System.Data;

import tika.words.internal.CultureInfo;
import tika.words.internal.DateTimeValue;
import tika.words.internal.CharUtils;
import tika.words.internal.LogHelper;
import tika.words.internal.MessageFormatter;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 
 * @Description： System.Data.DataRow
 */
public class DataRow {

	/**
	 * The owning table supplies the column types used for conversion and receives a change
	 * notification after every public write.
	 */
	private final DataTable table;
	/**
	 * Starts with every slot set to DBNull.Value; its length can fall behind the column count and
	 * is brought back in line on the next read or write.
	 */
	private Object[] values;

	/**
	 * Starts as DETACHED; the shown code changes it only through setRowState.
	 */
	private int rowState = DataRowState.DETACHED;
	private int ordinal;
	private String formattedMessage;
	/**
	 * Kept apart from values and keyed by column name, so writing a column never changes its
	 * stored original.
	 */
	private Map<String, Object> originalValues = new HashMap<String, Object>();
	private Map<String, String> extendedProperties = new HashMap<String, String>();

	protected DataRow(DataTable table) {
		this.table = table;
		values = new Object[table.getColumns().getCount()];
		Arrays.fill(values, DBNull.Value);
	}

	/**
	 * SortKey.readRow returns null when nothing is left to read, which gives false; otherwise each
	 * column goes through set, so every value is converted and the table is notified once per
	 * column.
	 */
	public boolean readFrom(ResultSet resultSet) throws SQLException {
		Object[] values = null;
		if ((values = SortKey.readRow(resultSet, this.getTable())) != null) {
			int len = this.getTable().getColumns().getCount();
			for (int i = 0; i < len; i++) {
				set(i, values[i]);
			}
			return true;
		} else {
			return false;
		}
	}

	public Object get(int column) {
		return getValue(column);
	}

	public Object get(String name) {
		int index = this.table.getColumns().indexOf(name);
		return getValue(index);
	}

	public Object get(DataColumn column) {
		int index = this.table.getColumns().indexOf(column);
		return getValue(index);
	}

	public DataTable getTable() {
		return this.table;
	}

	/**
	 * Returns an empty array when the row is outside a data set or this table is not the
	 * relation's parent table (names compared ignoring case).
	 */
	public DataRow[] getChildRows(DataRelation relation) {
		if (table.getDataSet() == null) {
			return new DataRow[0];
		} else if (relation.getParentTable().getTableName().equalsIgnoreCase(this.table.getTableName()) == false) {
			return new DataRow[0];
		}

		String[] parentColumnNames = relation.getParentColumnNames();
		String[] childColumnNames = relation.getChildColumnNames();

		// Missing key column lists, or lists of different lengths, give an empty result instead of
		// an exception.
		if (parentColumnNames == null || childColumnNames == null || parentColumnNames.length != childColumnNames.length) {
			return new DataRow[0];
		}

		Object[] values = new Object[parentColumnNames.length];
		for (int i = 0; i < parentColumnNames.length; i++) {
			values[i] = this.get(parentColumnNames[i]);
		}

		// The child table is looked up by name among the data set's tables, not taken straight
		// from the relation object.
		DataTable childTable = table.getDataSet().getTables().get(relation.getChildTable().getTableName());

		boolean pass = false;
		ArrayList<DataRow> list = new ArrayList<DataRow>();
		for (int inx = 0; inx < childTable.getRows().getCount(); inx++) {
			DataRow dataRow = childTable.getRows().get(inx);
			for (int j = 0; j < childColumnNames.length; j++) {
				Object value1 = values[j];
				Object value2 = dataRow.get(childColumnNames[j]);
				// A null parent key value never matches, so a row whose key is null has no
				// children.
				if (value1 == null) {
					pass = false;
					break;
				}
				pass = value1.equals(value2);
				if (pass == false) {
					break;
				}
			}

			if (pass) {
				list.add(dataRow);
			}
		}

		return list.toArray(new DataRow[list.size()]);
	}

	/**
	 * Compares only the first parent/child column pair and returns the first parent row that
	 * matches; here a null child value matches a null parent value, and null is returned when
	 * nothing matches.
	 */
	public DataRow getParentRow(DataRelation relation) {
		if (table.getDataSet() == null) {
			return null;
		}

		String[] parentColumnNames = relation.getParentColumnNames();
		String[] childColumnNames = relation.getChildColumnNames();

		if (parentColumnNames.length == 0 || childColumnNames.length == 0) {
			return null;
		}

		Object value;
		String parentColumnName = parentColumnNames[0];
		value = this.get(childColumnNames[0]);
		for (DataRow dataRow : relation.getParentTable().getRows()) {
			Object value2 = dataRow.get(parentColumnName);
			if (value == null && value2 == null) {
				return dataRow;
			} else if (value != null && value.equals(value2)) {
				return dataRow;
			}
		}

		return null;
	}

	public DataRow[] getParentRows(DataRelation relation) {
		if (table.getDataSet() == null) {
			return new DataRow[0];
		}

		// Throws when the relation belongs to another data set or this row's table is not the
		// relation's child table, then hands the key matching to DataRelation.getRelatedRows.
		if (relation.getDataSet() != table.getDataSet()) {
			throw new IllegalStateException("Row not in the DataSet");
		}

		if (relation.getChildKey().getTable() != table) {
			throw new IllegalStateException(MessageFormatter.format("Table {0} is not the child table in the relation {1}", table.getTableName(), relation.getRelationName()));
		}

		return DataRelation.getRelatedRows(relation.getParentKey(), relation.getChildKey(), this);
	}

	/**
	 * The table is notified even when the index is out of range and nothing was stored.
	 */
	public void set(int column, Object value) {
		setValueInternal(column, value);
		table.onDataRowChanged(this);
	}

	public void set(String name, Object value) {
		int index = this.table.getColumns().indexOf(name);
		set(index, value);
	}

	public void set(DataColumn column, Object value) {
		set(column.getColumnName(), value);
	}

	/**
	 * @return the rowState
	 */
	public int getRowState() {
		return rowState;
	}

	/**
	 * @param rowState the rowState to set
	 */
	public void setRowState(int rowState) {
		this.rowState = rowState;
	}

	public void delete() {
		ResultBuilder.deleteRow(this.getTable(), this);
	}

	public void setOriginalValue(String columnName, Object data) {
		originalValues.put(columnName, data);
	}
	
	public Object getOriginalValue(String columnName) {
		if(columnName == null) {
			return null;
		}
		return originalValues.get(columnName);
	}

	/**
	 * Gives back a copy, so changes the caller makes to the array do not reach the row.
	 */
	public Object[] getItemArray() {
		Object[] copy = new Object[values.length];
		System.arraycopy(values, 0, copy, 0, values.length);
		return copy;
	}

	/**
	 * A null array is ignored and a length different from the value count throws; values are
	 * stored one by one and the table is notified a single time at the end.
	 */
	public void setItemArray(Object[] array) {
		if (array == null) {
			return;
		}
		if (array.length != values.length) {
			throw new IllegalArgumentException(new StringBuilder("The array must have the same size (").append(values.length)
					.append(") and ordering as the column collection.").toString());
		}
		for (int i = 0; i < array.length; i++) {
			setValueInternal(i, array[i]);
		}
		table.onDataRowChanged(this);
	}

	final int getOrdinal() {
		return ordinal;
	}

	final void setExtendedProperty(String key, String val) {
		extendedProperties.put(key, val);
	}

	final void setFormattedMessage(String format, String text) {
		this.formattedMessage = MessageFormatter.format(format, text);
	}

	final String getFormattedMessage() {
		return formattedMessage;
	}

	final void setOrdinal(int ordinal) {
		this.ordinal = ordinal;
	}

	/**
	 * Hands out the live array without copying, so writes through it skip conversion and change
	 * notification.
	 */
	final Object[] getValuesInternal() {
		return values;
	}

	/**
	 * Returns true as soon as an entry is null or is the DBNull marker.
	 */
	static boolean hasNullColumn(DataColumn[] columns) {
		int i = 0;
		DataColumn col = null;
		for (i = 0; i < columns.length; i++) {
			col = columns[i];
			if (col == null || col == DBNull.Value) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Out-of-range indexes, such as an unknown column name, give null instead of throwing.
	 */
	private Object getValue(int index) {
		if (!isValidIndex(index)) {
			return null;
		}
		return values[index];
	}

	/**
	 * Stores val after normalising it for the column's data type; an invalid index stores nothing.
	 */
	private void setValueInternal(int index, Object val) {
		if (!isValidIndex(index)) {
			return;
		}
		Class<?> type = this.getTable().getColumns().get(index).getDataType();
		if (val == null) {
			// Null becomes an empty string in String columns and stays null in all others; DBNull
			// values are stored unchanged.
			val = type == String.class ? "" : null;
		} else if (val instanceof DBNull) {
			val = val;
		} else if (val instanceof Clob) {
			// Clob and Blob contents are read out right away, so the row holds a String or byte
			// array and not the JDBC handle.
			val = clobToString((Clob) val);
		} else if (val instanceof Blob) {
			val = blobToBytes((Blob) val);
		} else {
			// A value that is already of the column type, or a subtype of it, is kept as is;
			// anything else goes through convertValue.
			if (type.isAssignableFrom(val.getClass())) {
				val = val;
			} else {
				val = convertValue(type, val);
			}
		}
		values[index] = val;
	}

	/**
	 * Parses the trimmed toString() text according to the target type; unknown types give back the
	 * original value.
	 */
	private static Object convertValue(Class<?> type, Object val) {
		if (val == null) {
			return null;
		}
		String text = val.toString().trim();
		// Blank text returns the original object unparsed, for example "  " into an Integer column
		// stays "  ".
		if (text.isEmpty()) {
			return val;
		}

		try {
			if (type == String.class) {
				return text;
			} else if (type == byte.class || type == Byte.class) {
				// Byte and short are parsed as int and narrowed, so "300" stored in a byte column
				// becomes 44.
				return (byte) Integer.parseInt(text);
			} else if (type == short.class || type == Short.class) {
				return (short) Integer.parseInt(text);
			} else if (type == int.class || type == Integer.class) {
				return (int) Long.parseLong(text);
			} else if (type == long.class || type == Long.class) {
				return Long.parseLong(text);
			} else if (type == float.class || type == Float.class) {
				return Float.parseFloat(text);
			} else if (type == double.class || type == Double.class) {
				return Double.parseDouble(text);
			} else if (type == boolean.class || type == Boolean.class) {
				return Boolean.parseBoolean(text);
			} else if (type == char.class || type == Character.class) {
				return text.charAt(0);
			} else if (type == Date.class || type == DateTimeValue.class) {
				// Dates are parsed with the current culture and converted to a java.util.Date.
				return DateTimeValue.parse(text, CultureInfo.current(), 128).toDate();
			} else if (type == BigDecimal.class) {
				return new java.math.BigDecimal(text);
			} else {
				return val;
			}
		} catch (Exception e) {
			// A failed parse is logged and the original unconverted value is stored instead.
			LogHelper.logWarningThrowable(e);
		}

		return val;
	}

	private boolean isValidIndex(int index) {
		// Resizing before the bounds check means a column added to the table becomes readable and
		// writable on this row at once.
		syncValuesWithColumns();
		if (values == null || index < 0 || index >= values.length) {
			return false;
		}
		return true;
	}

	/**
	 * A null key gives null; otherwise the key pulls its own values from this row.
	 */
	public Object[] getKeyValues(final DataKey childKey) {
		if (childKey == null) {
			return null;
		}

		return childKey.getKeyValues(this);
	}

	/**
	 * Shifts the values after index one place to the left without shrinking the array: [a,b,c,d]
	 * with index 1 becomes [a,c,d,d]. Nothing happens when the array length already equals the
	 * column count.
	 */
	public void remove(int index) {
		int count = table.getColumns().getCount();
		if (values.length == count) {
			return;
		}
		Object[] tmp = new Object[values.length - index];
		System.arraycopy(values, index, tmp, 0, values.length - index);
		System.arraycopy(tmp, 1, values, index, tmp.length - 1);
	}

	// resizes the values to the current column count, padding new slots with DBNull.Value
	private void syncValuesWithColumns() {
		if (table == null || table.getColumns() == null || values == null) {
			return;
		}
		int count = table.getColumns().getCount();
		if (values.length == count) {
			return;
		}
		// The old contents are copied first because values is replaced; going from 3 values to 5
		// columns keeps the 3 and sets slots 3 and 4 to DBNull.Value, and going down to 2 columns
		// drops the last value.
		Object[] tmp = new Object[values.length];
		System.arraycopy(values, 0, tmp, 0, values.length);
		values = new Object[count];
		int len = Math.min(tmp.length, values.length);
		System.arraycopy(tmp, 0, values, 0, len);
		for (int i = len; i < values.length; i++) {
			values[i] = DBNull.Value;
		}
	}

	/**
	 * A null or empty blob gives null, and a read failure is logged and also gives null.
	 */
	private static byte[] blobToBytes(Blob blob) {
		ByteArrayOutputStream output = null;
		InputStream input = null;

		byte[] data = null;
		try {
			if (blob == null || blob.length() == 0) {
				return data;
			}

			output = new ByteArrayOutputStream();
			input = blob.getBinaryStream();

			CharUtils.copy(input, output);
			data = output.toByteArray();
		} catch (Exception e) {
			LogHelper.logWarningThrowable(e);
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					LogHelper.logWarningThrowable(e);
				}
			}
		}

		return data;
	}

	/**
	 * Reads the character stream in 8192-char chunks; a null or empty clob gives an empty string,
	 * and on a failure whatever was read so far is returned.
	 */
	private static String clobToString(Clob clob) {
		StringBuilder resultBuffer = new StringBuilder();
		BufferedReader br = null;
		try {
			if (clob == null || clob.length() == 0) {
				return resultBuffer.toString();
			}
			br = new BufferedReader(clob.getCharacterStream());
			char[] cbuf = new char[8192];
			int readLen = 0;
			while ((readLen = br.read(cbuf, 0, cbuf.length)) > 0) {
				resultBuffer.append(cbuf, 0, readLen);
			}
		} catch (Exception e) {
			LogHelper.logWarningThrowable(e);
			if (br != null) {
				try {
					br.close();
				} catch (IOException e1) {
					LogHelper.logWarningThrowable(e1);
				}
			}
		}
		return resultBuffer.toString();
	}

	@Override
	public String toString() {
		StringBuilder buf = new StringBuilder(getTable().getTableName()).append(": ");
		for (Object i : values) {
			buf.append(i).append("; ");
		}
		return buf.toString();
	}

}
