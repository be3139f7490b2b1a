/*
 * Presents one record, built from parallel arrays of field names and values, as a table reader for
 * the mail merge. The constructor builds a name-to-value map that holds each original name and,
 * where it differs, its normalized form. Lookups by position read the values array, and lookups by
 * name read that map. The record cursor comes from RecordSourceBase, and this class reports the
 * end as soon as the index passes 0.
 */
package tika.words;

import tika.words.internal.ArrayUtil;
import tika.words.internal.ExtensionList;
import tika.words.internal.MessageFormatter;
import gti.cn.tika.words.ref.Ref;

final class ArrayDataSource extends RecordSourceBase implements TableReader3 {

	@Override
	protected boolean isAtEnd() throws Exception {
		// The index starts at -1, so the first moveNext lands on 0 and succeeds, and the second
		// moves to 1 and reports the end. That gives exactly one record.
		if (getIndex() > 0)
			return true;
	
		return false;
	}

	ArrayDataSource(MailMerge merge, String[] fieldNames, Object[] fieldValues) throws Exception {
		super(merge);

		// Mismatched lengths throw before any field is assigned.
		if (fieldValues.length != fieldNames.length)
			throw new IllegalArgumentException("Length of fieldValues must be same as length of fieldNames.");

		m_normalizedNames = new String[fieldNames.length];
		m_valuesByName = new ExtensionList<Object>(false);

		for (int i = 0; i < fieldNames.length; i++) {
			String name = fieldNames[i];
			Object value = fieldValues[i];

			m_valuesByName.set(name, value);

			String normalized = NodeUtils.normalizeFieldName(name);

			// NB: Add the normalized name if the norm name is different than the original.
			if (!MessageFormatter.areEqual(name, normalized) && !m_valuesByName.containsKey(normalized))
				m_valuesByName.set(normalized, value);

			// This array runs parallel to fieldNames and is searched by indexOfField only when no
			// original name matches.
			m_normalizedNames[i] = normalized;
		}

		// The caller's arrays are stored by reference.
		m_fieldNames = fieldNames;
		m_fieldValues = fieldValues;
	}

	@Override
	public String getTableName() {
		return "";
	}

	@Override
	public int getFieldCount() throws Exception {
		isAtEnd();
		return m_fieldValues.length;
	}

	@Override
	public void reset() throws Exception {
		super.reset();
	}

	@Override
	public int indexOfField(String fieldName) throws Exception {
		isAtEnd();

		int i;
		// Original names are searched first, so a name that is both an original and another
		// field's normalized form resolves to the original's index.
		if ((i = ArrayUtil.indexOf(m_fieldNames, fieldName)) != -1)
			return i;

		return ArrayUtil.indexOf(m_normalizedNames, fieldName);
	}

	@Override
	public boolean getValueAt(int fieldIndex, Ref<Object> fieldValue) throws Exception {
		isAtEnd();

		if (!NodeUtils.isValidFieldIndex(this, fieldIndex)) {
			fieldValue.set(null);
			return false;
		}

		fieldValue.set(m_fieldValues[fieldIndex]);
		return true;
	}

	@Override
	public boolean getValue(String fieldName, Ref<Object> fieldValue) throws Exception {
		isAtEnd();

		// The map covers original and normalized names alike; a missing name sets the reference to
		// null and returns false.
		if (m_valuesByName.containsKey(fieldName)) {
			fieldValue.set(m_valuesByName.get(fieldName));
			return true;
		}

		fieldValue.set(null);
		return false;
	}

	@Override
	public TableReader3 getChildSource(String tableName, boolean isMergeGroup) {
		return null;
	}

	private String[] m_fieldNames; // 字段名字数组
	private ExtensionList<Object> m_valuesByName; // 字段名-字段值
	private String[] m_normalizedNames;
	private Object[] m_fieldValues; // 字段值数组
}
