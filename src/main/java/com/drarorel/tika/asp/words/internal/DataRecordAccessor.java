/*
 * Binds field names on IDataRecord instances and pairs DataReaderWrapper with IDataRecord as a row
 * accessor. As a data source it passes records through unchanged. findBinding yields an Indexer
 * holding the field index and a kind, and getValue later reads that index from the record,
 * unwrapping the value when the kind is 7.
 */
package com.drarorel.tika.asp.words.internal;

import com.drarorel.tika.asp.words.net.System.Data.IDataRecord;

final class DataRecordAccessor extends BindingProvider implements TypeResolver, Converter {
	private DataRecordAccessor() {
	}

	@Override
	final Indexer findBinding(Object source, String name) {
		IDataRecord record = (IDataRecord) source;
		// Takes the first field matching under MessageFormatter.areEqual, or -1 when none matches.
		int i = findFieldIndex(record, name);
		if (i == -1) return null;

		// Kind 6 returns the field value as is. Kind 7 is used for a wrapper field type: the
		// element type becomes the wrapped type, and getValue unwraps the value.
		int type = 6;
		Class elementType = record.getFieldType(i);
		if (NodeUtils.isWrapperType(elementType)) {
			type = 7;
			elementType = NodeUtils.getWrappedType(elementType);
		}

		return new Indexer(this, Integer.valueOf(i), type, null, elementType);
	}

	private static int findFieldIndex(IDataRecord record, String name) {
		for (int i = 0; i < record.getFieldCount(); i++)
			if (MessageFormatter.areEqual(record.getName(i), name)) return i;

		return -1;
	}

	@Override
	final Object getValue(Indexer binding, Object internalBinding, Object instance) {
		// internalBinding is the Integer field index stored by findBinding.
		Object obj = ((IDataRecord) instance).getValue((Integer) internalBinding);
		if (binding.getKind() == 7)
			obj = NodeUtils.unwrapValue(obj);

		return obj;
	}

	@Override
	public final boolean isAssignable(Class type) {
		return IDataRecord.class.isAssignableFrom(type);
	}

	@Override
	public final Object wrapSource(Object source) {
		return source;
	}

	@Override
	public final Object unwrapSource(Object wrapper) {
		return wrapper; // Return self.
	}

	@Override
	public final boolean isSubtype(Class type) {
		// Both the reader wrapper and the private marker count as record collections, so resolving
		// either gives IDataRecord.
		if (type == DataReaderWrapper.class) return true;
		if (type == RecordListMarker.class) return true;

		return false;
	}

	@Override
	public final Class getBaseType() {
		return RecordListMarker.class;
	}

	@Override
	public final Class getTargetType() {
		return IDataRecord.class;
	}

	static DataRecordAccessor recordAccessor = new DataRecordAccessor();

	/** 静态类型标记。 */
	private interface RecordListMarker extends Iterable {
	}
}
