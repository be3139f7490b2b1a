/*
 * Binds named fields of an IDataRecord and tells BindingResolver that a DataReaderWrapper or the
 * private RecordMarker is a sequence of IDataRecord items. bindMember turns a field name into a
 * Binding2 keyed by field index. getValue later reads that index from each record and converts
 * database nulls for nullable fields.
 */
package tika.words.internal;

import gti.cn.tika.words.net.System.Data.IDataRecord;

final class DataRecordBinder extends Binder implements TypeMatcher, Accessor
{
    private interface RecordMarker extends Iterable {}

    private DataRecordBinder() {}

    @Override
    final Binding2 bindMember(Object dataSource, String fieldName)
    {
        IDataRecord dataRecord;
        int i;
        // A name that matches no field gives null; otherwise i is the first matching index and
        // becomes the binding key.
        if ((i = findFieldIndex(dataRecord = (IDataRecord)dataSource, fieldName)) == -1)
        {
            return null;
        }

        // 7 marks a nullable field whose value is converted on read
        int bindingType = 6;
        Class returnType;
        if (Checks.isNullableType(returnType = dataRecord.getFieldType(i)))
        {
            bindingType = 7;
            // The binding reports the underlying type rather than the nullable wrapper.
            returnType = Checks.getUnderlyingType(returnType);
        }

        return new Binding2(this, i, bindingType, null, returnType);
    }

    /**
     * Linear scan using StringUtil.sameName; the first match wins and -1 means none.
     */
    private static int findFieldIndex(IDataRecord dataRecord, String fieldName)
    {
        for (int i = 0; i < dataRecord.getFieldCount(); i++)
        {
            if (StringUtil.sameName(dataRecord.getName(i), fieldName))
            {
                return i;
            }
        }
        return -1;
    }

    @Override
    final Object getValue(Binding2 binding, Object bindingKey, Object dataItem)
    {
        // The key is the field index stored by bindMember.
        Object dbValue = ((IDataRecord)dataItem).getValue((Integer)bindingKey);
        if (binding.getBindingType() == 7)
        {
            dbValue = Checks.fromDbValue(dbValue);
        }
        return dbValue;
    }

    @Override
    public final boolean isAssignableTo(Class type)
    {
        return IDataRecord.class.isAssignableFrom(type);
    }

    @Override
    public final Object unwrap(Object dataSouce)
    {
        return dataSouce;
    }

    @Override
    public final Object wrap(Object dataSource)
    {
        return dataSource;
    }

    @Override
    public final boolean isSubtypeOf(Class type)
    {
        if (DataReaderWrapper.class == type)
        {
            return true;
        }
        if (RecordMarker.class == type)
        {
            return true;
        }
        return false;
    }

    @Override
    public final Class getSourceType()
    {
        return RecordMarker.class;
    }

    @Override
    public final Class getTargetType()
    {
        return IDataRecord.class;
    }

    static DataRecordBinder INSTANCE = new DataRecordBinder();
}
