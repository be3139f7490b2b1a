/*
 * Binds DataRowView items through BaseBinder by handing it each view's underlying row. As a
 * TypeMatcher it treats any DataView and the private RowViewMarker as sequences of DataRowView,
 * and BindingResolver maps DataRowView elements back to RowViewMarker.
 */
package tika.words.internal;

import gti.cn.tika.words.net.System.Data.DataRow;
import gti.cn.tika.words.net.System.Data.DataRowView;
import gti.cn.tika.words.net.System.Data.DataView;

final class DataRowViewBinder extends BaseBinder implements TypeMatcher
{
    private interface RowViewMarker extends Iterable {}

    private DataRowViewBinder() {}

    @Override
    protected final DataRow getRow(Object dataItem)
    {
        // Field lookups therefore run against the row behind the view.
        return ((DataRowView)dataItem).getRow();
    }

    @Override
    public final boolean isAssignableTo(Class type)
    {
        return DataRowView.class.isAssignableFrom(type);
    }

    @Override
    public final boolean isSubtypeOf(Class type)
    {
        if (RowViewMarker.class == type)
        {
            return true;
        }
        if (DataView.class.isAssignableFrom(type))
        {
            return true;
        }
        return false;
    }

    @Override
    public final Class getSourceType()
    {
        return RowViewMarker.class;
    }

    @Override
    public final Class getTargetType()
    {
        return DataRowView.class;
    }

    static DataRowViewBinder INSTANCE = new DataRowViewBinder();
}
