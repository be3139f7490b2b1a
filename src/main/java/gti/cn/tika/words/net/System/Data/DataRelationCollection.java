/*
 * Keeps relations in a list in insertion order and ignores any relation equal to one already held,
 * where equality means the same name, table names and column names. Adding a relation also makes
 * it create its constraints, and any failure there is only logged as a warning. The convenience
 * add overloads build a DataRelation and pass it to add(DataRelation).
 */
package gti.cn.tika.words.net.System.Data;

import tika.words.internal.LogHelper;

import java.util.ArrayList;
import java.util.Iterator;

public class DataRelationCollection implements Iterable<DataRelation> {
	private ArrayList<DataRelation> relations = new ArrayList<DataRelation>();

	DataRelationCollection() {

	}

	public void add(DataRelation relation) {
		// The duplicate test uses DataRelation.equals and scans the list linearly.
		if (relations.contains(relation)) {
			return;
		}
		// The relation is stored before its constraints are created, so it stays in the list even
		// when createConstraints throws.
		relations.add(relation);
		try {
			relation.createConstraints();
		} catch (Exception e) {
			LogHelper.logWarningThrowable(e);
		}
	}

	public void add(DataTable parentTable, DataTable childTable, String parentColumnName, String childColumnName) {
		this.add(parentTable, childTable, new String[] { parentColumnName }, new String[] { childColumnName });
	}

	public void add(DataTable parentTable, DataTable childTable, String[] parentColumnNames, String[] childColumnNames) {
		// The relation name joins the two table names with no separator, so tables Orders and
		// Items give OrdersItems.
		DataRelation relation = new DataRelation(parentTable.getTableName() + childTable.getTableName(), parentTable, childTable, parentColumnNames, childColumnNames);
		add(relation);
	}

	public void add(String relationName, DataColumn parentColumn, DataColumn childColumn, boolean createConstraints) {
		DataRelation relation = new DataRelation(relationName, parentColumn, childColumn, createConstraints);
		add(relation);
	}

	public void add(DataColumn parentColumn, DataColumn childColumn) {
		// A null name is stored as an empty string, so get(String) can never find this relation by
		// name.
		DataRelation relation = new DataRelation(null, parentColumn, childColumn);
		add(relation);
	}

	public void add(String relationName, DataColumn parentColumn, DataColumn childColumn) {
		DataRelation relation = new DataRelation(relationName, parentColumn, childColumn);
		add(relation);
	}

	@Override
	public Iterator<DataRelation> iterator() {
		return this.relations.iterator();
	}

	public int getCount() {
		return this.relations.size();
	}

	public boolean contains(DataRelation relation) {
		return this.relations.contains(relation);
	}

	public int indexOf(DataRelation relation) {
		return this.relations.indexOf(relation);
	}

	/**
	 * Returns the first relation whose name equals the argument exactly, and returns null for a
	 * null or empty name.
	 */
	public DataRelation get(String relationName) {
		if (relationName == null || "".equals(relationName)) {
			return null;
		}
		for (DataRelation relation : this.relations) {
			if (relationName.equals(relation.getRelationName())) {
				return relation;
			}
		}
		return null;
	}

	public DataRelation get(int index) {
		return this.relations.get(index);
	}

	/**
	 * Only the list entry is removed. Constraints that were added to the tables when the relation
	 * was added remain in place.
	 */
	public void removeAt(int index) {
		this.relations.remove(index);
	}

	public void clear() {
		this.relations.clear();
	}
}
