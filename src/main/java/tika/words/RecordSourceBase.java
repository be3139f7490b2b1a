/*
 * Provides the record cursor and row-based field access shared by the DataRow-backed readers.
 * Subclasses supply isAtEnd and getCurrentRow. The base keeps an index that starts at -1, which
 * moveNext advances and reset returns to -1. Field count, field index lookup, positional values
 * and child sources are all read from the current row's table. A child source comes from a DataSet
 * relation between this table and the requested one, or, outside merge groups, from the named
 * table itself.
 */
package tika.words;

import tika.words.internal.ArrayUtil;
import tika.words.internal.StringUtil;
import gti.cn.tika.words.net.System.Data.DataColumnCollection;
import gti.cn.tika.words.net.System.Data.DataRelation;
import gti.cn.tika.words.net.System.Data.DataRow;
import gti.cn.tika.words.net.System.Data.DataSet;
import gti.cn.tika.words.net.System.Data.DataTable;
import gti.cn.tika.words.ref.Ref;

import java.util.Iterator;

abstract class RecordSourceBase {
	protected RecordSourceBase(MailMerge merge) throws Exception {
		m_merge = merge;
		// -1 means before the first record, so the first moveNext lands on index 0.
		m_index = -1;
	}

	public final boolean isRewindable() {
		return true;
	}

	public void reset() throws Exception {
		// The normalized names are kept across a reset.
		m_index = -1;
	}

	public final boolean moveNext() throws Exception {
		// Once the cursor is at the end, the index stops advancing, so repeated calls stay at the
		// same position and keep returning false.
		if (isAtEnd())
			return false;

		m_index++;

		// The second check decides whether the new position holds a record. For two rows: -1→0
		// gives true, 0→1 gives true, 1→2 gives false, and the cursor then stays at 2.
		if (isAtEnd())// 移动到末尾
			return false;

		return true;
	}

	public final boolean isSeekable() {
		return true;
	}

	protected final int getIndex() throws Exception {
		return m_index;
	}

	// 判断是否达到末尾
	protected abstract boolean isAtEnd() throws Exception;

	// 获取当前记录数据行
	private DataRow requireCurrentRow() throws Exception {
		isAtEnd();
		return getCurrentRow();
	}

	/**
	 * The default is null, so the row-based methods below depend on a subclass overriding this.
	 */
	protected DataRow getCurrentRow() throws Exception {
		return null;
	}

	protected boolean getValueAt(int fieldIndex, Ref<Object> fieldValue) throws Exception {
		// The range check uses getFieldCount, which itself reads the current row's table.
		if (fieldIndex < 0 || fieldIndex >= getFieldCount()) {
			fieldValue.set(null);
			return false;
		}

		DataRow row = requireCurrentRow(); // 获取当前记录行
		fieldValue.set(row.get(fieldIndex));
		return true;
	}

	protected int indexOfField(String fieldName) throws Exception {
		DataRow row = requireCurrentRow();
		DataTable table = row.getTable();
		DataColumnCollection columns = table.getColumns();

		int i;
		// An exact column match through the column collection wins before normalized names are
		// tried.
		if ((i = columns.indexOf(fieldName)) != -1)
			return i;

		ensureNormalizedNames();
		return ArrayUtil.indexOf(m_normalizedNames, fieldName);
	}

	protected int getFieldCount() throws Exception {
		DataRow row = requireCurrentRow();
		DataTable table = row.getTable();
		DataColumnCollection columns = table.getColumns();
		return columns.getCount();
	}

	protected TableReader3 getChildSource(String tableName, boolean isMergeGroup) throws Exception {
		DataRow row = requireCurrentRow();
		DataTable table = row.getTable();
		DataSet dataSet = table.getDataSet();
		// A table outside any DataSet has no relations or sibling tables to offer.
		if (dataSet == null)
			return null;

		DataRelation relation;
		// A relation-based source yields only the current row's children, not the whole child
		// table.
		if ((relation = findRelation(dataSet, table.getTableName(), tableName)) != null)
			return new ChildRowSource(m_merge, row, relation);

		DataTable childTable;
		// The whole named table is used only outside merge groups; inside a merge group, a missing
		// relation gives null.
		if (!isMergeGroup && (childTable = dataSet.getTables().get(tableName)) != null)
			return new DataTableSource(m_merge, childTable);

		return null;
	}

	private static DataRelation findRelation(DataSet dataSet, String parentTableName, String childTableName) {
		Iterator relation_it = dataSet.getRelations().iterator();
		while (relation_it.hasNext()) {
			DataRelation relation = (DataRelation) relation_it.next();
			// Names are compared with StringUtil.namesEqual, and the first matching relation wins.
			if (StringUtil.namesEqual(relation.getParentTable().getTableName(), parentTableName)
					&& StringUtil.namesEqual(relation.getChildTable().getTableName(), childTableName))
				return relation;
		}
		return null;
	}

	private void ensureNormalizedNames() throws Exception {
		// The names are built once from the table of the row that is current on the first call and
		// reused for every later row.
		if (m_normalizedNames != null)
			return;
		DataRow row = requireCurrentRow();
		DataTable table = row.getTable();
		DataColumnCollection columns = table.getColumns();
		m_normalizedNames = new String[columns.getCount()];
		for (int i = 0; i < columns.getCount(); i++)
			m_normalizedNames[i] = NodeUtils.normalizeFieldName(columns.get(i).getColumnName());
	}

	private MailMerge m_merge;
	private int m_index; // 记录索引
	private String[] m_normalizedNames;
}
