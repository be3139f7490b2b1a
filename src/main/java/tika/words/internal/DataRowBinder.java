/*
 * Binds DataRow items through BaseBinder, whose getRow here just casts the item. As a TypeMatcher
 * it treats RelatedRows, the private RowMarker and any DataRowCollection as sequences of DataRow,
 * and BindingResolver maps DataRow elements back to RowMarker.
 */
package tika.words.internal;

import gti.cn.tika.words.net.System.Data.DataRow;
import gti.cn.tika.words.net.System.Data.DataRowCollection;

final class DataRowBinder extends BaseBinder implements TypeMatcher
{
    private interface RowMarker extends Iterable {}

    private DataRowBinder() {}

    @Override
    protected final DataRow getRow(Object dataItem)
    {
        return (DataRow)dataItem;
    }

    @Override
    public final boolean isAssignableTo(Class type)
    {
        return DataRow.class.isAssignableFrom(type);
    }

    @Override
    public final boolean isSubtypeOf(Class type)
    {
        // The two fixed types are compared exactly, while a collection matches any subtype of
        // DataRowCollection.
        if (RelatedRows.class == type)
        {
            return true;
        }
        if (RowMarker.class == type)
        {
            return true;
        }
        if (DataRowCollection.class.isAssignableFrom(type))
        {
            return true;
        }
        return false;
    }

    @Override
    public final Class getSourceType()
    {
        return RowMarker.class;
    }

    @Override
    public final Class getTargetType()
    {
        return DataRow.class;
    }

    static DataRowBinder INSTANCE = new DataRowBinder();
}
