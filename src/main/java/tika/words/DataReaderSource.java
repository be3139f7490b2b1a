/*
 * Adapts a forward-only IDataReader to the table reader interface. moveNext advances the
 * underlying reader and remembers when it has run out. Values and names are read directly from the
 * reader's current row. Field lookup tries the reader's own column names first and then falls back
 * to normalized names, which are built once on first need. The reader cannot be rewound, so reset
 * throws, and it offers no child sources.
 */
package tika.words;

import tika.words.internal.ArrayUtil;
import tika.words.internal.StringUtil;
import gti.cn.tika.words.net.System.Data.IDataReader;
import gti.cn.tika.words.ref.Ref;

final class DataReaderSource implements TableReader3 {
	DataReaderSource(IDataReader reader, String tableName) {

		m_reader = reader;
		m_tableName = tableName;
	}

	@Override
	public String getTableName() {
		return m_tableName;
	}

	@Override
	public boolean isSeekable() {
		return true;
	}

	@Override
	public boolean isRewindable() {
		return false;
	}

	@Override
	public int getFieldCount() {
		return m_reader.getFieldCount();
	}

	@Override
	public int indexOfField(String fieldName) {
		// Each column name is compared with StringUtil.namesEqual before any normalized name is
		// tried.
		for (int i = 0; i < m_reader.getFieldCount(); i++) {
			if (StringUtil.namesEqual(m_reader.getName(i), fieldName))
				return i;
		}

		// The normalized names are built on the first fallback lookup and reused for every later
		// lookup.
		ensureNormalizedNames();
		return ArrayUtil.indexOf(m_normalizedNames, fieldName);
	}

	@Override
	public boolean getValueAt(int index, Ref<Object> fieldValue) throws Exception {
		if (!NodeUtils.isValidFieldIndex(this, index)) {
			fieldValue.set(null);
			return false;
		}

		fieldValue.set(m_reader.get(index));
		return true;
	}

	@Override
	public boolean getValue(String fieldName, Ref<Object> fieldValue) throws Exception {
		return NodeUtils.getValueByName(this, fieldName, fieldValue);
	}

	@Override
	public void reset() {
		// Matches isRewindable returning false; a forward-only reader cannot go back to its first
		// row.
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean moveNext() {
		// Once read has returned false, later calls return false without calling read again.
		if (m_endReached)
			return false;

		// The assignment stores the end flag and returns its inverse, so a successful read gives
		// true and leaves m_endReached false.
		return !(m_endReached = !m_reader.read());
	}

	@Override
	public TableReader3 getChildSource(String tableName, boolean isMerageGroups) {
		return null;
	}

	private void ensureNormalizedNames() {
		if (m_normalizedNames != null)
			return;

		m_normalizedNames = new String[m_reader.getFieldCount()];

		for (int i = 0; i < m_reader.getFieldCount(); i++)
			m_normalizedNames[i] = NodeUtils.normalizeFieldName(m_reader.getName(i));
	}

	private IDataReader m_reader;
	private String m_tableName;
	private boolean m_endReached;

	private String[] m_normalizedNames;
}
