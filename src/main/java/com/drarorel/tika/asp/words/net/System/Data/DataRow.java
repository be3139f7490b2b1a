/*
 * Keeps one row's values in an array whose length follows the owning table's column count,
 * initially filled with DBNull.Value. Writes go through storeValue, which coerces each value to
 * the column's data type: null becomes "" for String columns, Clob and Blob are read fully, and
 * other values are parsed from trimmed text. Each public set then calls table.onDataRowChanged.
 * Every read and write first passes isValidIndex, which resizes the array when columns were added
 * or removed since the row was built. getChildRows, getParentRow and getParentRows navigate a
 * DataRelation by comparing column values across tables of the same DataSet.
 */
package com.drarorel.tika.asp.words.net.System.Data;

import com.drarorel.tika.asp.words.internal.DateValue;
import com.drarorel.tika.asp.words.net.System.Globalization.CultureInfo;
import com.drarorel.tika.asp.words.internal.Log;
import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.StreamUtil;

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
 * <code>System.Data.DataRow</code>
 * 该类表示 {@link DataTable} 中的行。可以通过 {@link DataTable#getRows()} 检索表中所有的行。
 * 可以通过 {@link #setItemArray(Object[] array)} 方法批量更新行，
 * {@link #set(int columnIndex, Object value)} 可以设置单个字段值。
 */
public class DataRow {
	/**
	 * 创建属于指定表的新行，所有列的值初始化为 <code>DBNull.Value</code>。
	 */
	protected DataRow(DataTable table) {
		// The table is fixed for the row's lifetime; the array length taken here is only the
		// starting size, since later column changes are absorbed by syncColumnCount.
		this.table = table;

		// create array to hold data row values. (column count)
		this.itemValues = new Object[this.table.getColumns().getCount()];
		// DBNull.Value marks a value that was never set, which is distinct from the "" or null
		// that storeValue produces for an explicit null.
		Arrays.fill(this.itemValues, DBNull.Value);
	}

	/**
	 * 从 JDBC <code>ResultSet</code> 对象中填充当前行数据。
	 * 由于并没有创建新的 {@link DataTable}，所以请确保事先创建了所需的 {@link DataTable}
	 * 
	 * @param resultSet
	 *            JDBC 结果集
	 * @return 如果此操作成功，则为 <code>true</code>
	 * @throws SQLException
	 */
	public boolean readFrom(ResultSet resultSet) throws SQLException {
		// A null result makes this method return false and leaves the row's values unchanged.
		Object[] data = RowReader.readRow(resultSet, getTable());
		if (data == null)
			return false;

		// The loop runs to the table's column count, so data needs at least that many elements;
		// going through set converts each value and notifies the table once per column.
		int length = getTable().getColumns().getCount();
		for (int i = 0; i < length; i++)
			set(i, data[i]);

		return true;
	}

	/**
	 * 获取指定索引处列的数据
	 * 
	 * @param index
	 *            从零开始的列索引
	 * @return 指定列，如果指定的列不存在返回 <code>null</code>。
	 */
	public Object get(int index) {
		return getValue(index);
	}

	/**
	 * 获取指定列的数据。
	 * 
	 * @param columnName
	 *            要返回的列的名称
	 * @return 指定列；
	 * 	如果指定的列不存在返回 <code>null</code>。
	 */
	public Object get(String columnName) {
		// getValue returns null for any index outside 0..count-1, which is how a column that
		// cannot be resolved yields null.
		return getValue(table.getColumns().indexOf(columnName));
	}

	/**
	 * 获取指定列的数据。
	 * 
	 * @param column
	 *            要返回的 <code>DataColumn</code> 对象
	 * @return 指定列；
	 * 	如果指定的列不存在返回 <code>null</code>
	 */
	public Object get(DataColumn column) {
		return getValue(table.getColumns().indexOf(column));
	}

	/**
	 * 获取此行所属的表。
	 * 
	 * @return 此行所属的 <code>DataTable</code>。
	 */
	public DataTable getTable() {
		return table;
	}

	/**
	 * 获取当前行的子行。
	 * 
	 * @param relation
	 *            要使用的 <code>DataRelation</code>
	 * 
	 * @return 此 <code>DataRow</code> 对象的子行数组；如果没有子行，则为空数组。
	 */
	public DataRow[] getChildRows(DataRelation relation) {
		if (table.getDataSet() == null) {
			return new DataRow[0];
		}

		// This local variable shadows the field; the relation's parent table must have this row's
		// table name, compared case-insensitively, or no child rows are returned.
		DataTable table = relation.getParentTable();

		if (!table.getTableName().equalsIgnoreCase(this.table.getTableName()))
			return new DataRow[0];// 如果表名不等，则说明非本表子表关系没有相关性

		String[] parentColumnNames = relation.getParentColumnNames();//获取父键字段名
		String[] childColumnNames = relation.getChildColumnNames();//获取子键字段名

		// Parent and child column names pair up by position, so both arrays must exist and have
		// the same length.
		if (parentColumnNames == null || childColumnNames == null || parentColumnNames.length != childColumnNames.length)
			return new DataRow[0];

		// 构造源数据作为条件
		Object[] primaryKey = new Object[parentColumnNames.length];
		// Collects this row's values in the parent columns; an unresolved name gives null, which
		// then matches no child row.
		for (int i = 0; i < parentColumnNames.length; i++) {
			primaryKey[i] = get(parentColumnNames[i]);
		}

		// 检索子表
		DataTable target = this.table.getDataSet().getTables().get(relation.getChildTable().getTableName());
		
		// 逐行匹配所有关联列
		ArrayList<DataRow> rows = new ArrayList<DataRow>();
		// The child table is looked up by name in this row's DataSet, and each of its rows is
		// tested.
		for (int i = 0; i < target.getRows().getCount(); i++) {
			DataRow tmp;
			Object key;
			Object targetKey;

			tmp = target.getRows().get(i);
			boolean matched = false;
			for (int j = 0; j < childColumnNames.length; j++) {
				key = primaryKey[j];
				targetKey = tmp.get(childColumnNames[j]);
				// A null parent value never matches, even against a null child value. Every column
				// must be equal: with parent values {1,"A"} and child values {1,"B"}, the second
				// column resets matched to false. With zero columns, matched stays false and
				// nothing is returned.
				if (key == null || !key.equals(targetKey)) {
					matched = false;
					break;
				} else {
					matched = true;
				}
			}

			// 如果匹配成功，则添加到集合中
			if (matched) {
				rows.add(tmp);
			}
		}

		// Returns a new array in child-table order, which is empty when nothing matched.
		return rows.toArray(new DataRow[rows.size()]);
	}

	/**
	 * 获取此行的父行。
	 * 
	 * @param relation
	 *            要使用的 <code>DataRelation</code>
	 * @return 该 <code>DataRow</code> 及其指定的 <code>DataRelation</code> 的父行；
	 * 	如果没有父行，则为 <code>null</code>
	 */
	public DataRow getParentRow(DataRelation relation) {
		if (table.getDataSet() == null) {
			return null;
		}

		String[] parentColumnNames = relation.getParentColumnNames();//获取父键字段名
		String[] childColumnNames = relation.getChildColumnNames();//获取子键字段名

		// Only the first parent and child column pair is compared below, and any further key
		// columns are ignored.
		if (parentColumnNames.length == 0 || childColumnNames.length == 0) {
			return null;
		}

		// 获取关联字段
		String parentKey = parentColumnNames[0];
		Object childColumnValue = get(childColumnNames[0]);

		// 检索并返回
		for (DataRow row : relation.getParentTable().getRows()) {
			Object parentValue = row.get(parentKey);

			// Unlike getChildRows, a null child value matches a null parent value here. Rows are
			// scanned in order, and the first match is returned.
			if (childColumnValue == null && parentValue == null) {
				return row;
			}

			if (childColumnValue != null && childColumnValue.equals(parentValue)) {
				return row;
			}
		}

		return null;
	}

	/**
	 * 获取此行的父行。
	 * 
	 * @param relation
	 *            要使用的 <code>DataRelation</code>
	 * @return 该 <code>DataRow</code> 的父行集合（可以有多个）；
	 * 	如果没有父行，则为空数组
	 */
	public DataRow[] getParentRows(DataRelation relation) {
		if (table.getDataSet() == null) {
			return new DataRow[0];
		}

		// The DataSets are compared by reference, so the relation must belong to the same DataSet
		// instance as this row's table.
		if (relation.getDataSet() != table.getDataSet()) {
			throw new IllegalStateException("Row not in the DataSet");
		}

		// This row's table must be the exact child table instance of the relation; otherwise an
		// exception names the table and the relation.
		if (relation.getChildKey().getTable() != table) {
			throw new IllegalStateException(
				MessageFormatter.format(
					"Table {0} is not the child table in the relation {1}",
					table.getTableName(),
					relation.getRelationName()
				)
			);
		}

		DataKey parentKey = relation.getParentKey();
		DataKey childKey = relation.getChildKey();

		return DataRelation.getRelatedRows(parentKey, childKey, this);
	}

	/**
	 * 使用指定的索引和值更新此行指定列的数据。
	 * 
	 * @param columnIndex
	 *            要更新的列的零起始索引
	 * @param value
	 *            列的新值
	 */
	public void set(int columnIndex, Object value) {
		// 存储新的值
		storeValue(columnIndex, value);
		// The table is notified even when storeValue ignored an out-of-range index.
		table.onDataRowChanged(this);
	}

	/**
	 * 使用指定的名称和值更新此行指定列的数据。
	 * 
	 * @param columnName
	 *            要修改的 <code>DataColumn</code> 的名称
	 * @param value
	 *            列的新值
	 */
	public void set(String columnName, Object value) {
		set(table.getColumns().indexOf(columnName), value);
	}

	/**
	 * 使用指定的引用和值更新此行指定列的数据。
	 * 
	 * @param column
	 *            要修改的 <code>DataColumn</code> 对象
	 * @param value
	 *            列的新值
	 */
	public void set(DataColumn column, Object value) {
		set(column.getColumnName(), value);
	}

	/**
	 * 获取行的当前状态
	 * 
	 * @return 行状态；可以是 <code>DataRowState</code> 
	 * 值之一：<code>Detached</code>、<code>Unchanged</code>、
	 * <code>Added</code>、<code>Deleted</code> 或 <code>Modified</code>。
	 */
	public int getRowState() {
		// The state is a plain int that starts as DataRowState.DETACHED; setRowState stores any
		// value without checking it.
		return this.rowState;
	}

	/**
	 * 设置行的当前状态
	 * 
	 * @param rowState
	 *            行状态；可以是 <code>DataRowState</code> 
	 * 	值之一：<code>Detached</code>、<code>Unchanged</code>、
	 * 	<code>Added</code>、<code>Deleted</code> 或 <code>Modified</code>。
	 */
	public void setRowState(int rowState) {
		this.rowState = rowState;
	}

	/**
	 * 从表中删除行
	 */
	public void delete() {
		ResultBuilder.deleteRow(getTable(), this);
	}

	/**
	 * 设置存储在字段中的原始版本数据。
	 * 
	 * @param columnName
	 *            要存储到的字段名称。
	 * @param data
	 *            要存储到的字段数据。
	 */
	public void setOriginalValue(String columnName, Object data) {
		// originalValues is keyed by column name and is separate from itemValues; set does not
		// update it.
		originalValues.put(columnName, data);
	}

	/**
	 * 获取存储在字段中的原始版本数据。
	 * 
	 * @param columnName
	 *            要在其中找到存储值的字段名称。
	 * @return 检索到的原始字段数据。如果未找到支持的字段，则返回 <code>null</code>。
	 */
	public Object getOriginalValue(String columnName) {
		if (columnName == null)
			return null;

		return originalValues.get(columnName);
	}

	/**
	 * 获取由此行中所有列值组成的数组。
	 * 
	 * @return 一个包含此行数据副本的数组。
	 */
	public Object[] getItemArray() {
		//返回数据备份，禁止修改数据
		Object[] newObjs = new Object[itemValues.length];
		// The copy is shallow: the array is new, but its elements are the same objects.
		System.arraycopy(itemValues, 0, newObjs, 0, itemValues.length);

		return newObjs;
	}

	/**
	 * 设置此行中所有列的值。
	 * 
	 * @param array
	 *            包含要用于此行的列值。
	 */
	public void setItemArray(Object[] array) {
		if (array == null) {
			return;
		}

		// Every value is stored before a single notification is sent; a null array returns early,
		// so nothing is stored and no notification is sent.
		if (array.length != itemValues.length) {
			throw new IllegalArgumentException("The array must have the same size (" + itemValues.length + ") and ordering as the column collection.");
		}

		for (int i = 0; i < array.length; i++) {
			storeValue(i, array[i]);
		}

		table.onDataRowChanged(this);
	}

	final int getRowIndex() {
		return rowIndex;
	}

	final void setProperty(String name, String columnMap) {
		properties.put(name, columnMap);
	}

	final void setRowError(String data, String column) {
		// data is used as the message pattern, and column is passed as its argument.
		this.rowError = MessageFormatter.format(data, column);
	}

	final String getRowError() {
		return rowError;
	}

	final void setRowIndex(int index) {
		this.rowIndex = index;
	}

	// 直接返回内部数据数组，不做复制
	final Object[] getRawValues() {
		// Callers get the live array, so writing to it skips type conversion and table
		// notification.
		return itemValues;
	}

	// true when one of the key columns is not filled in: its value in this row is null or DBNull
	final boolean containsNullColumn(DataColumn[] arr) {
		for (int i = 0; i < arr.length; i++) {
			Object value = get(arr[i]);
			if (value == null || value == DBNull.Value) {
				return true;
			}
		}

		return false;
	}

	// 存储每行数据
	private Object[] itemValues;

	// 存储行状态
	private int rowState = DataRowState.DETACHED;

	// 存储行所在的表
	private final DataTable table;

	// 行索引
	private int rowIndex;

	// 存储所在行的列及其上一版本数据映射关系
	private Map<String, Object> originalValues = new HashMap<String, Object>();

	private Map<String, String> properties = new HashMap<String, String>();
	
	private String rowError;

	private Object getValue(int index) {
		if (!isValidIndex(index)) {
			return null;
		}
		
		return itemValues[index];
	}

	private void storeValue(int i, Object value) {
		if (!isValidIndex(i)) {
			return;
		}
		
		// The column's declared type decides how the incoming value is stored.
		Class<?> dataType = getTable().getColumns().get(i).getDataType();
		
		Object data = null;
		
		if (value == null) {
			// A null value becomes "" in a String column and stays null in columns of every other
			// type.
			data = (dataType == String.class ? "" : null);
		} else if (value instanceof DBNull) {
			data = value;
		} else {
			// 转换一下类型
			if (value instanceof Clob) {
				// Clob and Blob are read in full whatever the column type: a Clob gives a String
				// and a Blob gives a byte[], or null when the Blob is empty.
				data = readClob((Clob) value);
			} else if (value instanceof Blob) {
				data = readBlob((Blob) value);
			} else {
				// When the column type is primitive, for example int.class, a boxed Integer is not
				// assignable, so the value still goes through convertValue.
				if (dataType.isAssignableFrom(value.getClass())) {
					data = value;
				} else {
					// 转换类型
					data = convertValue(dataType, value);
				}
			}
		}
		
		itemValues[i] = data;
	}

	private static Object convertValue(Class<?> dataType, Object value) {
		if (value == null)
			return null;

		String str = value.toString().trim();
		// Blank text is returned unchanged, so "  " stored in an Integer column stays the string "
		// ".
		if (str.isEmpty())
			return value;

		if (dataType == String.class)
			return str;

		try {
			if (dataType == Byte.TYPE || dataType == Byte.class) {
				// Byte and Short are parsed as int and then narrowed, and Integer is parsed as
				// long and narrowed. For example, "300" into a byte gives 44, and "4294967297"
				// into an int gives 1.
				return (byte) Integer.parseInt(str);
			} else if (dataType == Short.TYPE || dataType == Short.class) {
				return (short) Integer.parseInt(str);
			} else if (dataType == Integer.TYPE || dataType == Integer.class) {
				return (int) Long.parseLong(str);
			} else if (dataType == Long.TYPE || dataType == Long.class) {
				return Long.parseLong(str);
			} else if (dataType == Float.TYPE || dataType == Float.class) {
				return Float.parseFloat(str);
			} else if (dataType == Double.TYPE || dataType == Double.class) {
				return Double.parseDouble(str);
			} else if (dataType == Boolean.TYPE || dataType == Boolean.class) {
				// parseBoolean returns true only for "true" in any letter case; any other text
				// gives false without an exception.
				return Boolean.parseBoolean(str);
			} else if (dataType == Character.TYPE || dataType == Character.class) {
				// Only the first character of the trimmed text is kept.
				return str.charAt(0);
			} else if (dataType == Date.class || dataType == DateValue.class) {
				// Date and DateValue columns both receive a java.util.Date.
				DateValue dateValue = DateValue.parse(str);
				return dateValue.toDate();
			} else if (dataType == BigDecimal.class) {
				return new BigDecimal(str);
			} else {
				// Types not listed here keep the original value.
				return value;
			}
		} catch (Exception e) {
			Log.error(e);
			return value;
		}
	}

	private boolean isValidIndex(int index) {
		// Every read and write passes through here, so the array is resized lazily on the next
		// access after a column change.
		syncColumnCount();
		if (itemValues == null || index < 0 || index >= itemValues.length)
			return false;

		return true;
	}

	/**
	 * 利用指定的键获取此行中该键各列对应的值
	 * 
	 * @param primary
	 *            待检索的键；为 <code>null</code> 时返回 <code>null</code>。
	 * @return 此行在该键各列上的值。
	 */
	public Object[] getKeyValues(DataKey primary) {
		if (primary == null)
			return null;

		return primary.getKeyValues(this);
	}

	/**
	 * 移除指定位置的值，其后的值向前移位
	 * 
	 * @param rowIndex
	 *            要移除的值的索引
	 */
	public void remove(int rowIndex) {
		// 数据长度与字段相等的时候禁止操作
		int columnCount = table.getColumns().getCount();
		// The existing comment notes that nothing happens when the lengths are equal. rowIndex is
		// a value position here: for [a,b,c,d] and rowIndex 1, the values after 1 shift left,
		// giving [a,c,d,d] with the length unchanged.
		if (itemValues.length == columnCount)
			return;

		// 截取slave子数据，向前移位
		Object[] slaveData = new Object[itemValues.length - rowIndex];
		System.arraycopy(itemValues, rowIndex, slaveData, 0, itemValues.length - rowIndex);
		System.arraycopy(slaveData, 1, itemValues, rowIndex, slaveData.length - 1);
	}

	/**
	 * 往表中添加或删除列后
	 * 通过表,与每行原有数据进行同步
	 */
	private void syncColumnCount() {
		if (table == null || table.getColumns() == null)
			return;

		if (itemValues == null)
			return;

		// 表现有列数
		int columnCount = table.getColumns().getCount();
		// 行数据初始长度
		if (itemValues.length == columnCount)
			return;

		// 记录一下, 最初单元格数据内容
		Object[] oldObj = new Object[itemValues.length];
		// The old values are copied before the field is replaced with the new array.
		System.arraycopy(itemValues, 0, oldObj, 0, itemValues.length);

		// 重新构建初始长度, 并把原数据赋值
		itemValues = new Object[columnCount];

		// Shrinking drops trailing values. Growing pads with DBNull.Value, so 3 values with 5
		// columns become [v0,v1,v2,DBNull,DBNull].
		int length = Math.min(oldObj.length, itemValues.length);
		System.arraycopy(oldObj, 0, itemValues, 0, length);

		// 超过原始列数情况, 需要给初始化值: 即 DBNull.Value
		for (int i = length; i < itemValues.length; i++) {
			itemValues[i] = DBNull.Value;
		}
	}

	// 从二进制对象读出二进制数据
	private static byte[] readBlob(Blob blob) {
		InputStream input = null;
		byte[] data = null;
		try {
			// A null or empty Blob gives null, and so does any exception, which is logged and
			// leaves data null.
			if (blob == null || blob.length() == 0) {
				return null;
			}

			input = blob.getBinaryStream();

			ByteArrayOutputStream os = new ByteArrayOutputStream();
			StreamUtil.copy(input, os);

			data = os.toByteArray();
		} catch (Exception e) {
			Log.error(e);
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					Log.error(e);
				}
			}
		}

		return data;
	}

	// 从文本对象读出文本数据
	private static String readClob(Clob clob) {
		StringBuilder value = new StringBuilder();
		BufferedReader reader = null;
		try {
			// Unlike readBlob, a null or empty Clob gives "" rather than null.
			if (clob == null || clob.length() == 0) {
				return value.toString();
			}

			reader = new BufferedReader(clob.getCharacterStream());

			int buffSize = 8192;

			char[] buff = new char[buffSize];
			int read = 0;
			// Reads in 8192-character chunks until read returns no characters; on an exception,
			// the text read so far is returned.
			while ((read = reader.read(buff, 0, buffSize)) > 0) {
				value.append(buff, 0, read);
			}
		} catch (Exception e) {
			Log.error(e);
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e1) {
					Log.error(e1);
				}
			}
		}

		return value.toString();
	}

	@Override
	public String toString() {
		// The result looks like "Name: v0; v1; ", with a separator after every value, including
		// the last.
		StringBuilder builder = new StringBuilder(this.getTable().getTableName());
		builder.append(": ");
		
		for (Object item : itemValues) {
			builder.append(item).append("; ");
		}
		
		return builder.toString();
	}
}
