package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.CsvDataReader;
import com.drarorel.tika.asp.words.internal.InputSource;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.Supplier;
import java.io.InputStream;

/**
 * Data source for tabular data formatted as comma-separated values (CSV).
 */
public class CsvDataSource implements CoreConvertible
{
    /**
     * Initializes a new instance of the {@code CsvDataSource} using the default parsing options.
     * 
     * @param csvPath A path to the file which will be used as data source.
     */
    public CsvDataSource(String csvPath) throws Exception
    {
        // The path is checked before the reader opens it. Both null and an empty string are
        // rejected.
        NodeUtils.checkNotNullOrEmpty(csvPath, "csvPath");
        this.coreSource = new CsvDataReader(csvPath, CsvDataLoadOptions.defaultOptions);
    }


    /**
     * Initializes a new instance of the {@code CsvDataSource} using the options provided.
     * 
     * @param csvPath A path to the file which will be used as data source.
     * @param options Specifies the behavior of the data reader.
     */
    public CsvDataSource(String csvPath, CsvDataLoadOptions options) throws Exception
    {
        NodeUtils.checkNotNullOrEmpty(csvPath, "csvPath");
        // The path is checked first, then the options. The options must be non-null before
        // toCoreOptions is called on them.
        NodeUtils.checkNotNull(options, "options");

        this.coreSource = new CsvDataReader(csvPath, options.toCoreOptions());
    }


    /**
     * The check applies to the wrapped source, after InputSource.fromStream has already received
     * the raw stream.
     */
    private CsvDataSource(InputSource csvStream) throws Exception
    {
        NodeUtils.checkNotNull(csvStream, "csvStream");
        this.coreSource = new CsvDataReader(csvStream, CsvDataLoadOptions.defaultOptions);
    }


    /**
     * Initializes a new instance of the {@code CsvDataSource} using the default parsing options.
     * 
     * @param csvStream A stream containing the comma-separated data.
     */
    public CsvDataSource(InputStream csvStream) throws Exception
    {
        // The stream is wrapped inside the this(...) argument because the delegating call must be
        // the first statement.
        this(InputSource.fromStream(csvStream));
    }


    /**
     * Options are checked here, not in the public overload, because that overload can only
     * delegate.
     */
    private CsvDataSource(InputSource csvStream, CsvDataLoadOptions options) throws Exception
    {
        NodeUtils.checkNotNull(csvStream, "csvStream");
        NodeUtils.checkNotNull(options, "options");

        this.coreSource = new CsvDataReader(csvStream, options.toCoreOptions());
    }


    /**
     * Initializes a new instance of the {@code CsvDataSource} using the options provided.
     * 
     * @param csvStream A stream containing the comma-separated data.
     * @param options Specifies the behavior of the data reader.
     */
    public CsvDataSource(InputStream csvStream, CsvDataLoadOptions options) throws Exception
    {
        this(InputSource.fromStream(csvStream), options);
    }


    /**
     * INTERNAL
     * <p>Converts public object to the internal implementation.
     */
    @Override
    @ReservedForInternalUse
    @Deprecated
    public Supplier toCore()
    {
        // Returns the reader itself, not a copy, so callers share its state.
        return this.coreSource;
    }


    private CsvDataReader coreSource;
}
