/*
 * Adapts a forward-only IDataReader to Iterable so that template binding can loop over its rows.
 * Every iterator drives the same reader, so all iterators taken from one wrapper consume the same
 * single pass of rows.
 */
package com.drarorel.tika.asp.words.internal;

import com.drarorel.tika.asp.words.net.System.Data.IDataReader;
import com.drarorel.tika.asp.words.net.System.Data.IDataRecord;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * A data reader seen as a collection of records for template binding: iterating reads the rows
 * forward, and each element is the reader itself positioned on its row (an IDataRecord, as
 * DataRecordAccessor reads it). A reader only moves forward, so its rows can be iterated once.
 */
final class DataReaderWrapper implements Iterable<IDataRecord>
{
    DataReaderWrapper(IDataReader reader)
    {
        this.reader = reader;
    }

    @Override
    public Iterator<IDataRecord> iterator()
    {
        return new Iterator<IDataRecord>()
        {
            @Override
            public boolean hasNext()
            {
                // hasNext caches its answer until next consumes it. Repeated hasNext calls
                // therefore read at most one row and never skip one.
                if (!this.checked)
                {
                    // A closed reader counts as having no more rows, and read is not called on it.
                    this.hasRow = !reader.isClosed() && reader.read();
                    this.checked = true;
                }
                return this.hasRow;
            }

            @Override
            public IDataRecord next()
            {
                if (!hasNext())
                    throw new NoSuchElementException();
                this.checked = false;
                // Every element is the same reader object, so a record kept from an earlier step
                // shows the current row once the iterator moves on.
                return reader;
            }

            private boolean checked;
            private boolean hasRow;
        };
    }

    private final IDataReader reader;
}
