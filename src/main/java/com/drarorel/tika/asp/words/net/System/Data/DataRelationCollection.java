package com.drarorel.tika.asp.words.net.System.Data;

import com.drarorel.tika.asp.words.internal.Log;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 表示 {@link DataRelation} 对象的集合。
 * <p>
 * 添加关系时会尝试为该关系创建约束。
 */
public class DataRelationCollection implements Iterable<DataRelation> {
	DataRelationCollection() {
	}
	/**
	 * 将指定的 <code>DataRelation</code> 添加到集合中。
	 * <p>
	 * 如果集合中已包含该关系，则不做任何操作；否则添加后为其创建约束，创建失败时仅记录异常。
	 * 
	 * @param relation
	 *            要添加到集合中的 <code>DataRelation</code>
	 */
	public void add(DataRelation relation) {
		// Duplicates are found with contains, which relies on the relation's equals. Adding the
		// same relation again changes neither the list nor its constraints.
		if (!relations.contains(relation)) {
			// The relation is stored before its constraints are built. If createConstraints
			// throws, the relation stays in the collection, and the exception is only logged,
			// never passed to the caller.
			relations.add(relation);
			try {
				relation.createConstraints();
			} catch (Exception e) {
				Log.error(e);
			}
		}
	}
	
	/**
	 * 使用指定的父表、子表、父列名和子列名创建 <code>DataRelation</code>，并将创建的关系添加到集合中。
	 * 
	 * @param parentTable
	 *             父表
	 * @param childTable
	 *             子表
	 * @param parentColumnName
	 *             关系中父表列的名称
	 * @param childColumnName
	 *             关系中子表列的名称
	 */
	public void add(DataTable parentTable, DataTable childTable, String parentColumnName, String childColumnName) {
		add(parentTable, childTable, new String[]{ parentColumnName }, new String[]{ childColumnName });
	}

	/**
	 * 使用父表、子表、父列名数组和子列名数组创建 <code>DataRelation</code>，并将创建的关系添加到集合中。
	 * 关系名称为父表名与子表名的拼接。
	 * 
	 * @param parentTable
	 *             父表
	 * @param childTable
	 *             子表
	 * @param parentColumnNames
	 *             关系中父表列的列名数组
	 * @param childColumnNames
	 *             关系中子表列的列名数组
	 */
	public void add(DataTable parentTable, DataTable childTable, String[] parentColumnNames, String[] childColumnNames) {
		// The name is the two table names joined with no separator, e.g. "Orders" and "Items" give
		// "OrdersItems". Different table pairs can produce the same name, and get(String) then
		// returns the first one added.
		add(new DataRelation(parentTable.getTableName() + childTable.getTableName(), parentTable, childTable, parentColumnNames, childColumnNames));
	}
	
	/**
	 * 使用指定的名称、父列和子列创建 <code>DataRelation</code>，并将其添加到集合中。
	 * 
	 * @param name
	 *             创建的 <code>DataRelation</code> 的名称
	 * @param parentColumn
	 *             用作关系中父列的 <code>DataColumn</code>
	 * @param childColumn
	 *             用作关系中子列的 <code>DataColumn</code>
	 * @param createConstraints
	 *             如果要创建约束，则为 <code>true</code>；否则为 <code>false</code>。
	 */
	public void add(String name, DataColumn parentColumn, DataColumn childColumn, boolean createConstraints) {
		add(new DataRelation(name, parentColumn, childColumn, createConstraints));
	}

	/**
	 * 使用指定的父列和子列创建 <code>DataRelation</code>，并将其添加到集合中。
	 * 
	 * @param parentColumn
	 *             用作关系中父列的 <code>DataColumn</code>
	 * @param childColumn
	 *             用作关系中子列的 <code>DataColumn</code>
	 */
	public void add(DataColumn parentColumn, DataColumn childColumn) {
		// The relation gets a null name, so get(String) can never find it. It is reachable only by
		// index or by iteration.
		add(new DataRelation(null, parentColumn, childColumn));
	}

	/**
	 * 使用指定的名称、父列和子列创建 <code>DataRelation</code>，并将其添加到集合中。
	 * 
	 * @param name
	 *             创建的 <code>DataRelation</code> 的名称
	 * @param parentColumn
	 *             用作关系中父列的 <code>DataColumn</code>
	 * @param childColumn
	 *             用作关系中子列的 <code>DataColumn</code>
	 */
	public void add(String name, DataColumn parentColumn, DataColumn childColumn) {
		add(new DataRelation(name, parentColumn, childColumn));
	}

	/**
	 * 获取集合中所有关系的迭代器。
	 * 
	 * @return 
	 *             该集合中所有 <code>DataRelation</code> 的迭代器
	 */
	@Override
	public Iterator<DataRelation> iterator() {
		// This iterates the live list, so adding or removing relations while iterating makes the
		// iterator fail.
		return relations.iterator();
	}
	
	/**
	 * 获取集合中的关系数目。
	 * 
	 * @return 
	 *             集合中 <code>DataRelation</code> 的数目
	 */
	public int getCount() {
		return relations.size();
	}
	
	/**
	 * 检查指定的 <code>DataRelation</code> 是否为集合的成员。
	 * 
	 * @param relation
	 *            要在集合中定位的 <code>DataRelation</code>
	 * @return <code>true</code> 表示给定的数据关系在集合中，否则返回 <code>false</code>。
	 */
	public boolean contains(DataRelation relation) {
		return relations.contains(relation);
	}
	
	/**
	 * 获取指定 <code>DataRelation</code> 的索引。
	 * 
	 * @param relation
	 *            要获取索引的 <code>DataRelation</code>
	 * @return 用来标识 <code>DataRelation</code> 的索引
	 */
	public int indexOf(DataRelation relation) {
		return relations.indexOf(relation);
	}

	/**
	 * 获取具有指定名称的 <code>DataRelation</code>。如果找不到该关系，则返回 <code>null</code>。
	 * 
	 * @param name
	 *            关系的名称
	 * @return <code>DataRelation</code>
	 */
	public DataRelation get(String name) {
		// Null or empty names return null without scanning the list.
		if (name == null || "".equals(name)) {
			return null;
		}

		for (DataRelation relation : relations)
			if (name.equals(relation.getRelationName()))
				return relation;

		return null;
	}

	/**
	 * 获取具有指定索引的 <code>DataRelation</code>。
	 * 
	 * @param index
	 *            成员的从零开始的索引
	 * @return <code>DataRelation</code>
	 */
	public DataRelation get(int index) {
		// An out-of-range index throws from the list; it does not return null.
		return relations.get(index);
	}

	/**
	 * 从集合中移除指定索引处的 <code>DataRelation</code>。
	 * 
	 * @param index
	 *            要移除的关系的从零开始的索引
	 */
	public void removeAt(int index) {
		relations.remove(index);
	}

	/**
	 * 清空整个集合。
	 */
	public void clear() {
		relations.clear();
	}

	private ArrayList<DataRelation> relations = new ArrayList<DataRelation>();
}
