package com.drarorel.tika.asp.words.net.System.Data;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 表示 {@link DataTable} 中的行的集合。
 * <p>
 * 添加一个新行({@link #add(DataRow row)})到 <code>DataRowCollection</code> 中。
 * <p>
 * 行删除，执行 <code>removeAt()</code> 方法。
 * 
 * @see DataRow
 */
public class DataRowCollection implements Iterable<DataRow> {
	DataRowCollection(DataTable table) {
		this.table = table;
	}
	
	/**
	 * 将数据行添加到 {@link DataTable} 集合中。
	 * 
	 * @param dataRow
	 *            要添加到集合中的 <code>DataRow</code> 对象
	 * @throws ConstraintException
	 *             约束被冲突
	 * @throws InvalidConstraintException
	 *             约束无效时抛出
	 */
	public void add(DataRow dataRow) throws ConstraintException, InvalidConstraintException {
		// Adding, inserting and removing are delegated to ResultBuilder, which works on the
		// backing list directly.
		ResultBuilder.addRow(table, rows, dataRow);
	}

	/**
	 * 使用指定的值创建新行并添加到 {@link DataTable} 集合中。
	 * 
	 * @param values
	 *            要添加到表中的行值，个数必须与表的列数相等
	 * @throws ConstraintException
	 *             约束被冲突
	 * @throws InvalidConstraintException
	 *             约束无效时抛出
	 */
	public void add(Object... values) throws ConstraintException, InvalidConstraintException {
		// add all the values
		if (values.length != table.getColumns().getCount())
			throw new IndexOutOfBoundsException("Table '" + table.getTableName()
					+ "': values length (" + values.length + ") should be equal to the DataTable columns count("
					+ table.getColumns().getCount() + ")!");

		// The count check runs before the row is created, so a wrong count throws and adds
		// nothing. Each value passes through DataRow.set and is converted to its column type.
		DataRow newRow = new DataRow(table);
		
		int index = 0;
		for (Object value : values) {
			newRow.set(index++, value);
		}
		
		ResultBuilder.addRow(table, rows, newRow);
	}

	/**
	 * 获取集合中某一行数据
	 * 
	 * @param index
	 *            要返回的行的从零开始的索引（位置）
	 * @return index 指定的 <code>DataRow</code>
	 */
	public DataRow get(int index) {
		return rows.get(index);
	}

	/**
	 * 返回集合中的行的数目
	 * 
	 * @return 集合中 <code>DataRow</code> 对象的数目
	 */
	public int getCount() {
		return rows.size();
	}

	@Override
	public Iterator<DataRow> iterator() {
		// This iterates the live list, so changing rows while iterating makes the iterator fail.
		return rows.iterator();
	}
	
	/**
	 * 清除所有行
	 */
	public void clear() {
		// This empties the list directly, without going through ResultBuilder.
		rows.clear();
	}

	/**
	 * 将 <code>DataRow</code> 插入到 <code>DataRowCollection</code> 中的指定位置。
	 * 
	 * @param row 
	 * 	要插入集合中的 <code>DataRow</code> 对象
	 * @param pos
	 * 	要将该行插入到集合中的从零开始的位置索引
	 * @throws 
	 * 	ConstraintException 约束被冲突
	 * @throws 
	 * 	InvalidConstraintException 约束无效时抛出
	 */
	public void insertAt(DataRow row, int pos) throws ConstraintException, InvalidConstraintException {
		ResultBuilder.insertRow(table, rows, row, pos);
	}

	/**
	 * 移除指定索引位置的数据行
	 * 
	 * @param row
	 *            要移除的 <code>DataRow</code> 的从零开始的索引
	 */
	public void removeAt(int row) {
		ResultBuilder.removeRowAt(table, rows, row);
	}
	
	/**
	 * 根据指定的主键值，查找数据表中的某一行
	 * <p>
	 * 若想使用此功能，必须先在数据表中设置主键。
	 * 
	 * @param primaryKeyValue
	 * 	在主键列中要搜索的值
	 * @return 数据表中具有主键值的数据行
	 */
	public DataRow find(String primaryKeyValue) {
		// Works only when the primary key has one column; otherwise the length check throws.
		return find(new Object[] { primaryKeyValue });
	}
	
	/**
	 * 根据指定的主键值，查找数据表中的某一行
	 * <p>
	 * 若想使用此功能，必须先在数据表中设置主键，且值的个数与主键列数相等。
	 * 
	 * @param keys
	 * 	要在用来联接主键的列中搜索的值的数组
	 * @return 数据表中具有主键值的数据行
	 */
	public DataRow find(Object[] keys) {
		// A table with no primary key counts as zero key columns, so any call throws with
		// "Expecting 0".
		if (table.getPrimaryKey() == null || table.getPrimaryKey().length != keys.length)
			throw new IllegalArgumentException("Expecting " + (table.getPrimaryKey() == null ? 0 : table.getPrimaryKey().length) + " value(s) for the key being indexed, but received "
					+ keys.length + " value(s).");

		return ResultBuilder.findByPrimaryKey(table, keys);
	}

	/**
	 * 根据指定的值数组获取数据行
	 * 
	 * @param keys 要匹配的值数组
	 * @return 匹配的数据行；数组为 <code>null</code> 或为空时返回 <code>null</code>
	 */
	public DataRow get(Object[] keys) {
		// A null or empty array returns null without a search.
		if (keys == null || keys.length == 0) {
			return null;
		}
		
		return ResultBuilder.findByValues(table, keys);
	}

	private final ArrayList<DataRow> rows = new ArrayList<DataRow>();
	private final DataTable table;
}
