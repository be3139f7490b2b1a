/*
 * Iterates the child rows that a data relation links to one parent row, as a table reader named
 * after the relation's child table. The child rows are fetched once in the constructor.
 * RecordSourceBase moves the cursor and resolves field counts, field indexes, positional values
 * and nested child sources against the current child row.
 */
package tika.words;

import gti.cn.tika.words.net.System.Data.DataRelation;
import gti.cn.tika.words.net.System.Data.DataRow;
import gti.cn.tika.words.ref.Ref;

final class ChildRowSource extends RecordSourceBase implements TableReader3 {

	@Override
	protected boolean isAtEnd() throws Exception {
		// The index starts at -1 and the end comes once it reaches the array length, so an empty
		// child array yields no records.
		if (getIndex() >= m_childRows.length)
			return true;
		
		return false;
	}

	@Override
	protected DataRow getCurrentRow() throws Exception {
		// This is valid only after a successful moveNext, because both -1 and the array length
		// fall outside the array.
		return m_childRows[getIndex()];
	}

	ChildRowSource(MailMerge merge, DataRow row, DataRelation relation) throws Exception {
		super(merge);
		// The child rows are taken once here, so later changes to the parent's children are not
		// seen by this reader.
		m_childRows = row.getChildRows(relation);
		m_tableName = relation.getChildTable().getTableName();
	}

	@Override
	public String getTableName() {
		return m_tableName;
	}

	@Override
	public int getFieldCount() throws Exception {
		return super.getFieldCount();
	}

	@Override
	public void reset() throws Exception {
		super.reset();
	}

	@Override
	public int indexOfField(String fieldName) throws Exception {
		return super.indexOfField(fieldName);
	}

	@Override
	public boolean getValueAt(int fieldIndex, Ref<Object> fieldValue) throws Exception {
		return super.getValueAt(fieldIndex, fieldValue);
	}

	@Override
	public boolean getValue(String fieldName, Ref<Object> fieldValue) throws Exception {
		return NodeUtils.getValueByName(this, fieldName, fieldValue);
	}

	@Override
	public TableReader3 getChildSource(String tableName, boolean isMergeGroup) throws Exception {
		return super.getChildSource(tableName, isMergeGroup);
	}

	private DataRow[] m_childRows;
	private String m_tableName;
}
