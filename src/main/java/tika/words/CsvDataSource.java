/*
 * Wraps a CSV source, given as a file path or an InputStream, in a CsvDataSourceCore that toCore
 * hands back. Every constructor checks its arguments first and then fixes the core once. Stream
 * constructors go through OutputSink.fromStream and on to a private overload. Without options, the
 * shared default options are used.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.CsvDataSourceCore;
import tika.words.internal.OutputSink;
import tika.words.internal.ValueSupplier;

import java.io.InputStream;

public class CsvDataSource implements CoreConvertible
{
	public CsvDataSource(String csvPath) throws Exception
	{
		// Rejects a null or empty path before anything is opened.
		CollectionUtil.checkNotNullOrEmpty(csvPath, "csvPath");
		mSource = new CsvDataSourceCore(csvPath, CsvDataLoadOptions.defaultInternalOptions);
	}

	public CsvDataSource(String csvPath, CsvDataLoadOptions options) throws Exception
	{
		CollectionUtil.checkNotNullOrEmpty(csvPath, "csvPath");
		CollectionUtil.checkNotNull(options, "options");

		mSource = new CsvDataSourceCore(csvPath, options.toInternalOptions());
	}

	private CsvDataSource(OutputSink csvStream) throws Exception
	{
		// This check runs on the wrapper returned by fromStream, not on the caller's InputStream.
		CollectionUtil.checkNotNull(csvStream, "csvStream");
		mSource = new CsvDataSourceCore(csvStream, CsvDataLoadOptions.defaultInternalOptions);
	}

	public CsvDataSource(InputStream csvStream) throws Exception
	{
		this(OutputSink.fromStream(csvStream));
	}

	private CsvDataSource(OutputSink csvStream, CsvDataLoadOptions options) throws Exception
	{
		CollectionUtil.checkNotNull(csvStream, "csvStream");
		CollectionUtil.checkNotNull(options, "options");

		// The options are copied here, so changing the CsvDataLoadOptions afterwards does not
		// affect this source.
		mSource = new CsvDataSourceCore(csvStream, options.toInternalOptions());
	}

	public CsvDataSource(InputStream csvStream, CsvDataLoadOptions options) throws Exception
	{
		this(OutputSink.fromStream(csvStream), options);
	}

	@Override
	@ReservedForInternalUse
	@Deprecated
	public ValueSupplier toCore()
	{
		// Returns the same core made in the constructor, not a copy.
		return mSource;
	}

	private CsvDataSourceCore mSource;
}
