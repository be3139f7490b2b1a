/*
 * Binds a table name on a DataSet: bindMember stores the found DataTable as the binding key and
 * declares a DataRowCollection result. getValue returns that table's rows and ignores the data
 * item. The class also serves as a pass-through Accessor for DataSet sources.
 */
package tika.words.internal;

import gti.cn.tika.words.net.System.Data.DataRowCollection;
import gti.cn.tika.words.net.System.Data.DataSet;
import gti.cn.tika.words.net.System.Data.DataTable;

final class DataSetBinder extends Binder implements Accessor
{
    private DataSetBinder() {}

    @Override
    final Binding2 bindMember(Object dataSource, String tableName)
    {
        DataTable confirmedTable;
        // A name with no matching table gives null, so no binding is made.
        if ((confirmedTable = ((DataSet)dataSource).getTables().get(tableName)) == null)
        {
            return null;
        }

        return new Binding2(this, confirmedTable, 8, confirmedTable, DataRowCollection.class);
    }

    @Override
    final Object getValue(Binding2 binding, Object bindingKey, Object dataItem)
    {
        return ((DataTable)bindingKey).getRows();
    }

    @Override
    public final boolean isAssignableTo(Class type)
    {
        return DataSet.class.isAssignableFrom(type);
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

    static DataSetBinder INSTANCE = new DataSetBinder();
}
