/*
 * Adapts IDataReader sources through one shared instance: unwrap puts a reader inside a new
 * DataReaderWrapper, and wrap returns its argument unchanged.
 */
package tika.words.internal;

import gti.cn.tika.words.net.System.Data.IDataReader;

final class DataReaderBinder implements Accessor
{
    private DataReaderBinder() {}

    @Override
    public final boolean isAssignableTo(Class type)
    {
        return IDataReader.class.isAssignableFrom(type);
    }

    @Override
    public final Object unwrap(Object dataReader)
    {
        return new DataReaderWrapper(((IDataReader)dataReader));
    }

    @Override
    public final Object wrap(Object wrapper)
    {
        return wrapper;
    }

    static DataReaderBinder INSTANCE = new DataReaderBinder();
}
